/*
 * A base for writers of one SysexMessage type: write fixes the frame around the payload, and each
 * subclass supplies only the payload through writeData.
 */
package com.fenrerel.writer;

import com.fenrerel.message.SysexMessage;
import com.fenrerel.serial.ISerial;
import com.fenrerel.serial.SerialException;

/**
 * Frames a sysex message: START_SYSEX, the message's sysex command, the subclass's data, END_SYSEX.
 */
public abstract class SysexMessageWriter<ConcreteMessage extends SysexMessage> implements IMessageWriter<ConcreteMessage> {

	public static final int START_SYSEX = 0xF0;
	public static final int END_SYSEX = 0xF7;

	public void write(ConcreteMessage message, ISerial serial) throws SerialException {
		serial.write(START_SYSEX);
		serial.write(message.getCommand());
		writeData(message, serial);
		serial.write(END_SYSEX);
	}

	/**
	 * Runs between the command byte and END_SYSEX; if it throws, END_SYSEX is never sent.
	 */
	protected abstract void writeData(ConcreteMessage message, ISerial serial) throws SerialException;

}
