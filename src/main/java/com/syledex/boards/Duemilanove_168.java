/*
 * Duemilanove variant whose init sets the serial port to 19200 baud.
 */
package com.syledex.boards;

public class Duemilanove_168 extends BaseDuemilanove {
	
	@Override
	public int getBaudRate() {
		return 19200;
	}

}
