package com.selvinia.framework.communication.share;

/**
 * Sent to the listening clients when the server goes down.
 */
public class ServerDownException extends Exception {

	public ServerDownException(String message) {
		super(message);
	}
}
