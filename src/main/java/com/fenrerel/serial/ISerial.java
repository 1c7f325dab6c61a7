package com.fenrerel.serial;

/**
 * The serial link the writers send to. The caller supplies it, so the library knows nothing of
 * the port behind it.
 */
public interface ISerial {

	/** Sends one byte: the low 8 bits of the value. */
	void write(int outcomingByte) throws SerialException;

	/** Sends the bytes in order. */
	void write(byte[] outcomingBytes) throws SerialException;

}
