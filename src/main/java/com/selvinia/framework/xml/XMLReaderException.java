package com.selvinia.framework.xml;

/**
 * Checked exception for XML read failures; it wraps the parser or I/O error.
 */
public class XMLReaderException extends Exception {

	public XMLReaderException(Throwable cause) {
		super(cause);
	}
}
