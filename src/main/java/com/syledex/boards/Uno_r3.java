/*
 * Uno_r3 variant recognised by USB product ID 0x0043, vendor ID unchecked.
 */
package com.syledex.boards;

import android.hardware.usb.UsbDevice;

public class Uno_r3 extends BaseUno {
	
	@Override
	public boolean isDevice(UsbDevice device)  {
		return device.getProductId() == 0x0043;
	}
	
}
