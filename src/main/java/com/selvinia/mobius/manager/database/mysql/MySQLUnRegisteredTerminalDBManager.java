/*
 * Serves one shared UnRegisteredTerminalDBManager and supplies the MySQL text of its overlay
 * update, which assigns a terminal's current CurrentTCHD row to another user and zeroes one status
 * character.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.UnRegisteredTerminalDBManager;

public class MySQLUnRegisteredTerminalDBManager extends
		UnRegisteredTerminalDBManager {
	private static MySQLUnRegisteredTerminalDBManager unRegisteredTerminalDBManager = null;

	private MySQLUnRegisteredTerminalDBManager() {
		super();
	}

	/**
	 * The first call only constructs the instance; each later call runs readDefaultUserName on the
	 * existing instance before returning it.
	 */
	public static UnRegisteredTerminalDBManager getUnRegisteredTerminalDBManager() {
		if (unRegisteredTerminalDBManager == null) {
			unRegisteredTerminalDBManager = new MySQLUnRegisteredTerminalDBManager();
		} else {
			unRegisteredTerminalDBManager.readDefaultUserName();
		}
		return unRegisteredTerminalDBManager;
	}

	/**
	 * Matches rows by exact MACAddress whose ConnectionStatus is not 'released'. TerminalStatus
	 * keeps characters 1 to 11 and 13 onward, with 0 placed at position 12, so "ABCDEFGHIJKLMN"
	 * becomes "ABCDEFGHIJK0MN".
	 */
	@Override
	protected String getOverlayQuery(String macAddress, int userID) {
		StringBuffer queryBuffer = new StringBuffer();
		queryBuffer.append(" UPDATE ");
		queryBuffer.append("CurrentTCHD");
		queryBuffer.append(" SET ");
		queryBuffer.append("User_ID");
		queryBuffer.append(" = ");
		queryBuffer.append(userID);
		queryBuffer.append(" , ");
		queryBuffer.append("TerminalStatus");
		queryBuffer.append(" = ");
		queryBuffer.append("CONCAT");
		queryBuffer.append("(SUBSTRING(");
		queryBuffer.append("TerminalStatus");
		queryBuffer.append(" , 1, 11 ) , 0 , SUBSTRING(");
		queryBuffer.append("TerminalStatus");
		queryBuffer.append(" , 13)) ");
		queryBuffer.append(" WHERE ");
		queryBuffer.append("MACAddress");
		queryBuffer.append(" = '");
		queryBuffer.append(escapeLiteral(macAddress));
		queryBuffer.append("' AND ");
		queryBuffer.append("ConnectionStatus");
		queryBuffer.append(" <> '");
		queryBuffer.append("released");
		queryBuffer.append("' ");
		return queryBuffer.toString();
	}

	/**
	 * Doubles backslashes and single quotes so the value stays inside its quoted literal, e.g.
	 * a'b\c becomes a''b\\c; a null value is returned as null, and the buffer appends it as the
	 * text null.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
