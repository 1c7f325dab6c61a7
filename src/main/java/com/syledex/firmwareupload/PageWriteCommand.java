/*
 * Payload for writing one block: a two-byte big-endian length, a memory-type byte chosen by
 * setFlash, then the data.
 */
package com.syledex.firmwareupload;

public class PageWriteCommand extends Stk500Command {

    private byte[] frame;

    public PageWriteCommand(byte[] data, int offset, int length) {
        super((byte) 0x64);
        // Three header bytes precede the data; a 128-byte page gives a 131-byte frame starting
        // 0x00, 0x80, then the type byte.
        frame = new byte[length + 3];
        frame[0] = highByte(length);
        frame[1] = lowByte(length);
        System.arraycopy(data, offset, frame, 3, length);
    }

    @Override
    protected byte[] getPayload() {
        return frame;
    }

    public void setFlash(boolean flash) {
        frame[2] = (byte) (flash ? 'F' : new Character('E').charValue());
    }

    @Override
    public boolean read(byte[] buffer, int offset, int length) {
        return isOkResponse(buffer, offset, length);
    }
}
