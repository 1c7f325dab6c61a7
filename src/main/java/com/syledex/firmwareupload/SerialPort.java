package com.syledex.firmwareupload;

import java.io.IOException;

/**
 * Byte transport used by the protocol; the read timeout is in milliseconds.
 */
public interface SerialPort {

    void open() throws IOException;

    void setBaudRate(int baudRate) throws IOException;

    /**
     * Set the Data Terminal Ready (DTR) flag on the port.
     */
    void setDTR(boolean value) throws IOException;

    /**
     * Set the Request To Send (RTS) flag on the port.
     */
    void setRTS(boolean value) throws IOException;

    void write(byte[] src, int timeoutMillis) throws IOException;

    /**
     * Returns the number of bytes placed in dest; 0 means nothing arrived.
     */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    void close() throws IOException;
}
