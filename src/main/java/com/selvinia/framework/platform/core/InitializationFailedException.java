package com.selvinia.framework.platform.core;

/**
 * Thrown when a server cannot finish its start-up.
 */
public class InitializationFailedException extends Exception {

	public InitializationFailedException(String message) {
		super(message);
	}

	public InitializationFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
