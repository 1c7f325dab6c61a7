/*
 * Writes a system reset request as the single byte 0xFF; the message has no fields to read, so its
 * argument is ignored.
 */
package com.fenrerel.writer;

import com.fenrerel.message.SystemResetMessage;
import com.fenrerel.serial.ISerial;
import com.fenrerel.serial.SerialException;

public class SystemResetMessageWriter implements IMessageWriter<SystemResetMessage> {

	/** System reset message ID */
	public static final int COMMAND = 0xFF;
	
	public void write(SystemResetMessage message, ISerial serial) throws SerialException {
		serial.write(COMMAND);
	}

}
