/*
 * Builds the SQL Server search that returns full Users rows for users who own at least one
 * terminal matching the MAC address, name and description set on a sample Terminal. A blank MAC
 * address adds no condition. A blank name or description becomes a match-anything condition that
 * also accepts NULL. One shared instance is created on the first request.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.DataManager;
import com.selvinia.mobius.manager.database.TerminalDBManager;
import com.selvinia.mobius.userterminal.Terminal;

public class MSSQLTerminalDBManager extends TerminalDBManager {

	private static MSSQLTerminalDBManager terminalDBManager = null;

	private MSSQLTerminalDBManager() {
	}

	public static TerminalDBManager getTerminalDBManager() {
		if(terminalDBManager == null) {
			terminalDBManager = new MSSQLTerminalDBManager();
		}
		return terminalDBManager;
	}

	@Override
	protected String getSearchQuery(final Terminal terminal) {
		final StringBuffer sb = new StringBuffer();
		
		sb.append("Select * from Users Where ");
		sb.append("User_ID in ");
		sb.append("( Select distinct Users.User_ID from Users , Terminal");
		sb.append(" where User_ID = Terminal_UserID");

		if(terminal.getMACAddress() != null && terminal.getMACAddress().trim().length() != 0) {
			// The MAC value is used as a LIKE pattern as given, with only its quotes doubled, so
			// any wildcard characters in it still take effect.
			sb.append(" AND Terminal_MACAddress Like '"+terminal.getMACAddress().replace("'", "''")+"'");
		}

		if(terminal.getTerminalName() != null && terminal.getTerminalName().trim().length() != 0) {
			sb.append(" AND Terminal_Name Like '%");
			// A name of just "%" adds nothing and leaves '%%', which matches any non-null name;
			// any other name is escaped and wrapped in % for a contains match.
			if(!terminal.getTerminalName().trim().equals("%")){	
				sb.append(DataManager.escapeSpecialsForLike(terminal.getTerminalName()));
			}
			sb.append("%'");
		} else {

			// Without a name filter, rows whose name is NULL are also kept, because LIKE '%' alone
			// does not match NULL.
			sb.append(" AND (");

			sb.append("Terminal_Name");
			sb.append(" Like '%'");

			sb.append(" OR ");

			sb.append("Terminal_Name");
			sb.append(" is NULL )");
		}
		
		if(terminal.getTerminalDescription() != null && terminal.getTerminalDescription().trim().length() != 0) {
			// The description is escaped and wrapped in % so it matches as a substring; a blank
			// description falls through to the match-anything-or-NULL branch.
			sb.append(" AND Terminal_Description Like '%"+DataManager.escapeSpecialsForLike(terminal.getTerminalDescription())+"%'");
		} else {

			sb.append(" AND (");

			sb.append("Terminal_Description");
			sb.append(" Like '%'");

			sb.append(" OR ");

			sb.append("Terminal_Description");
			sb.append(" is NULL )");
		}
		
		// Closes the subquery opened after "User_ID in".
		sb.append(")");
		
		return sb.toString();
	}
	
	

}
