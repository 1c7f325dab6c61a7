/*
 * Command 0x55 carrying a two-byte address, low byte first; Stk500Protocol passes half the byte
 * offset, so offset 256 gives 128, sent as 0x80, 0x00.
 */
package com.syledex.firmwareupload;

public class SetAddressCommand extends Stk500Command {

    private byte[] address = new byte[2];

    protected SetAddressCommand() {
        super((byte) 0x55);
    }

    @Override
    protected byte[] getPayload() {
        return address;
    }

    public void setAddress(int address) {
        this.address[0] = lowByte(address);
        this.address[1] = highByte(address);
    }

    @Override
    public boolean read(byte[] buffer, int offset, int length) {
        return isOkResponse(buffer, offset, length);
    }
}
