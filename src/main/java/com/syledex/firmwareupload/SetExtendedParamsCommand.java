/*
 * Command 0x45, through UniversalCommand, that sends a fixed five-byte block instead of the
 * parent's zeros.
 */
package com.syledex.firmwareupload;

public class SetExtendedParamsCommand extends UniversalCommand {

    public SetExtendedParamsCommand() {
        // Fixed extended parameter block
        this.params = new byte[]{
                0x05,
                0x04,
                (byte) 0xd7,
                (byte) 0xc2,
                0x00
        };
    }
}
