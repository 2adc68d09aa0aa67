package com.selvinia.framework.exception;

/**
 * Handed back to the client when a request code or value is not supported.
 */
public class UnSupportedRequest extends Exception {

	public UnSupportedRequest(String message) {
		super(message);
	}
}
