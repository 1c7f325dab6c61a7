/*
 * Connects a SerialPort at a baud rate; read and write take offset and count in opposite orders.
 */
package com.syledex.firmwareupload;

import java.io.IOException;

public interface UploadCommand {
	public void connect(SerialPort port, int baud) throws IOException;
	public boolean read(byte[] buffer, int bufferOffset, int expected);
	public boolean write(byte[] buffer, int expected, int bufferOffset );
}
