/*
 * Nano variant with 57600 baud and a sketch limit of 30720; isDevice matches no device.
 */
package com.syledex.boards;

import android.hardware.usb.UsbDevice;

public class Nano_328 extends BaseNano  {
	
	public int getBaudRate() {
		return 57600;
	}

	public int getMaxSketchSize() {
		return 30720;
	}

	@Override
	public boolean isDevice(UsbDevice device) {
		return false;
	}
	
	

}
