/*
 * Supplies one PostgreSQL UnRegisteredTerminalDBManager and builds its overlay UPDATE. That
 * statement assigns a user ID to the CurrentTCHD row matching a MAC address and sets one position
 * of the row's TerminalStatus to '0'.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.UnRegisteredTerminalDBManager;

public class PostgreSQLUnRegisteredTerminalDBManager extends
		UnRegisteredTerminalDBManager {

	private static PostgreSQLUnRegisteredTerminalDBManager unRegisteredTerminalDBManager = null;

	private PostgreSQLUnRegisteredTerminalDBManager() {
		super();
	}

	public static UnRegisteredTerminalDBManager getUnRegisteredTerminalDBManager() {

		// The first call relies on the constructor alone. Every later call runs
		// readDefaultUserName on the existing instance before returning it.
		if (unRegisteredTerminalDBManager == null) {
			unRegisteredTerminalDBManager = new PostgreSQLUnRegisteredTerminalDBManager();
		} else {
			unRegisteredTerminalDBManager.readDefaultUserName();
		}

		return unRegisteredTerminalDBManager;
	}
	
	
	
	protected String getOverlayQuery(String macAddress, int userID) {
		
		/*
		 * UPDATE <CurrentTCHD> 
		 * SET <User_ID> = <userID>, 
		 *     <TerminalStatus> = OVERLAY(<TerminalStatus> PLACING '0' FROM 12 FOR 1 ) 
		 *     WHERE <MACAddress> = <macAddress>
		 */
		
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
		
		// OVERLAY counts characters from 1, so a status of 111111111111111 has only its twelfth
		// character replaced, giving 111111111110111.
		queryBuffer.append("OVERLAY( ");
		queryBuffer.append("TerminalStatus");
		queryBuffer.append(" PLACING '0' FROM 12 FOR 1 ) ");
		
		queryBuffer.append(" WHERE ");
		queryBuffer.append("MACAddress");
		queryBuffer.append(" = ");
		// The MAC address is escaped by quoteLiteral, so a quote inside it stays part of the
		// literal.
		queryBuffer.append(quoteLiteral(macAddress));
		
		return queryBuffer.toString();
	}

	private static String quoteLiteral(String value) {
		return "E'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
	
	
}
