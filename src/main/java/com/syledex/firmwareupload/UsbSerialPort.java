/*
 * Adapts a UsbSerialDriver to the SerialPort interface by passing each call straight through, so
 * timeouts, errors and byte counts are whatever the driver gives.
 */
package com.syledex.firmwareupload;

import com.androidusb.UsbSerialDriver;

import java.io.IOException;

public class UsbSerialPort implements SerialPort {

    private UsbSerialDriver driver;

    public UsbSerialPort(UsbSerialDriver driver) {
        this.driver = driver;
    }

    @Override
    public void open() throws IOException {
        driver.open();
    }

    @Override
    public void setBaudRate(int baudRate) throws IOException {
        // 8 data bits, 1 stop bit, no parity
        driver.setParameters(baudRate,8,1,0);
    }

    @Override
    public void setDTR(boolean value) throws IOException {
        driver.setDTR(value);
    }

    @Override
    public void write(byte[] src, int timeoutMillis) throws IOException {
        driver.write(src, timeoutMillis);
    }

    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        // Returns the driver's count, which callers such as runCommand take as the number of valid
        // bytes at the start of dest.
        return driver.read(dest, timeoutMillis);
    }

    @Override
    public void close() throws IOException {
        driver.close();
    }

    @Override
    public void setRTS(boolean value) throws IOException {
        driver.setRTS(value);
    }
}
