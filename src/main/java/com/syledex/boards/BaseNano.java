/*
 * Base for the Nano variants: each instance holds its own STK500 protocol object and fixed
 * bootloader delays, and subclasses supply the baud rate, sketch size limit and device matching.
 */
package com.syledex.boards;

import com.syledex.firmwareupload.Protocol;
import com.syledex.firmwareupload.Stk500Protocol;
import com.syledex.firmwareupload.SerialPort;

import java.io.IOException;

public abstract class BaseNano implements IBoard {
	
	private Protocol protocol;
	
	public BaseNano() {
		protocol = new Stk500Protocol();
	}
	
	@Override
	public Protocol getProtocol() {
		return protocol;
	}

	@Override
	public void init(SerialPort serialPort, boolean isAt90) throws IOException {
		// nothing
	}

	@Override
	public int getBootloaderAfterDelay() {
		return 50;
	}

	@Override
	public int getBootloaderBeforeDelay() {
		return 250;
	}

}
