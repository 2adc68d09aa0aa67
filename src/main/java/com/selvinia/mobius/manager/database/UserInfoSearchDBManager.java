/*
 * Lists users matched by a terminal MAC address or by an IP address in the current-connections
 * table. Each public method takes a pooled connection and runs a query built by its private
 * helper, which joins Users to Terminal or to CurrentTCHD. It maps each row into a User, copies
 * the list into an array and closes the connection in finally. Pool and SQL exceptions are not
 * caught here; they reach the caller as declared.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.userterminal.User;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This is the class, Responsible for listing the users for the network
 * address given for search.
 */
public abstract class UserInfoSearchDBManager implements DBManagerConstants {
	/**
	 * Returns an empty array when nothing matches. A user linked to several terminals with that
	 * MAC appears once per joined row. User_ID is parsed without a fallback, so a null or
	 * non-numeric value throws NumberFormatException.
	 */
	public User[] getUsersFromMACAddress(String mac) 
		throws DBConnectionNotPooledException, DBConnectionFailedException, 
		SQLException {
		
		// Local Variables
		DBConnection dbConnection;
		User user;
		OrderedMap[] maps;
		OrderedMap rs;
		ArrayList userList;
		
		// Taken outside the try, so if the pool throws, nothing is left to close.
		dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		userList = new ArrayList();
		
		try {			
			String sql = this.getUsersFromMACAddressSQL(mac);
			maps = dbConnection.select(sql);
			for (int i = 0; i < maps.length; i++) {
				rs = maps[i];
				user = new User();
				user.setUserID(Long.parseLong(
						rs.get("User_ID")
					)
				);
				user.setName(rs.get("User_Name"));
				user.setIdentification(rs.get("Identification"));
				user.setKana(rs.get("User_Kana"));
				user.setOrganization(rs.get("User_Organization"));
				// When organization_id is null or not a number, parseLong throws
				// NumberFormatException and the organization ID defaults to 1.
				try {
					user.setOrganizationID(Long.parseLong(
						rs.get("organization_id")
					));
				} catch(NumberFormatException nfe) {
					user.setOrganizationID(1);
				}
				user.setAddress(rs.get("User_Address"));
				user.setInfo(rs.get("User_Info"));
				user.setTelNumber(rs.get("User_Phone"));
				user.setMailAddress(rs.get("User_Email"));
				user.setTelNumber(rs.get("User_Phone"));
				user.setEntryDate(rs.get("User_AddDate"));
				user.setModifyDate(rs.get("User_ModifyDate"));
				userList.add(user);
			}
			
			// The list is raw, so each element needs a cast to fill the typed array.
			User[] users = new User[userList.size()];
			for (int i = 0; i < users.length; i++) {
				users[i] = (User)(userList.get(i));
			}
			return users;
					
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}
	
	/**
	 * Builds the query joining users with the terminals having the given
	 * MAC address.
	 * @param mac String
	 * @return String
	 */
	private String getUsersFromMACAddressSQL(String mac) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append("Users");
		sb.append(".*, ");
		sb.append("Terminal");
		sb.append(".");
		sb.append("Terminal_MACAddress");
		sb.append(" FROM ");
		sb.append("Users");
		sb.append(", ");
		sb.append("Terminal");
		// The comma join with this WHERE clause is an inner join, so users with no terminal
		// carrying the MAC are not returned.
		sb.append(" WHERE ");
		sb.append("Users");
		sb.append(".");
		sb.append("User_ID");
		sb.append(" = ");
		sb.append("Terminal");
		sb.append(".");
		sb.append("Terminal_UserID");
		sb.append(" AND ");
		sb.append("Terminal_MACAddress");
		sb.append(" IN (");
		sb.append("'" + escapeLiteral(mac) + "'");
		sb.append(");");
		return sb.toString();
	}
	
	/**
	 * 
	 * List the {@link User} with the given filter
	 * <p>
	 * @param ipAddress String 
	 * @throws DBConnectionNotPooledException
	 * @throws DBConnectionFailedException
	 * @throws SQLException
	 */
	public User[] getUserByIPAddress(String ipAddress)
		throws DBConnectionNotPooledException, DBConnectionFailedException, 
		SQLException {
		
		// Local Variables
		DBConnection dbConnection;
		User user;
		OrderedMap[] maps;
		OrderedMap rs;
		ArrayList userList;
		
		dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		userList = new ArrayList();
		
		try {			
			String sql = this.getUsersFromIPAddressSQL(ipAddress);
			maps = dbConnection.select(sql);
			for (int i = 0; i < maps.length; i++) {
				rs = maps[i];
				user = new User();
				user.setUserID(Long.parseLong(
						rs.get("User_ID")
					)
				);
				user.setName(rs.get("User_Name"));
				user.setIdentification(rs.get("Identification"));
				user.setKana(rs.get("User_Kana"));
				// Unlike the MAC lookup, this method never reads organization_id, so the
				// organization ID stays at whatever User sets by default.
				user.setOrganization(rs.get("User_Organization"));
				user.setAddress(rs.get("User_Address"));
				user.setInfo(rs.get("User_Info"));
				user.setTelNumber(rs.get("User_Phone"));
				user.setMailAddress(rs.get("User_Email"));
				user.setTelNumber(rs.get("User_Phone"));
				user.setEntryDate(rs.get("User_AddDate"));
				user.setModifyDate(rs.get("User_ModifyDate"));
				userList.add(user);
			}
			
			User[] users = new User[userList.size()];
			for (int i = 0; i < users.length; i++) {
				users[i] = (User)(userList.get(i));
			}
			return users;
					
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}
	
	/**
	 * Construct the query
	 * <p>
	 * @param ip
	 */
	private String getUsersFromIPAddressSQL(String ip) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append("Users");
		sb.append(".*, ");
		sb.append("CurrentTCHD");
		sb.append(".");
		sb.append("ipaddress");
		sb.append(" FROM ");
		sb.append("Users");
		sb.append(", ");
		sb.append("CurrentTCHD");
		// An inner join on user_id, so only users with a current record at that IP are listed. A
		// user with several such records appears once per record.
		sb.append(" WHERE ");
		sb.append("Users");
		sb.append(".");
		sb.append("User_ID");
		
		sb.append(" = ");
		sb.append("CurrentTCHD");
		sb.append(".");
		sb.append("user_id");
		sb.append(" AND ");
		sb.append("ipaddress");
		sb.append(" IN (");
		sb.append("'" + escapeLiteral(ip) + "'");
		sb.append(");");
		
		return sb.toString();
	}
	
	// Doubles single quotes so a value cannot end the SQL string literal.
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
