/*
 * Stand-in for the USB serial driver library's prober, which no registry serves. The device on
 * the cable is the simulated board (SimulatedBoard.attached); as with a real driver, none is had
 * without the user's permission for the device.
 */
package com.androidusb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbSerialProber {

    public static UsbSerialDriver acquire(UsbManager usbManager, UsbDevice usbDevice) {
        if (!usbManager.hasPermission(usbDevice)) {
            return null;
        }
        return new UsbSerialDriver(SimulatedBoard.attached);
    }
}
