/*
 * Describes one board model: how to spot its USB device, its sketch size limit, bootloader delays,
 * baud rate, port setup and upload protocol. It is Serializable.
 */
package com.syledex.boards;

import android.hardware.usb.UsbDevice;

import com.syledex.firmwareupload.Protocol;
import com.syledex.firmwareupload.SerialPort;

import java.io.IOException;
import java.io.Serializable;

public interface IBoard extends Serializable {
	public boolean isDevice(UsbDevice device);
	public int getMaxSketchSize();
	public int getBootloaderBeforeDelay();
	public int getBootloaderAfterDelay();
	public int getBaudRate();
	public void init(SerialPort port, boolean isAt90) throws IOException;
	public Protocol getProtocol();
}
