/*
 * Wraps an I/O failure on the serial link as an upload error.
 */
package com.syledex.exceptions;

import java.io.IOException;

public class SerialException extends UploadException {

    public SerialException(IOException cause) {
        super(cause);
    }
}
