/*
 * Upload protocol contract: connect talks to the bootloader after the board is reset, then
 * uploadSketch writes the data and reports to any listener set beforehand.
 */
package com.syledex.firmwareupload;

import com.syledex.boards.IBoard;
import com.syledex.exceptions.UploadException;

public interface Protocol {

    void setListener(UploadProgressListener listener);

    /**
     * Enters the bootloader
     */
    void connect(SerialPort port, IBoard board) throws UploadException;

    void uploadSketch(SerialPort port, IBoard board, byte[] data) throws UploadException;
}
