/*
 * Stand-in for the USB serial driver library's driver, which no registry serves. It hands the
 * bytes written to the simulated board and reads back its replies; line settings and control
 * lines have nothing to drive.
 */
package com.androidusb;

import java.io.IOException;

public class UsbSerialDriver {

    private final SimulatedBoard board;

    UsbSerialDriver(SimulatedBoard board) {
        this.board = board;
    }

    public void open() throws IOException {
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
    }

    public void setDTR(boolean value) throws IOException {
    }

    public void setRTS(boolean value) throws IOException {
    }

    public int write(byte[] src, int timeoutMillis) throws IOException {
        board.receive(src);
        return src.length;
    }

    /**
     * Returns the replies waiting, up to dest.length bytes, and 0 at once when there are none.
     */
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        return board.send(dest);
    }

    public void close() throws IOException {
    }
}
