/*
 * Command 0x42 whose payload is the params array, which subclasses fill; left as is, it sends 20
 * zero bytes.
 */
package com.syledex.firmwareupload;

public class SetDeviceCommand extends Stk500Command {
    protected byte[] params = new byte[20];

    protected SetDeviceCommand() {
        super((byte) 0x42);
    }
    @Override
    public boolean read(byte[] buffer, int offset, int length) {
        return isOkResponse(buffer, offset, length);
    }
    @Override
    protected byte[] getPayload() {
        return params;
    }

}
