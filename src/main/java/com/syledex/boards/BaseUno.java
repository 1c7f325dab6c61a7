/*
 * Base for the Uno variants, which differ only in USB product ID. It supplies one STK500 protocol
 * object per instance, a 115200 baud rate, bootloader delays and the sketch size limit.
 */
package com.syledex.boards;

import com.syledex.firmwareupload.Protocol;
import com.syledex.firmwareupload.Stk500Protocol;
import com.syledex.firmwareupload.SerialPort;

import java.io.IOException;

public abstract class BaseUno implements IBoard {
	
	private Protocol protocol;

	public BaseUno() {
		protocol = new Stk500Protocol();
	}

	@Override
	public Protocol getProtocol() {
		return protocol;
	}
	
	@Override
	public void init(SerialPort serialPort, boolean isAt90) throws IOException {
		// When isAt90 is true, the port's baud rate is left as it is.
		if (!isAt90) {
			serialPort.setBaudRate(getBaudRate());
		}
	}

	@Override
	public int getBaudRate() {
		return 115200;
	}

	@Override
	public int getBootloaderAfterDelay() {
		return 450;
	}

	@Override
	public int getBootloaderBeforeDelay() {
		return 250;
	}

	@Override
	public int getMaxSketchSize() {
		return 32256;
	}

}
