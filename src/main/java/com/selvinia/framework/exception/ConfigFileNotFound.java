package com.selvinia.framework.exception;

/**
 * Thrown when a configuration file cannot be found or read.
 */
public class ConfigFileNotFound extends Exception {

	public ConfigFileNotFound(String message) {
		super(message);
	}
}
