/*
 * Encodes a digital-port reporting request as two bytes: 0xD0 OR'd with the encoded port channel,
 * then 1 to enable or 0 to disable.
 */
package com.fenrerel.writer;

import com.fenrerel.BytesHelper;
import com.fenrerel.message.ReportDigitalPortMessage;
import com.fenrerel.serial.ISerial;
import com.fenrerel.serial.SerialException;

public class ReportDigitalPortMessageWriter implements IMessageWriter<ReportDigitalPortMessage> {

	/** Starting byte */
	public static final int COMMAND = 0xD0;
	
	public void write(ReportDigitalPortMessage message, ISerial serial) throws SerialException {
		serial.write(COMMAND | BytesHelper.ENCODE_CHANNEL(message.getPort()));
		serial.write((message.isEnable()) ? 1 : 0);		
	}

}
