/*
 * Checked exception that offers the four usual Exception constructors and adds no state or
 * behavior.
 */
package com.selvinia.mobius.manager.database;

public class NoExistTargetException extends Exception {

	public NoExistTargetException() {
		super();
	}

	public NoExistTargetException(String message) {
		super(message);
	}

	public NoExistTargetException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoExistTargetException(Throwable cause) {
		super(cause);
	}
}
