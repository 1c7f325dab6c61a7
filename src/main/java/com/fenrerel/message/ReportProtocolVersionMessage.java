package com.fenrerel.message;

/**
 * Asks the board for its protocol version; it has no payload.
 */
public class ReportProtocolVersionMessage extends Message {
}
