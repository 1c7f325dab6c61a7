/*
 * Checks each message writer by having it write one message to a serial link that records every
 * byte. The recording, as uppercase hex pairs joined by single spaces, is then compared with the
 * expected frame.
 */
package com.fenrerel.writer;

import static org.junit.Assert.assertEquals;

import com.fenrerel.message.Message;
import com.fenrerel.message.ReportAnalogPinMessage;
import com.fenrerel.message.ReportDigitalPortMessage;
import com.fenrerel.message.ReportProtocolVersionMessage;
import com.fenrerel.message.ServoConfigMessage;
import com.fenrerel.message.SystemResetMessage;
import com.fenrerel.serial.ISerial;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

/**
 * Each writer puts the bytes of its message on the caller's serial link.
 */
public class MessageWritersTest {

	/**
	 * Shared by every assertSent call in the test, so it is reset before each write.
	 */
	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

	private final ISerial serial = new ISerial() {
		public void write(int outcomingByte) {
			sent.write(outcomingByte);
		}

		public void write(byte[] outcomingBytes) {
			sent.write(outcomingBytes, 0, outcomingBytes.length);
		}
	};

	/**
	 * In the servo frame each limit goes out low seven bits first: 544 is 4 * 128 + 32, giving 20
	 * then 04, and 2400 is 18 * 128 + 96, giving 60 then 12.
	 */
	@Test
	public void eachWriterSendsItsMessage() throws Exception {
		assertSent("C3 01", new ReportAnalogPinMessageWriter(), new ReportAnalogPinMessage(3, true));
		assertSent("D1 00", new ReportDigitalPortMessageWriter(), new ReportDigitalPortMessage(1, false));
		assertSent("F9", new ReportProtocolVersionMessageWriter(), new ReportProtocolVersionMessage());
		assertSent("FF", new SystemResetMessageWriter(), new SystemResetMessage());
		// sysex frame: F0, servo config 70, pin, min 544 and max 2400 as 7-bit halves, two zeros, F7
		assertSent("F0 70 09 20 04 60 12 00 00 F7", new ServoConfigMessageWriter(), new ServoConfigMessage(9, 544, 2400));
	}

	private <M extends Message> void assertSent(String expected, IMessageWriter<M> writer, M message) throws Exception {
		sent.reset();
		writer.write(message, serial);
		StringBuilder hex = new StringBuilder();
		for (byte b : sent.toByteArray()) {
			// The mask gives a value from 0 to 255, so 0xF0 prints as F0; the leading space on
			// every pair is removed by trim below.
			hex.append(String.format(" %02X", b & 0xFF));
		}
		assertEquals(expected, hex.toString().trim());
	}
}
