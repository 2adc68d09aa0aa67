/*
 * Checked exception thrown when an XML document can't be written, carrying a message, a cause or
 * both.
 */
package com.selvinia.framework.xml;

public class XMLWriteException extends Exception {

	public XMLWriteException() {
		super("Failed to write xml document.");
	}
	
	public XMLWriteException(String message) {
		super(message);
	}
	
	public XMLWriteException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public XMLWriteException(Throwable cause) {
		super(cause);
	}
}
