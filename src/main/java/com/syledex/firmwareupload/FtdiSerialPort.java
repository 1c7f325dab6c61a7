/*
 * Implements the serial port on top of the FTDI D2xx driver for one USB device. Construction only
 * stores the context and device. The driver manager is created lazily by isFtdiDevice, and open()
 * expects that call to have run first because it uses the manager without creating it. open()
 * registers and opens the device, configures it for 8 data bits, 1 stop bit, no parity and no flow
 * control, raises DTR and purges buffers. Reads take only what is already queued, so they return
 * at once when nothing has arrived.
 */
package com.syledex.firmwareupload;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.io.IOException;

public class FtdiSerialPort implements SerialPort {

    private D2xxManager d2xxManager;
    private FT_Device ftDevice;

    private Context context;

    private UsbDevice usbDevice;

    public FtdiSerialPort(Context context, UsbDevice usbDevice) {
        this.context = context;
        this.usbDevice = usbDevice;
    }

    private void initManager() throws D2xxManager.D2xxException {
        if (d2xxManager == null) {
            d2xxManager = D2xxManager.getInstance(context);
        }
    }

    private void configureDevice() throws IOException {
        // Every later step needs an open device, so configuration stops here with an I/O error if
        // opening failed.
        if ((ftDevice == null) || (!ftDevice.isOpen()))
            throw new IOException("Failed to open usbDevice");

        // reset the port
        ftDevice.resetDevice();
        // set the type of data we are sending (8 bits, 1 stop bit, no parity)
        ftDevice.setBitMode((byte) 0, D2xxManager.FT_BITMODE_RESET); // reset the mode
        ftDevice.setDataCharacteristics(D2xxManager.FT_DATA_BITS_8, D2xxManager.FT_STOP_BITS_1, D2xxManager.FT_PARITY_NONE);
        // No flow control
        ftDevice.setFlowControl(D2xxManager.FT_FLOW_NONE,(byte) 0, (byte) 0);

        ftDevice.setLatencyTimer((byte) 16);

        ftDevice.restartInTask();
        // DTR ends raised after configuration; the reset pulse in BoardUploader toggles it later.
        setDTR(true);
    }

    @Override
    public void open() throws IOException {
        try {
            if (!d2xxManager.isFtDevice(usbDevice)) {
                throw new IOException("Not FTDI device");
            }

            d2xxManager.addUsbDevice(usbDevice);

            ftDevice = d2xxManager.openByUsbDevice(context, usbDevice);
            configureDevice();

            // Clear the device buffers
            ftDevice.purge((byte)3);

        } catch (Throwable e) {
            // Any failure, including driver exceptions and runtime errors, surfaces as one
            // IOException with the original as its cause.
            throw new IOException(e);
        }
    }

    @Override
    public void setBaudRate(int baudRate) throws IOException {
        // The driver signals failure by returning false, which is turned into an exception here.
        if (!ftDevice.setBaudRate(baudRate))
            throw new IOException("Failed to change baud rate");
    }

    @Override
    public void setDTR(boolean value) throws IOException {
        // Each branch returns only when the driver confirms the change; a false result falls
        // through to the exception below.
        if (value) {
            if (ftDevice.setDtr()) return;
        } else {
            if (ftDevice.clrDtr()) return;
        }
        throw new IOException("Failed to change Dtr");
    }

    @Override
    public void write(byte[] src, int timeoutMillis) throws IOException {
        ftDevice.write(src);
    }

    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        // Only queued bytes are read, capped at dest's length; for example 300 queued bytes and a
        // 256-byte buffer read 256, leaving 44 for the next call.
        int size = ftDevice.getQueueStatus();
        if (size <= 0) return 0;
        size = Math.min(size, dest.length);
        return ftDevice.read(dest, size, timeoutMillis);
    }

    @Override
    public void close() throws IOException {
        // Does nothing if the device never opened or is already closed.
        if ((ftDevice != null) && (ftDevice.isOpen()))
            ftDevice.close();
    }

    @Override
    public void setRTS(boolean value) throws IOException {
        if (value) {
            if (ftDevice.setRts()) return;
        } else {
            if (ftDevice.clrRts()) return;
        }
        throw new IOException("Failed to change Rts");
    }

    /**
     * Creates the manager on first use, which open() depends on.
     */
    public boolean isFtdiDevice() throws D2xxManager.D2xxException {
        initManager();
        return d2xxManager.isFtDevice(usbDevice);
    }
}
