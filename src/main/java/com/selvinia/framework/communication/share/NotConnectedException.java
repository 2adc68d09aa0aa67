package com.selvinia.framework.communication.share;

/**
 * Handed back to the caller when a request is sent before the client is connected to a server.
 */
public class NotConnectedException extends Exception {

	public NotConnectedException() {
		super("Not connected to the server.");
	}
}
