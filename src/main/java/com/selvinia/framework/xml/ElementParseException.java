/*
 * Checked exception for failures while parsing an XML element, carrying a message, a cause or
 * both.
 */
package com.selvinia.framework.xml;

public class ElementParseException extends Exception {

	public ElementParseException() {
		super("Failed to parse xml element.");
	}
	
	public ElementParseException(String message) {
		super(message);
	}
	
	public ElementParseException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public ElementParseException(Throwable cause) {
		super(cause);
	}
}
