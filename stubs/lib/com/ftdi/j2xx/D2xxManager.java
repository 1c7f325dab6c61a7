/*
 * Stand-in for the FTDI D2xx driver for Android (its device manager), which no registry serves.
 * A plain stand-in: it knows no FTDI device, so nothing is ever opened through it.
 */
package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.io.IOException;

public class D2xxManager {

    public static final byte FT_BITMODE_RESET = 0;
    public static final byte FT_DATA_BITS_8 = 8;
    public static final byte FT_STOP_BITS_1 = 0;
    public static final byte FT_PARITY_NONE = 0;
    public static final short FT_FLOW_NONE = 0;

    public static class D2xxException extends IOException {
    }

    public static D2xxManager getInstance(Context context) throws D2xxException {
        return new D2xxManager();
    }

    public boolean isFtDevice(UsbDevice device) {
        return false;
    }

    public int addUsbDevice(UsbDevice device) {
        return 0;
    }

    public FT_Device openByUsbDevice(Context context, UsbDevice device) {
        return null;
    }
}
