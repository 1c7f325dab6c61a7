/*
 * Upload protocol contract: connect over a serial port, upload sketch bytes for a board, and
 * report progress to a listener. Failures throw UploadException.
 */
package com.syledex.boards;

import com.syledex.exceptions.UploadException;
import com.syledex.firmwareupload.SerialPort;
import com.syledex.firmwareupload.UploadProgressListener;

public interface Protocol {
	public void connect(SerialPort serialPort, IBoard board) throws UploadException;
	public void upload(SerialPort serialPort, IBoard board, byte[] sketch) throws UploadException;
	public void setListener(UploadProgressListener listener);
}
