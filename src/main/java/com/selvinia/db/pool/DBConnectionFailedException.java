package com.selvinia.db.pool;

/**
 * Thrown when the pool cannot set up or hand out a working database connection.
 */
public class DBConnectionFailedException extends Exception {
	public DBConnectionFailedException(String message) {
		super(message);
	}
	public DBConnectionFailedException(String message , Throwable cause) {
		super(message, cause);
	}
}
