package com.fenrerel.serial;

/**
 * Raised by an ISerial when the link fails.
 */
public class SerialException extends Exception {

	public SerialException(String message) {
		super(message);
	}

	/**
	 * Wraps a lower-level failure so callers catch one checked type.
	 */
	public SerialException(Throwable cause) {
		super(cause);
	}

}
