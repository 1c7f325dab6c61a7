/*
 * Duemilanove variant whose init sets the serial port to 57600 baud.
 */
package com.syledex.boards;

public class Duemilanove_328 extends BaseDuemilanove {

	@Override
	public int getBaudRate() {
		return 57600;
	}

}
