/*
 * Checked exception that DBConnectionPool.getConnection throws when waiting for a free connection
 * times out or is interrupted.
 */
package com.selvinia.db.pool;

public class DBConnectionNotPooledException extends Exception {
	/**
	 * Gives a fixed timeout message for callers that supply none.
	 */
	public DBConnectionNotPooledException() {
		super("Pool time out, could not create connection");
	}
	public DBConnectionNotPooledException(String message) {
		super(message);
	}
	public DBConnectionNotPooledException(String message , Throwable cause) {
		super(message, cause);
	}
	public DBConnectionNotPooledException(Throwable cause) {
		super(cause);
	}
}
