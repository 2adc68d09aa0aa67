/*
 * Supplies the SQL Server update that assigns a user to the CurrentTCHD rows of one MAC address
 * that are not released, and sets one character of their TerminalStatus to '0'. The shared
 * instance is created on the first getter call; each later call makes it re-read its default user
 * name before returning it.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.UnRegisteredTerminalDBManager;

public class MSSQLUnRegisteredTerminalDBManager extends
		UnRegisteredTerminalDBManager {

	private static MSSQLUnRegisteredTerminalDBManager unRegisteredTerminalDBManager = null;
	 
	private MSSQLUnRegisteredTerminalDBManager() {
	}
	
	public static UnRegisteredTerminalDBManager getUnRegisteredTerminalDBManager() {
		if(unRegisteredTerminalDBManager == null ) {
			unRegisteredTerminalDBManager = new MSSQLUnRegisteredTerminalDBManager();
		} else {
			// The first call does not re-read; only repeat calls refresh the default user name.
			unRegisteredTerminalDBManager.readDefaultUserName();
		}
		return unRegisteredTerminalDBManager;
	}

	@Override
	protected String getOverlayQuery(String macAddress, int userId) {
		final StringBuffer queryBuffer = new StringBuffer();
		queryBuffer.append(" UPDATE ");
		queryBuffer.append("CurrentTCHD");
		queryBuffer.append(" SET ");
		queryBuffer.append("User_ID");
		queryBuffer.append(" = ");
		queryBuffer.append(userId);
		queryBuffer.append(" , ");
		
		queryBuffer.append("TerminalStatus");
		queryBuffer.append(" = ");
		queryBuffer.append("STUFF(");
		queryBuffer.append("TerminalStatus");
		// STUFF replaces the single character at position 12 of TerminalStatus with '0', so a
		// 12-character status ending in 1 ends in 0 afterwards.
		queryBuffer.append(", 12, 1, '0' )");
		
		queryBuffer.append(" WHERE ");
		queryBuffer.append("MACAddress");
		queryBuffer.append(" = ");
		// Quotes are doubled inside the MAC literal, and a null MAC address becomes the text null.
		queryBuffer.append("'"+String.valueOf(macAddress).replace("'", "''")+"'");
		
		queryBuffer.append(" AND ");
		queryBuffer.append("ConnectionStatus");
		// Rows whose ConnectionStatus is released are left unchanged.
		queryBuffer.append(" <> '");
		queryBuffer.append("released");
		queryBuffer.append("' ");
		
		return queryBuffer.toString();	
	}
}
