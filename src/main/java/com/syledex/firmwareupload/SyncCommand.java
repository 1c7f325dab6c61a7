/*
 * Command 0x30 with no payload, used to get in step with the bootloader; the standard OK reply
 * counts as success.
 */
package com.syledex.firmwareupload;

public class SyncCommand extends Stk500Command {

    public SyncCommand() {
        super((byte) 0x30);
    }

    @Override
    public boolean read(byte[] buffer, int offset, int length) {
        return isOkResponse(buffer, offset, length);
    }

    @Override
    protected byte[] getPayload() { return null; }
}
