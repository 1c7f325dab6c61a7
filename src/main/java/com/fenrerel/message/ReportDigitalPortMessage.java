package com.fenrerel.message;

/**
 * Turns reporting of one digital port on or off.
 */
public class ReportDigitalPortMessage extends Message {

	private int port;
	private boolean enable;

	/**
	 * No range check here; port and enable are kept exactly as given.
	 */
	public ReportDigitalPortMessage(int port, boolean enable) {
		this.port = port;
		this.enable = enable;
	}

	public int getPort() {
		return port;
	}

	public boolean isEnable() {
		return enable;
	}

}
