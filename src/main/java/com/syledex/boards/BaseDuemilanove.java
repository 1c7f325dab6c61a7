/*
 * Base for the Duemilanove variants, which differ only in baud rate. Each instance holds its own
 * STK500 protocol object, and init applies the subclass's getBaudRate to the serial port.
 */
package com.syledex.boards;

import android.hardware.usb.UsbDevice;

import com.syledex.firmwareupload.Protocol;
import com.syledex.firmwareupload.Stk500Protocol;
import com.syledex.firmwareupload.SerialPort;

import java.io.IOException;

public abstract class BaseDuemilanove implements IBoard {
	
	private Protocol protocol;
	
	public BaseDuemilanove() {
		protocol = new Stk500Protocol();
	}

	@Override
	public Protocol getProtocol() {
		return protocol;
	}
	
	@Override
	public void init(SerialPort serialPort, boolean isAt90) throws IOException {
		serialPort.setBaudRate(getBaudRate());
	}
	
	@Override
	public boolean isDevice(UsbDevice device) {
		return (device.getVendorId() == 0x0403) && (device.getProductId() == 0x6001);
	}

	@Override
	public int getBootloaderAfterDelay() {
		return 350;
	}

	@Override
	public int getBootloaderBeforeDelay() {
		return 250;
	}

	@Override
	public int getMaxSketchSize() {
		return 30720;
	}

}
