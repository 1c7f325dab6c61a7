package com.fenrerel.message;

/**
 * Base of every message a writer sends.
 */
public abstract class Message {
}
