/*
 * Checked base for the upload failures here, with or without an underlying cause.
 */
package com.syledex.exceptions;

import java.io.Serializable;

public class UploadException extends Exception implements Serializable {
    public UploadException(){}
    public UploadException(Throwable cause) {
        super(cause);
    }
}
