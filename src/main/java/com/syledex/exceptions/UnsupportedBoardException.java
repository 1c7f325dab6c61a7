/*
 * Reports a USB device that no known board profile accepts; the board it carries may be null.
 */
package com.syledex.exceptions;

import com.syledex.boards.IBoard;

public class UnsupportedBoardException extends UploadException {

    private IBoard board;

    public UnsupportedBoardException(IBoard board) {
        this.board = board;
    }

    public IBoard getBoard() {
        return board;
    }

}
