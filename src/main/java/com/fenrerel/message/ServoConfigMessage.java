package com.fenrerel.message;

/**
 * Configures the pulse range, in microseconds, of the servo on one pin.
 */
public class ServoConfigMessage extends SysexMessage {

	/** Sysex command */
	public static final int SERVO_CONFIG = 0x70;

	private int pin;
	private int minPulse;
	private int maxPulse;

	/**
	 * Kept as given; nothing checks that minPulse is below maxPulse or that the pin exists.
	 */
	public ServoConfigMessage(int pin, int minPulse, int maxPulse) {
		this.pin = pin;
		this.minPulse = minPulse;
		this.maxPulse = maxPulse;
	}

	/**
	 * SysexMessageWriter sends this right after START_SYSEX.
	 */
	@Override
	public int getCommand() {
		return SERVO_CONFIG;
	}

	public int getPin() {
		return pin;
	}

	public int getMinPulse() {
		return minPulse;
	}

	public int getMaxPulse() {
		return maxPulse;
	}

}
