/*
 * Encodes an analog-pin reporting request as two bytes: 0xC0 OR'd with the encoded pin channel,
 * then 1 to enable or 0 to disable.
 */
package com.fenrerel.writer;

import com.fenrerel.BytesHelper;
import com.fenrerel.message.ReportAnalogPinMessage;
import com.fenrerel.serial.ISerial;
import com.fenrerel.serial.SerialException;

public class ReportAnalogPinMessageWriter implements IMessageWriter<ReportAnalogPinMessage> {

	/** Starting byte */
	public static final int COMMAND = 0xC0;
	
	public void write(ReportAnalogPinMessage message, ISerial serial) throws SerialException {
		serial.write(COMMAND | BytesHelper.ENCODE_CHANNEL(message.getPin()));
		serial.write((message.isEnable()) ? 1 : 0);		
	}

}
