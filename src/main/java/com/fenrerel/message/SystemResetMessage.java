package com.fenrerel.message;

/**
 * Resets the board; it has no payload.
 */
public class SystemResetMessage extends Message {
}
