package com.fenrerel.message;

/**
 * Turns reporting of one analog pin on or off.
 */
public class ReportAnalogPinMessage extends Message {

	private int pin;
	private boolean enable;

	/**
	 * No range check here; pin and enable are kept as given.
	 */
	public ReportAnalogPinMessage(int pin, boolean enable) {
		this.pin = pin;
		this.enable = enable;
	}

	public int getPin() {
		return pin;
	}

	public boolean isEnable() {
		return enable;
	}

}
