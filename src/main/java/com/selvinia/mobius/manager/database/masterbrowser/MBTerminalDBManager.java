/*
 * Builds SQL text over the Terminal table, runs it on a pooled DBConnection and returns either a
 * row count or a UserTerminalList of terminals and their users. Each public method assembles its
 * query first, then takes a connection from DBConnectionPoolManager, runs select and closes the
 * connection in a finally block. Pool failures and SQLException are rethrown as DBAccessException.
 * The location filter uses the type of the first NGOLocation to pick one column and puts the IDs
 * of all elements into an IN list. The list methods run a second query per terminal on the same
 * connection, merging extra addresses from TerminalAddress into one comma-separated IP string.
 */
package com.selvinia.mobius.manager.database.masterbrowser;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.location.GLocation;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.location.NLocation;
import com.selvinia.mobius.location.Organization;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.manager.database.DBManagerConstants;
import com.selvinia.mobius.manager.database.DataManager;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.TerminalList;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.userterminal.UserList;
import com.selvinia.mobius.userterminal.UserTerminalList;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Declared abstract, so it is only used through subclasses; getSQLToGetUserTerminal is protected
 * and non-final, so a subclass can replace the query that getUserTerminalData runs.
 */
public abstract class MBTerminalDBManager implements DBManagerConstants {

	/** Doubles single quotes so the value can be placed inside an SQL string literal. */
	private static String escapeQuotes(String value) {
		// Example: O'Neil becomes O''Neil. A null input stays null, and StringBuffer.append then
		// writes it as the four letters null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Counts terminals, restricted to the given locations when a usable location array is passed;
	 * with a null or empty array, or a first ID of zero or less, every row of Terminal is counted.
	 */
	public int getTerminalDataListCount(NGOLocation[] location)
			throws DBAccessException {
		DBConnection dbConnection = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("Select count(*) from ");
			sb.append("Terminal");
			// The filter is applied only when the first element has a positive ID, and that
			// element's class alone chooses the column for every ID. Example: GLocations 3 and 7
			// give " Where Terminal.glocation_id IN (3,7 )".
			if (location != null && location.length > 0
					&& location[0].getID() > 0) {
				NGOLocation tmpLocal = location[0];
				sb.append(" Where ");
				sb.append("Terminal");
				sb.append(".");
				if (tmpLocal instanceof GLocation) {
					sb.append("glocation_id");
				} else if (tmpLocal instanceof NLocation) {
					sb.append("nlocation_id");
				} else if (tmpLocal instanceof Organization) {
					sb.append("organization_id");
				}
				sb.append(" IN (");
				for (int i = 0; i < location.length; i++) {
					if (i != 0)
						sb.append(",");
					sb.append(location[i].getID());
				}
				sb.append(" )");
			}
			String sql = sb.toString();
			Logger.MANAGER.fine("Counting Terminal list Terminal sql " + sql);
			try {
				// The connection is taken only after the SQL text is complete, so nothing needs
				// closing if query building throws.
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
			// Stays -1 when select returns no rows; otherwise the first column of the last row is
			// parsed, which for a count query is its single result.
			int total = -1;
			OrderedMap[] maps = dbConnection.select(sql);
			for (int i = 0; i < maps.length; i++) {
				OrderedMap rs = maps[i];
				total = Integer.parseInt(rs.get(0));
			}
			return total;
		} catch (SQLException exp) {
			Logger.TERMINAL.warning("get Count of Terminal Data ERROR="
					+ exp.getMessage());
			throw new DBAccessException(exp);
		} finally {
			// Runs on success and on every exception path, so the pooled connection is closed
			// exactly once per call when it was obtained.
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	/**
	 * Left joins Users and View_User_AuthInfo on Terminal_UserID, so a terminal without a user
	 * still yields a row whose user columns are empty. Rows come back ordered by MAC address,
	 * which is what the lastMacAddress paging relies on.
	 */
	protected String getSQLToGetUserTerminal(NGOLocation[] location,
			String lastMacAddress, int limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("Users");
		sb.append(".*, ");
		sb.append("Terminal");
		sb.append(".*, ");
		sb.append("View_User_AuthInfo");
		sb.append(".*");
		
		sb.append(" FROM ");
		sb.append("Terminal");
		sb.append(" LEFT JOIN ");
		sb.append("Users");
		sb.append(" ON ");
		sb.append("Terminal_UserID");
		sb.append(" = ");
		sb.append("Users");
		sb.append(".");
		sb.append("User_ID");
		sb.append(" LEFT JOIN ");
		sb.append("View_User_AuthInfo");
		sb.append(" ON ");
		sb.append("Terminal_UserID");
		sb.append(" = ");
		sb.append("View_User_AuthInfo");
		sb.append(".");
		sb.append("User_ID_View");
		// Paging condition: only MAC addresses that sort strictly after the last one of the
		// previous page are returned; null means the first page.
		if (lastMacAddress != null) {
			sb.append(" WHERE ");
			sb.append("Terminal_MACAddress");
			sb.append(" > '");
			sb.append(escapeQuotes(lastMacAddress));
			sb.append("'");
		}

		if (location != null && location.length > 0
				&& location[0].getID() > 0) {
			NGOLocation tmpLocal = location[0];
			// WHERE or AND depends on whether the paging condition already opened a WHERE.
			// Example: lastMacAddress 00:11 and Organization 5 give "WHERE Terminal_MACAddress >
			// '00:11' AND Terminal.organization_id IN (5 )".
			if (lastMacAddress == null)
				sb.append(" WHERE ");
			else
				sb.append(" AND ");
			sb.append("Terminal");
			sb.append(".");
			if (tmpLocal instanceof GLocation) {
				sb.append("glocation_id");
			} else if (tmpLocal instanceof NLocation) {
				sb.append("nlocation_id");
			} else if (tmpLocal instanceof Organization) {
				sb.append("organization_id");
			}
			sb.append(" IN (");
			for (int i = 0; i < location.length; i++) {
				if (i != 0)
					sb.append(",");
				sb.append(location[i].getID());
			}
			sb.append(" )");
		}
		sb.append(" ORDER BY ");
		sb.append("Terminal_MACAddress");
		return sb.toString();
	}

	/**
	 * Converts each row of the joined query into a Terminal, and, when the row carries a user,
	 * into a User. Only SQLException is caught, so a NumberFormatException from the numeric parses
	 * below leaves the method unwrapped.
	 */
	public UserTerminalList getUserTerminalData(NGOLocation[] location,
			String lastMacAddress, int limit) throws DBAccessException {
		DBConnection dbConnection = null;

		TerminalList terminalList = new TerminalList();
		UserList userList = new UserList();

		String sql = getSQLToGetUserTerminal(location, lastMacAddress, limit);

		try {
			Logger.MANAGER.fine("Getting Wanted Terminal list User sql " + sql);
			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
			OrderedMap[] maps = dbConnection.select(sql);
			for (int i = 0; i < maps.length; i++) {
				OrderedMap rs = maps[i];
				Terminal terminal = new Terminal();
				// Long.parseLong throws NumberFormatException on null or non-numeric text, so
				// these columns must hold numbers for every row.
				terminal.setUserID(Long.parseLong(rs.get("Terminal_UserID")));
				terminal.setTerminalName(rs.get("Terminal_Name"));
				terminal.setIpAddress(rs.get("terminal_ipaddress"));
				// Any value other than Static in any letter case, including null, is stored as
				// Dynamic.
				if ("Static".equalsIgnoreCase(rs.get("Address_Allocation"))) {
					terminal.setTerminalAllocation("Static");
				} else {
					terminal.setTerminalAllocation("Dynamic");
				}
				terminal.setMACAddress(rs.get("Terminal_MACAddress"));
				terminal.setTerminalDescription(rs.get("Terminal_Description"));
				terminal.setAddressType(Integer.parseInt(rs.get("addresstype")));
				terminal.setTerminalKey(rs.get("terminal_key"));

				terminal.setGLocationID(Long.parseLong(rs.get("glocation_id")));
				terminal.setNLocationID(Long.parseLong(rs.get("nlocation_id")));
				terminal.setOrganizationID(Long.parseLong(rs.get("organization_id")));
				terminal.setEntryDate(rs.get("Terminal_AddDate"));
				terminal.setModifyDate(rs.get("Terminal_ModifyDate"));
				// Per-row lookup of extra addresses for this terminal, run on the connection
				// already held. No wildcard is appended after the MAC.
				StringBuffer sb = new StringBuffer();
				sb.append("SELECT ");
				sb.append("IPAddress");
				sb.append(" FROM ");
				sb.append("TerminalAddress");
				sb.append(" WHERE ");
				sb.append("MACAddress");
				sb.append(" LIKE '");
				sb.append(escapeQuotes(terminal.getMACAddress()));
				sb.append("' ORDER BY ");
				sb.append("IPAddress");
				OrderedMap[] map = dbConnection.select(sb.toString());
				if (map != null || map.length > 0) {
					StringBuffer ip = new StringBuffer();
					if (terminal.getIpAddress() != null
							&& terminal.getIpAddress().trim().length() > 0) {
						ip.append(terminal.getIpAddress());
					}
					for (int j = 0; j < map.length; j++) {
						if (ip.toString().trim().length() > 0) {
							ip.append(",");
						}
						ip.append(map[j].get("IPAddress"));
					}
					terminal.setIpAddress(ip.toString());
				}
				terminalList.add(terminal);

				// The terminal has already been added, so terminals with no user are kept; only
				// the user part is skipped when the left join found no User_ID.
				if (rs.get("User_ID") == null
						|| rs.get("User_ID").trim().length() == 0)
					continue;
				User user = new User();
				user.setUserID(Long.parseLong(rs.get("User_ID")));
				user.setName(rs.get("User_Name"));
				user.setIdentification(rs.get("Identification"));
				user.setAddress(rs.get("User_Address"));
				user.setInfo(rs.get("User_Info"));
				user.setKana(rs.get("User_Kana"));
				user.setMailAddress(rs.get("User_Email"));
				user.setOrganization(rs.get("User_Organization"));
				try {
					user.setOrganizationID(Long.parseLong(rs.get("organization_id")));
				} catch (NumberFormatException e) {
					// organization id left unset when not numeric
				}

				user.setTelNumber(rs.get("User_Phone"));
				user.setPassword(rs.get("User_Password"));
				user.setAccount(rs.get("Account"));
				user.setCurrent_vlanID(rs.get("VLAN_ID"));
				try {
					// Quarantine is enabled only for a count above zero; a missing or non-numeric
					// count disables it.
					int setCount = Integer.parseInt(rs.get("Quarantine_Setting_Count"));
					if (setCount > 0)
						user.setEnableQuarantine(true);
					else
						user.setEnableQuarantine(false);
				} catch (NumberFormatException e) {
					user.setEnableQuarantine(false);
				}
				// Several terminals can point at the same user, so a user is added only when
				// UserList.contains does not already report it.
				if (!userList.contains(user)) {
					userList.add(user);
				}
			}

			return new UserTerminalList(userList, terminalList, 0);
		} catch (SQLException exp) {
			Logger.EXCEPTION.log(Level.WARNING, "get Terminal Data", exp);
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	/**
	 * Counts terminals matching the search fields of the given Terminal. This query does not join
	 * TerminalAddress, so an IP filter only looks at the terminal_ipaddress column. The name and
	 * description must not be null, since trim is called on them directly.
	 */
	public int getTerminalSearchCount(NGOLocation[] location,
			Terminal terminal) throws DBAccessException {
		DBConnection dbConnection = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT COUNT(");
			sb.append("Terminal_MACAddress");
			sb.append(") FROM ");
			sb.append("Terminal");
			sb.append(" WHERE ");
			// The WHERE is always present, and the MAC condition always follows, so the location
			// clause can end with AND.
			if (location != null && location.length > 0
					&& location[0].getID() > 0) {
				NGOLocation tmpLocal = location[0];
				if (tmpLocal instanceof GLocation) {
					sb.append("glocation_id");
				} else if (tmpLocal instanceof NLocation) {
					sb.append("nlocation_id");
				} else if (tmpLocal instanceof Organization) {
					sb.append("organization_id");
				}
				sb.append(" IN (");
				for (int i = 0; i < location.length; i++) {
					if (i != 0)
						sb.append(",");
					sb.append(location[i].getID());
				}
				sb.append(" ) ");
				sb.append(" AND ");
			}
			// A null MAC gets a condition true for every row, including NULL MACs, so the AND
			// chain stays well formed. Otherwise it is a prefix match: 00:1A gives
			// "Terminal_MACAddress like '00:1A%'".
			if (terminal.getMACAddress() == null) {
				sb.append(" ( ");
				sb.append("Terminal_MACAddress");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("Terminal_MACAddress");
				sb.append(" is NULL ");
				sb.append(" ) ");
			} else {
				sb.append("Terminal_MACAddress");
				sb.append(" like '");
				sb.append(escapeQuotes(terminal.getMACAddress()));
				sb.append("%'");
			}
			// A blank name gets the same match-all condition; a non-blank one is a prefix match
			// escaped by DataManager.escapeSpecialsForLike, while MAC and IP values only get quote
			// doubling.
			if (terminal.getTerminalName().trim().length() == 0) {
				sb.append(" AND  ( ");
				sb.append("Terminal_Name");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("Terminal_Name");
				sb.append(" is NULL ");
				sb.append(" ) ");
			} else {
				sb.append(" AND ");
				sb.append("Terminal_Name");
				sb.append(" like '");
				sb.append(DataManager.escapeSpecialsForLike(terminal
						.getTerminalName()));
				sb.append("%'");

			}
			if (terminal.getTerminalDescription().trim().length() == 0) {
				sb.append(" AND  ( ");
				sb.append("Terminal_Description");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("Terminal_Description");
				sb.append(" is NULL ");
				sb.append(" ) ");
			} else {
				sb.append(" AND ");
				sb.append("Terminal_Description");
				sb.append(" like '");
				sb.append(DataManager.escapeSpecialsForLike(terminal
						.getTerminalDescription()));
				sb.append("%'");
			}
			// No % is appended to the IP, so any wildcard must come from the caller's value.
			if (terminal.getIpAddress() != null) {
				sb.append(" AND ");
				sb.append("terminal_ipaddress");

				sb.append(" LIKE '");
				sb.append(escapeQuotes(terminal.getIpAddress()) + "'");
			}
			String sql = sb.toString();
			Logger.MANAGER.fine("Count of Terminal Search " + sql);
			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
			// Same rule as the other count: -1 when no row comes back, else the parsed first
			// column.
			int total = -1;
			OrderedMap[] maps = dbConnection.select(sql);
			for (int i = 0; i < maps.length; i++) {
				OrderedMap rs = maps[i];
				total = Integer.parseInt(rs.get(0));
			}
			return total;
		} catch (SQLException exp) {
			Logger.EXCEPTION.log(Level.WARNING,"get Count of Terminal Search Data", exp);
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	/**
	 * Returns terminals matching the search fields, paged by lastMacAddress. TerminalAddress is
	 * joined so an IP can match a secondary address, and DISTINCT collapses the repeated rows that
	 * join creates, since only Terminal and Users columns are selected.
	 */
	public UserTerminalList getTerminalSearchList(NGOLocation[] location,
			Terminal terminal, String lastMacAddress, int limt)
			throws DBAccessException {
		UserList userList = new UserList();
		TerminalList terminalList = new TerminalList();
		DBConnection dbConnection = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT DISTINCT ");
		sb.append("Terminal");
		sb.append(".*, ");
		sb.append("Users");
		sb.append(".*");
		sb.append(" ");
		sb.append("FROM ");
		sb.append("Terminal");
		sb.append(" LEFT JOIN ");
		sb.append("Users");
		sb.append(" ON ");
		sb.append("Terminal_UserID");
		sb.append(" = ");
		sb.append("Users");
		sb.append(".");
		sb.append("User_ID");
		sb.append(" LEFT JOIN ");
		sb.append("TerminalAddress");
		sb.append(" ON ");
		sb.append("Terminal");
		sb.append(".");
		sb.append("Terminal_MACAddress");
		sb.append(" = ");
		sb.append("TerminalAddress");
		sb.append(".");
		sb.append("MACAddress");
		// The paging condition ends with AND, so the code below must not open another WHERE when
		// lastMacAddress is set.
		if (lastMacAddress != null) {
			sb.append(" WHERE ");
			sb.append("Terminal_MACAddress");
			sb.append(" > '");
			sb.append(escapeQuotes(lastMacAddress));
			sb.append("' AND ");
		}
		if (location != null && location.length > 0
				&& location[0].getID() > 0) {
			NGOLocation tmpLocal = location[0];
			// the paging condition above already ends with " AND "
			if (lastMacAddress == null)
				sb.append(" WHERE ");
			sb.append("Terminal");
			sb.append(".");
			if (tmpLocal instanceof GLocation) {
				sb.append("glocation_id");
			} else if (tmpLocal instanceof NLocation) {
				sb.append("nlocation_id");
			} else if (tmpLocal instanceof Organization) {
				sb.append("organization_id");
			}
			sb.append(" IN (");
			for (int i = 0; i < location.length; i++) {
				if (i != 0)
					sb.append(",");
				sb.append(location[i].getID());
			}
			sb.append(" )");
			sb.append(" AND ");
		} else {
			// Without a location filter, WHERE is still needed when no paging condition opened
			// one, because the MAC condition always follows.
			if (lastMacAddress == null)
				sb.append(" WHERE ");
		}
		// This MAC condition is always written, giving the trailing AND from the paging or
		// location clause a right-hand side.
		if (terminal.getMACAddress() == null) {
			sb.append(" ( ");
			sb.append("Terminal_MACAddress");
			sb.append(" Like '%'");
			sb.append(" OR ");
			sb.append("Terminal_MACAddress");
			sb.append(" is NULL ");
			sb.append(" ) ");
		} else {
			sb.append("Terminal_MACAddress");
			sb.append(" like '");
			sb.append(escapeQuotes(terminal.getMACAddress()));
			sb.append("%'");
		}
		// Unlike the count query, a blank name or description adds no condition at all here rather
		// than a match-all one.
		if (terminal.getTerminalName().trim().length() > 0) {
			sb.append(" AND ");
			sb.append("Terminal_Name");
			sb.append(" like '");
			sb.append(DataManager.escapeSpecialsForLike(terminal
					.getTerminalName()));
			sb.append("%'");
		}
		if (terminal.getTerminalDescription().trim().length() > 0) {
			sb.append(" AND ");
			sb.append("Terminal_Description");
			sb.append(" like '");
			sb.append(DataManager.escapeSpecialsForLike(terminal
					.getTerminalDescription()));
			sb.append("%'");
		}
		// The IP matches either the terminal's own column or any of its TerminalAddress rows.
		if (terminal.getIpAddress() != null) {
			sb.append(" AND (");
			sb.append("terminal_ipaddress");
			sb.append(" LIKE '");
			sb.append(escapeQuotes(terminal.getIpAddress()) + "' OR ");
			sb.append("TerminalAddress.IPAddress");
			sb.append(" LIKE '");
			sb.append(escapeQuotes(terminal.getIpAddress()) + "')");
		}
		String sql = sb.toString();
		try {
			Logger.MANAGER.fine("Getting Terminal Search list sql " + sql);
			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
			OrderedMap[] maps = dbConnection.select(sql);
			for (int i = 0; i < maps.length; i++) {
				OrderedMap rs = maps[i];
				Terminal ter = new Terminal();
				ter.setUserID(Long.parseLong(rs.get("Terminal_UserID")));
				ter.setTerminalName(rs.get("Terminal_Name"));
				ter.setIpAddress(rs.get("terminal_ipaddress"));
				if ("Static".equalsIgnoreCase(rs.get("Address_Allocation"))) {
					ter.setTerminalAllocation("Static");
				} else {
					ter.setTerminalAllocation("Dynamic");
				}
				ter.setMACAddress(rs.get("Terminal_MACAddress"));
				ter.setTerminalDescription(rs.get("Terminal_Description"));
				ter.setAddressType(Integer.parseInt(rs.get("addresstype")));
				ter.setTerminalKey(rs.get("terminal_key"));

				ter.setGLocationID(Long.parseLong(rs.get("glocation_id")));
				ter.setNLocationID(Long.parseLong(rs.get("nlocation_id")));
				ter.setOrganizationID(Long.parseLong(rs.get("organization_id")));
				ter.setEntryDate(rs.get("Terminal_AddDate"));
				ter.setModifyDate(rs.get("Terminal_ModifyDate"));

				// The buffer is reused for the per-row address query; the main SQL was already
				// copied into sql, so it is not affected.
				sb = new StringBuffer();
				sb.append("SELECT ");
				sb.append("IPAddress");
				sb.append(" FROM ");
				sb.append("TerminalAddress");
				sb.append(" WHERE ");
				sb.append("MACAddress");
				sb.append(" LIKE '");
				sb.append(escapeQuotes(ter.getMACAddress()));
				sb.append("'");
				OrderedMap[] map = dbConnection.select(sb.toString());
				if (map != null || map.length > 0) {
					StringBuffer ip = new StringBuffer();
					if (ter.getIpAddress() != null
							&& ter.getIpAddress().trim().length() > 0) {
						ip.append(ter.getIpAddress());
					}
					for (int j = 0; j < map.length; j++) {
						if (ip.toString().trim().length() > 0) {
							ip.append(",");
						}
						ip.append(map[j].get("IPAddress"));
					}
					ter.setIpAddress(ip.toString());
				}
				terminalList.add(ter);
				if (rs.get("User_ID") == null
						|| rs.get("User_ID").trim().length() == 0)
					continue;
				// Search results fill in only the user's ID, name and identification.
				User user = new User();
				user.setUserID(Long.parseLong(rs.get("User_ID")));
				user.setName(rs.get("User_Name"));
				user.setIdentification(rs.get("Identification"));
				if (!userList.contains(user)) {
					userList.add(user);
				}
			}

			return new UserTerminalList(userList, terminalList, 0);
		} catch (SQLException exp) {
			Logger.EXCEPTION.log(Level.WARNING,"get Terminal Search Data", exp);
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

}
