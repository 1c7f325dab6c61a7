package com.fenrerel.message;

/**
 * A message sent inside a sysex frame; it names its own sysex command.
 */
public abstract class SysexMessage extends Message {

	/**
	 * Sent as one byte right after START_SYSEX; only its low 8 bits go out.
	 */
	public abstract int getCommand();

}
