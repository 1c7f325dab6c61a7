/*
 * Signals that a sketch holds more bytes than the board's maximum sketch size; it records the byte
 * count and the board.
 */
package com.syledex.exceptions;

import com.syledex.boards.IBoard;

public class SketchTooBigException extends UploadException {

    private IBoard board;

    private int sketchSize;

    public SketchTooBigException(int sketchSize, IBoard board) {
        this.sketchSize = sketchSize;
        this.board = board;
    }

    public IBoard getBoard() {
        return board;
    }

    public int getSketchSize() {
        return sketchSize;
    }
}
