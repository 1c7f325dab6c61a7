/*
 * Thrown when a bootloader reply matches a command's failure test; it keeps the command that
 * failed so callers can see which step broke.
 */
package com.syledex.exceptions;

import com.syledex.firmwareupload.UploadCommand;

public class CommandErrorException extends UploadException {

    private UploadCommand command;

    public CommandErrorException(UploadCommand command) {
        this.command = command;
    }

    public UploadCommand getCommand() {
        return command;
    }
}
