/*
 * Command 0x45 whose payload is the params array; subclasses replace it, otherwise five zero bytes
 * go out.
 */
package com.syledex.firmwareupload;

public class UniversalCommand extends Stk500Command {
    protected byte[] params = new byte[5];

    protected UniversalCommand() {
        super((byte) 0x45);
    }

    @Override
    public boolean read(byte[] buffer, int offset, int length) {
        return isOkResponse(buffer, offset, length);
    }

    @Override
    protected byte[] getPayload() { return params; }
}
