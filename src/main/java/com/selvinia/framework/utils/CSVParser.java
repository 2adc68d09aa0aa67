package com.selvinia.framework.utils;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Splits and quotes CSV lines. A field may be quoted with '"', and a '"' inside a quoted field is
 * written twice.
 */
public class CSVParser {

	/**
	 * Splits one line into its fields. Empty fields, trailing ones included, come back as "", so
	 * "a,,b," gives four fields.
	 * @throws InvalidParameterException when a quoted field is not closed, is followed by anything
	 * but a comma, or a '"' stands inside an unquoted field
	 */
	public static String[] parse(String line) {
		ArrayList fields = new ArrayList();
		StringBuffer field = new StringBuffer();
		int i = 0;
		while (true) {
			if (i < line.length() && line.charAt(i) == '"') {
				i++;
				while (true) {
					if (i >= line.length()) {
						throw new InvalidParameterException("Quoted field is not closed: " + line);
					}
					char c = line.charAt(i++);
					if (c == '"') {
						if (i < line.length() && line.charAt(i) == '"') {
							i++;
						} else {
							break;
						}
					}
					field.append(c);
				}
				if (i < line.length() && line.charAt(i) != ',') {
					throw new InvalidParameterException("Text after a quoted field at " + i + ": " + line);
				}
			} else {
				while (i < line.length() && line.charAt(i) != ',') {
					if (line.charAt(i) == '"') {
						throw new InvalidParameterException("Quote inside an unquoted field at " + i + ": " + line);
					}
					field.append(line.charAt(i++));
				}
			}
			fields.add(field.toString());
			field.setLength(0);
			if (i >= line.length()) {
				break;
			}
			i++; // skips the comma
		}
		return (String[]) fields.toArray(new String[fields.size()]);
	}

	/**
	 * Makes one field of a value: null gives "", and a value holding a comma, a quote, CR or LF is
	 * quoted with its quotes doubled.
	 */
	public static String convert(String value) {
		if (value == null) {
			return "";
		}
		if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\r') < 0 && value.indexOf('\n') < 0) {
			return value;
		}
		return "\"" + value.replaceAll("\"", "\"\"") + "\"";
	}
}
