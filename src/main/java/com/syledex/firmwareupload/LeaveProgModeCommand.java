/*
 * Command 0x51 with no payload, sent after the last page write; the standard OK reply counts as
 * success.
 */
package com.syledex.firmwareupload;

public class LeaveProgModeCommand extends Stk500Command {

    protected LeaveProgModeCommand() {
        super((byte) 0x51);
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
