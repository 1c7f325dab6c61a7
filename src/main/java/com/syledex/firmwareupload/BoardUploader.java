package com.syledex.firmwareupload;

import com.syledex.boards.IBoard;
import com.syledex.exceptions.SerialException;
import com.syledex.exceptions.SketchTooBigException;
import com.syledex.exceptions.UploadException;

import java.io.IOException;

/**
 * Checks the size, resets the board into its bootloader and syncs, then uploads through the
 * board's protocol.
 */
public class BoardUploader {

    private void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    private void enterBootloader(SerialPort port, IBoard board) throws UploadException {
        try {
            // The reset must come before connect, because the bootloader only listens briefly
            // after a reset.
            pulseReset(port, board);

            // Send the connect request
            board.getProtocol().connect(port,board);

        } catch (IOException e) {
            throw new SerialException(e);
        }
    }

    /**
     * Pulses the boards reset pin and starts the bootloader.
     *
     */
    private void pulseReset(SerialPort port, IBoard board) throws IOException {
        // send a quick pulse to the reset pins
        port.setDTR(true);
        // Both lines are driven together so that either wiring of the reset pin works.
        port.setRTS(true);
        sleepMillis(board.getBootloaderBeforeDelay());

        port.setDTR(false);
        port.setRTS(false);
        sleepMillis(board.getBootloaderAfterDelay());
        // init is called with true after reset, while UploadThread calls it earlier with false.
        board.init(port,true);
        sleepMillis(10);
    }

    public void prepareBoard(SerialPort port, IBoard board, byte[] data) throws UploadException{
        // Check if the sketch is larger than the maximum allowed flash space
        if (data.length > board.getMaxSketchSize()) {
            throw new SketchTooBigException(data.length, board);
        }
        enterBootloader(port, board);
    }

    public void uploadSketch(SerialPort port, IBoard board, byte[] data, UploadProgressListener listener) throws UploadException {

        // Pass the listener on to the protocol
        board.getProtocol().setListener(listener);

        // Write the sketch
        board.getProtocol().uploadSketch(port, board, data);

    }
}
