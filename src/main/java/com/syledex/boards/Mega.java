/*
 * Standalone Mega board description: it holds its own STK500 protocol object, matches a device by
 * product ID alone and leaves the port untouched in init.
 */
package com.syledex.boards;

import android.hardware.usb.UsbDevice;

import com.syledex.firmwareupload.Protocol;
import com.syledex.firmwareupload.Stk500Protocol;
import com.syledex.firmwareupload.SerialPort;

import java.io.IOException;

public class Mega implements IBoard  {
	
	private Protocol protocol;
	
	public Mega() {
		protocol = new Stk500Protocol();
	}

	@Override
	public Protocol getProtocol() {
		return protocol;
	}
	
	
	@Override
	public boolean isDevice(UsbDevice device) {
		// The vendor ID is not checked, so any device with this product ID matches.
		return (device.getProductId() == 0x0042);
	}
	
	@Override
	public int getBaudRate() {
		return 57600;
	}

	@Override
	public int getBootloaderAfterDelay() {
		return 50;
	}

	@Override
	public int getBootloaderBeforeDelay() {
		return 250;
	}
	
	@Override
	public int getMaxSketchSize() {
		return 126976;
	}

	@Override
	public void init(SerialPort serialPort, boolean isAt90) throws IOException {
		// nothing
	}

}
