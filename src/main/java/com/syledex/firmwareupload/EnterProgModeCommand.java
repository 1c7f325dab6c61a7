/*
 * Command 0x50 with no payload, sent before the page writes; the standard OK reply counts as
 * success.
 */
package com.syledex.firmwareupload;

public class EnterProgModeCommand extends Stk500Command {

    protected EnterProgModeCommand() {
        super((byte) 0x50);
    }

    @Override
    public boolean read(byte[] buffer, int offset, int length) {
        return isOkResponse(buffer, offset, length);
    }

    @Override
    protected byte[] getPayload() {
        return null;
    }
}
