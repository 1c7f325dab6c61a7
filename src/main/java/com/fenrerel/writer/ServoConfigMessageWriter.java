/*
 * Writes a servo configuration as a sysex payload: the pin, then minimum and maximum pulse, each
 * split into low and high byte.
 */
package com.fenrerel.writer;

import com.fenrerel.BytesHelper;
import com.fenrerel.message.ServoConfigMessage;
import com.fenrerel.serial.ISerial;
import com.fenrerel.serial.SerialException;

public class ServoConfigMessageWriter extends SysexMessageWriter<ServoConfigMessage> {

	/**
	 * Overrides the SysexMessageWriter payload hook by delegating to writeServoData.
	 */
	@Override
	protected void writeData(ServoConfigMessage message, ISerial serial) throws SerialException {
		writeServoData(message, serial);		
	}
	
	private void writeServoData(ServoConfigMessage message, ISerial serial) throws SerialException {
		byte[] data = new byte[7];
		
		// The pin is narrowed to one byte by a plain cast, while each pulse width goes through the
		// LSB and MSB helpers to fill two bytes.
		data[0] = (byte)message.getPin();
        data[1] = (byte)BytesHelper.LSB(message.getMinPulse());
        data[2] = (byte)BytesHelper.MSB(message.getMinPulse());
        data[3] = (byte)BytesHelper.LSB(message.getMaxPulse());
        data[4] = (byte)BytesHelper.MSB(message.getMaxPulse());
		
		serial.write(data);
	}

}
