/*
 * Requests the protocol version by writing the lone command byte 0xF9; no message fields are read,
 * so the message only selects this writer.
 */
package com.fenrerel.writer;

import com.fenrerel.message.ReportProtocolVersionMessage;
import com.fenrerel.serial.ISerial;
import com.fenrerel.serial.SerialException;

public class ReportProtocolVersionMessageWriter implements IMessageWriter<ReportProtocolVersionMessage> {

	/** Starting byte */
	public static final int COMMAND = 0xF9;
	
	public void write(ReportProtocolVersionMessage message, ISerial serial) throws SerialException {
		serial.write(COMMAND);
	}

}
