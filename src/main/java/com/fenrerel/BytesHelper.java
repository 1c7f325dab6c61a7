package com.fenrerel;

/**
 * Firmata byte helpers: data bytes carry 7 bits, least significant part first.
 */
public class BytesHelper {

	/** The pin or port in the low nibble of a command byte. */
	public static int ENCODE_CHANNEL(int channel) {
		// Example: ENCODE_CHANNEL(0x13) is 0x03, so a channel above 15 lands on a lower one.
		return channel & 0x0F;
	}

	/** The low 7 bits. */
	public static int LSB(int value) {
		return value & 0x7F;
	}

	/** The next 7 bits. */
	public static int MSB(int value) {
		// Example: 1000 gives LSB 0x68 and MSB 0x07 (104 + 7 * 128); bits above the 14th are
		// dropped.
		return (value >> 7) & 0x7F;
	}

}
