/*
 * Maps a USB device to a board profile by asking each entry of a fixed, shared table in turn
 * whether it recognizes the device, and fails when none does.
 */
package com.syledex.firmwareupload;

import android.hardware.usb.UsbDevice;

import com.syledex.boards.Duemilanove_168;
import com.syledex.boards.Duemilanove_328;
import com.syledex.boards.IBoard;
import com.syledex.boards.Mega;
import com.syledex.boards.Nano_168;
import com.syledex.boards.Nano_328;
import com.syledex.boards.Uno;
import com.syledex.boards.Uno_r3;
import com.syledex.exceptions.UnsupportedBoardException;

public class ArduinoBoard {

    /**
     * Checked in this order and the first match wins, so if two profiles accept the same device
     * the earlier one is used; every caller shares these instances.
     */
    public static IBoard board[] = {
            new Mega(),
            new Duemilanove_328(),
            new Duemilanove_168(),
            new Uno(),
            new Uno_r3(),
            new Nano_328(),
            new Nano_168()
    };
    public IBoard aquire(UsbDevice device) throws UnsupportedBoardException {
        for ( IBoard board : ArduinoBoard.board) {
            if (board.isDevice(device))  {
                return board;
            }
        }
        // No entry matched, so there is no board to report and the exception carries null.
        throw new UnsupportedBoardException(null);
    }
}
