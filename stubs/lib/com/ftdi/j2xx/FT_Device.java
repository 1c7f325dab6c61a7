/*
 * Stand-in for the FTDI D2xx driver's open device, which no registry serves. A plain stand-in:
 * D2xxManager never hands one out, and one that existed would be closed and refuse every call.
 */
package com.ftdi.j2xx;

public class FT_Device {

    public boolean isOpen() {
        return false;
    }

    public boolean resetDevice() {
        return false;
    }

    public boolean setBitMode(byte mask, byte mode) {
        return false;
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return false;
    }

    public boolean setFlowControl(short flowControl, byte xon, byte xoff) {
        return false;
    }

    public boolean setLatencyTimer(byte latency) {
        return false;
    }

    public void restartInTask() {
    }

    public boolean purge(byte flags) {
        return false;
    }

    public boolean setBaudRate(int baudRate) {
        return false;
    }

    public boolean setDtr() {
        return false;
    }

    public boolean clrDtr() {
        return false;
    }

    public boolean setRts() {
        return false;
    }

    public boolean clrRts() {
        return false;
    }

    public int write(byte[] data) {
        return 0;
    }

    public int getQueueStatus() {
        return 0;
    }

    public int read(byte[] data, int length, long waitMs) {
        return 0;
    }

    public void close() {
    }
}
