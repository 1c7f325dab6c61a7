/*
 * Device-parameter command whose payload is a fixed 20-byte block that replaces the zero-filled
 * array from SetDeviceCommand; Stk500Protocol sends it first when an upload starts.
 */
package com.syledex.firmwareupload;

public class SetDefaultDeviceCommand extends SetDeviceCommand {

        /**
         * The block has the same 20-byte length the parent allocates, and its values go out
         * unchanged.
         */
        public SetDefaultDeviceCommand() {
        // Fixed device parameter block
        this.params = new byte[]{
                (byte) 0x86,
                0x00,
                0x00,
                0x01,
                0x01,
                0x01,
                0x01,
                0x03,
                (byte) 0xff,
                (byte) 0xff,
                (byte) 0xff,
                (byte) 0xff,
                0x00,
                (byte) 0x80,
                0x04,
                0x00,
                0x00,
                0x00,
                (byte) 0x80,
                0x00
        };
    }

}
