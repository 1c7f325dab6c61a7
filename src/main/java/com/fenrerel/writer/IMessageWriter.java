/*
 * Contract for turning one message type into bytes on a serial link, failing with SerialException.
 */
package com.fenrerel.writer;

import com.fenrerel.message.Message;
import com.fenrerel.serial.ISerial;
import com.fenrerel.serial.SerialException;

public interface IMessageWriter<ConcreteMessage extends Message> {

	void write(ConcreteMessage message, ISerial serial) throws SerialException;

}
