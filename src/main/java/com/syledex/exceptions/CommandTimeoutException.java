/*
 * Raised when a command gets neither a success nor a failure reply within its time limit; it
 * carries that command and the limit.
 */
package com.syledex.exceptions;

import com.syledex.firmwareupload.UploadCommand;

public class CommandTimeoutException extends UploadException {

    private UploadCommand command;
    /**
     * Milliseconds allowed for the command, as the thrower passed it; Stk500Protocol passes 10000.
     */
    private int timeOut;

    public CommandTimeoutException(UploadCommand command, int timeOut) {
        this.command = command;
        this.timeOut = timeOut;
    }

    public UploadCommand getCommand() {
        return command;
    }

    public int getTimeOut() {
        return timeOut;
    }
}
