package com.selvinia.mobius.csvimport;

import java.io.Serializable;

/**
 * One row of an imported CSV file: the object it describes (a User, Terminal, Sensor, ...) and its
 * flag: 'I' keep as it is, 'M' modify, 'D' delete, any other add. When the import of the row fails,
 * CSVImportDBManager sets an error code and message here and throws a DBAccessException whose
 * source is this row.
 */
public class CSVDataObject implements Serializable {
	private char flag;
	private Object value;
	/** 0 until the import of the row fails. */
	private int error;
	private String errorMessage;

	/**
	 * @param flag 'I', 'M', 'D' or another for add
	 * @param value the object the row describes
	 */
	public CSVDataObject(char flag, Object value) {
		this.flag = flag;
		this.value = value;
	}

	/**
	 * @return the flag of the row
	 */
	public char getFlag() {
		return flag;
	}

	/**
	 * @return the object the row describes
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return error code, 0 when none
	 */
	public int getError() {
		return error;
	}

	/**
	 * @param error error code
	 */
	public void setError(int error) {
		this.error = error;
	}

	/**
	 * @return error message, or null
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param errorMessage error message
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
