/*
 * Base for STK500 commands: connect writes the code byte, any payload and a closing 0x20 as
 * separate writes. Subclasses supply the payload and implement read as their success test, while
 * write here serves as the failure test that Stk500Protocol checks after each poll.
 */
package com.syledex.firmwareupload;

import java.io.IOException;

public abstract class Stk500Command implements UploadCommand {

    protected byte[] commandCode = new byte[1];

    private byte[] trailer = {0x20};
    
    protected Stk500Command(byte commandCode) {
        this.commandCode[0] = commandCode;
    }

    protected abstract byte[] getPayload();

    @Override
    public void connect(SerialPort port, int timeout) throws IOException {
        port.write(commandCode, timeout);
        byte[] payload = getPayload();
        if (payload != null) {
            port.write(payload, timeout);
        }
        port.write(trailer, timeout);
    }

    /**
     * A reply starting 0x14, 0x10 means success; fewer than two bytes is never a verdict, so the
     * caller keeps waiting.
     */
    protected boolean isOkResponse(byte[] buffer, int offset, int length) {
        return length >= 2 && buffer[offset] == 0x14 && buffer[offset + 1] == 0x10;
    }

    /**
     * A reply starting 0x15, 0x10 means the command failed.
     */
    public boolean isNoSyncResponse(byte[] buffer, int offset, int length) {
        return length >= 2 && buffer[offset] == 0x15 && buffer[offset + 1] == 0x10;
    }
    @Override
    public boolean write(byte[] buffer, int offset, int length) {
        return isNoSyncResponse(buffer,offset,length);
    }
    /**
     * For example, 300 (0x012C) gives high byte 0x01 and low byte 0x2C.
     */
    protected byte highByte(int value) {
        return (byte) ((value >> 8) & 0xff);
    }

    protected byte lowByte(int value) {
        return (byte) (value & 0xff);
    }
}
