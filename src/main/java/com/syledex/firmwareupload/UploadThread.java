package com.syledex.firmwareupload;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs one whole upload: parse the hex file, open the port, reset the board, upload. It always
 * clears the service state afterward.
 */
public class UploadThread extends Thread implements Thread.UncaughtExceptionHandler {

    final UploadService service;
    private SerialPort serialPort = null;

    public UploadThread(UploadService service) {
        this.service = service;
        setUncaughtExceptionHandler(this);
    }

    private void resetService() {
        service.uploadThread = null;
        service.device = null;
        service.data = null;
        service.board = null;
        service.stopSelf();
    }

    private void throwException(Throwable e) {
        service.serviceMessenger.onError(e);
    }

    @Override
    public void run() {
        InputStream src = null;
        try {
            src = new BufferedInputStream(new FileInputStream(service.sketchPath));
            // The parsed image is kept on the service so it can be cleared in resetService.
            service.data = service.uploadState.parseHex(src);
            // Close the stream...
            src.close();
            // null it so we don't try to close it again...
            src = null;

            // No side-effects (no opening) in FTDI constructor
            SerialPort ftdiPort = new FtdiSerialPort(service,service.device);
            // Retry once if the first attempt fails
            try {
                // A first failure is swallowed and the open is retried once; a second failure
                // propagates.
                serialPort = service.openConnection(service.usbManager, service.device);
            } catch (Throwable e) {
                serialPort = service.openConnection(service.usbManager, service.device);
            }
            serialPort.open();

            if (service.board == null) {
                // The board is detected only when the caller has not already set one.
                service.board = service.arduino.aquire(service.device);
            }
            
            // Init the board bootloader
            service.board.init(serialPort,false);
            
            // Check the sketch size and enter the bootloader
            service.uploadBuffer.prepareBoard(serialPort, service.board, service.data);
            // Upload the sketch
            service.uploadBuffer.uploadSketch(serialPort, service.board, service.data, service.serviceMessenger);
        } catch (Throwable e) {
            try {
                // Errors are reported through the messenger; a failure while reporting is dropped
                // so cleanup still runs.
                throwException(e);
            } catch (Throwable reportError) {
                // errors while reporting are ignored
            }
        } finally {

            // Shutdown everything, ignore all IOExceptions...
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
            // The port is closed on every path, including after failures.
            if (serialPort != null) {
                try {
                    serialPort.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        // Runs after the finally block, so the service stops whether or not the upload succeeded.
        resetService();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Covers failures outside run's own catch; it reports the error and resets just as run
        // does.
        throwException(e);
        resetService();
    }

}
