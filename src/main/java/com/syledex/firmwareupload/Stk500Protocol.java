/*
 * Drives an STK500 upload over a serial port. connect sends a sync command three times.
 * uploadSketch sets device and extended parameters, enters programming mode, then for each page of
 * up to 128 bytes sets the address and writes the page, and finally leaves programming mode.
 * runCommand is the shared engine: it sends a command, then polls the port and appends reply bytes
 * to one buffer until the command's success or failure test matches or the per-command limit
 * passes. The buffers and counters are instance fields, so one instance runs one command at a
 * time.
 */
package com.syledex.firmwareupload;

import com.syledex.boards.IBoard;
import com.syledex.exceptions.CommandErrorException;
import com.syledex.exceptions.CommandTimeoutException;
import com.syledex.exceptions.SerialException;
import com.syledex.exceptions.UploadException;

import java.io.IOException;

public class Stk500Protocol implements Protocol {

    private final int bufferSize = 256;
    private final int responseBufferSize = 256;
    private final int pageSize = 128;

    private UploadProgressListener listener;
    private int bytesRead;
    private byte[] readBuffer = new byte[this.bufferSize];
    private byte[] responseBuffer = new byte[this.responseBufferSize];
    /**
     * Bytes gathered for the current command; reset as each command begins.
     */
    private int responseLength = 0;
    private int writeTimeout = 300;
    private int readTimeout = 300;
    private int timeout = 10000; // Max time spent per command

    @Override
    public void setListener(UploadProgressListener listener) {
        this.listener = listener;
    }

    protected void runCommand(SerialPort port, UploadCommand command) throws UploadException {
        try {
            // The whole command is written before any reply is read.
            command.connect(port, writeTimeout);

            long startTime = System.currentTimeMillis();
            // Replies are judged from the start of the buffer, so this drops any bytes left from
            // the previous command.
            responseLength = 0;
            // Keep trying until this command succeeds or time-out
            while (true) {
                // Fill the responseBuffer from the stream - ensuring we keep
                // the old data in responseBuffer and just append to it.
                bytesRead = port.read(readBuffer, readTimeout);
                // A read may return 0 when nothing has arrived; the loop then only re-checks the
                // buffer.
                if (bytesRead > 0) {
                    // Bytes beyond the capacity of responseBuffer are dropped; a reply that keeps
                    // growing without a verdict then ends in the timeout.
                    int copyLength = Math.min(bytesRead, responseBuffer.length - responseLength);
                    System.arraycopy(readBuffer, 0, responseBuffer, responseLength, copyLength);
                    responseLength += copyLength;
                }

                // Check if this command was successful
                if (command.read(responseBuffer, 0, responseLength)) {
                    // all good!
                    return;
                }

                // Check if this command failed
                if (command.write(responseBuffer, 0, responseLength)) {
                    // The failure test matched, for these commands a 0x15, 0x10 reply.
                    throw new CommandErrorException(command);
                }

                // Not a success or an error so we're not finished yet but check
                // timeout
                long currentTime = System.currentTimeMillis();
                // Elapsed time counts from after the command was written, so write time does not
                // use up the limit.
                if ((currentTime - startTime) > timeout) {
                    throw new CommandTimeoutException(command, timeout);
                }

                try {
                    // A 1 ms sleep keeps the poll from spinning; an interrupt only shortens it.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    //Ignore
                }

                // Empty hook that subclasses can override to wait longer on each poll.
                pause();
            }
        } catch (IOException e) {
            throw new SerialException(e);
        }
    }

    protected void pause() {}

    @Override
    public void connect(SerialPort port, IBoard board) throws UploadException {
        syncBootloader(port, board);
    }

    @Override
    public void uploadSketch(SerialPort port, IBoard board, byte[] data) throws UploadException {
        if (listener != null) listener.onStarted();

        runCommand(port, new SetDefaultDeviceCommand());
        runCommand(port, new SetExtendedParamsCommand());
        runCommand(port, new EnterProgModeCommand());

        // Rounds up; 300 bytes give 2 full pages plus 1, so 3 pages. Empty data gives 0 pages: the
        // mode is entered and left with nothing written.
        int pageCount = data.length / pageSize;
        if ((data.length % pageSize) > 0) pageCount++;

        int offset = 0;
        for (int page = 0; page < pageCount; page++) {
            if (listener != null) {
                listener.onProgressBytes(offset, data.length);
                listener.onProgressParts(page, pageCount);
            }

            SetAddressCommand setAddressCommand = new SetAddressCommand();
            // The address is half the byte offset; the third page starts at offset 256 and sends
            // 128.
            setAddressCommand.setAddress(offset / 2);
            runCommand(port, setAddressCommand);

            // This local shadows the field, so the last page can be shorter; 300 bytes end with a
            // 44-byte page.
            int pageSize = Math.min(data.length - offset, this.pageSize);
            PageWriteCommand pageWriteCommand = new PageWriteCommand(data,
                    offset, pageSize);
            pageWriteCommand.setFlash(true);
            // The offset moves on before the write runs, but the command already holds its own
            // copy of the page.
            offset += pageSize;
            runCommand(port, pageWriteCommand);
        }
        runCommand(port, new LeaveProgModeCommand());

        if (listener != null) {
            // By now offset equals data.length, so this report shows the upload complete.
            listener.onProgressBytes(offset, data.length);
            listener.onProgressParts(pageCount, pageCount);
            listener.onFinished();
        }
    }

    /**
     * The same command object is sent three times, and each send waits for its own OK.
     */
    protected void syncBootloader(SerialPort port, IBoard board) throws UploadException {
        SyncCommand syncCommand = new SyncCommand();
        runCommand(port, syncCommand);
        runCommand(port, syncCommand);
        runCommand(port, syncCommand);
    }
}
