/*
 * Nano variant with 19200 baud and a sketch limit of 14336; isDevice matches no device.
 */
package com.syledex.boards;

import android.hardware.usb.UsbDevice;

public class Nano_168 extends BaseNano  {
	
	public int getBaudRate() {
		return 19200;
	}

	public int getMaxSketchSize() {
		return 14336;
	}

	@Override
	public boolean isDevice(UsbDevice device) {
		return false;
	}
	
	
}
