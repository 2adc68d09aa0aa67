/*
 * Reads connection-history records for usage-pattern views from a history table and a table of
 * current connections, and merges them into one array of UsagePatternTCHD objects. Each public
 * getUsagePatternTCHDs overload builds two SQL strings, takes one pooled connection and runs the
 * history query before the current query on it. Each row is mapped by setUsagePatternTCHD, and the
 * connection is closed in a finally block. The result is an Object array whose second element is a
 * status Integer: 1 when the queries ran, -1 when the pool returned no connection. Every mapped
 * row also triggers a user-details lookup through DataManager's user manager. Quoted values pass
 * through escapeLiteral.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.tchd.UsagePatternTCHD;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;

public abstract class UsagePatternTchdDBManager implements DBManagerConstants {
	/**
	 * Time-window overload. A successful query returns three elements: the UsagePatternTCHD array,
	 * the status 1 and an ArrayList of distinct user IDs. A window whose start is not before the
	 * current time returns only two elements and no ID list, so callers must check the array
	 * length before reading index 2.
	 */
	public Object[] getUsagePatternTCHDs(
	    String startTime, String endTime,
	    String id, String[] mac, int managerID
	) throws DBAccessException {
		
		ArrayList<UsagePatternTCHD> tchdList = new ArrayList<UsagePatternTCHD>();
		
		// This is a plain string comparison, not a date comparison, so startTime must use the same
		// format as the system time's toString for string order to match time order. Only when the
		// current time sorts after startTime can any stored record fall inside the window.
		if(DateUtils.getSystemTime().toString().compareTo(startTime) > 0) {
			String sql = this.buildQuery(startTime, endTime, id, mac, managerID);
			String currentSql = this.buildCurrentQuery(startTime, endTime, id, mac, managerID);
			DBConnection dbConnection = null;
			
			Logger.MANAGER.finest(
				"Gets the tchds according to the given sql = " + sql
			);
			
			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
			
			try {
				if (dbConnection == null) {
					Logger.MANAGER.info(
						"Unable to create DB Connection cannot get TCHD list"
					);
					// With no connection the result is {null, -1}. Callers must test element 1
					// before using element 0.
					return new Object[]{null, new Integer(-1)};
				}
				
				ArrayList<Long> userIDs = new ArrayList<Long>();
				UsagePatternTCHD tchd;
				// History rows are added first and current rows after them, so the returned array
				// keeps that order.
				OrderedMap[] maps = dbConnection.select(sql);
				OrderedMap rs;
				long userID;
				for (int i = 0; i < maps.length; i++) {
					rs = maps[i];
					tchd = new UsagePatternTCHD();
					setUsagePatternTCHD(tchd, rs);
					tchdList.add(tchd);
					userID = tchd.getUserID();
					// Only positive IDs are kept, in first-seen order. A zero ID means
					// setUsagePatternTCHD found no user. contains scans the list, so duplicates
					// are skipped at a cost that grows with the number of distinct users.
					if(userID > 0 && !userIDs.contains(userID)) {
						userIDs.add(userID);
					}
				}
				
				if (dbConnection == null) {
					Logger.MANAGER.info(
						"Unable to create DB Connection cannot get TCHD list"
					);
					return new Object[]{null, new Integer(-1)};
				}
				maps = dbConnection.select(currentSql);
				for (int i = 0; i < maps.length; i++) {
					rs = maps[i];
					tchd = new UsagePatternTCHD();
					setUsagePatternTCHD(tchd, rs);
					tchdList.add(tchd);
					userID = tchd.getUserID();
					if(userID > 0 && !userIDs.contains(userID)) {
						userIDs.add(userID);
					}
				}
				Logger.MANAGER.info(
					"No of records retrieved = " + tchdList.size()
				);
				return new Object[]{
					tchdList.toArray(
						new com.selvinia.mobius.tchd.UsagePatternTCHD[tchdList.size()]
					),
					new Integer(1),
					userIDs
				};
			} catch (SQLException exp) {
				Logger.MANAGER.info("The Sql Exception");
				Logger.EXCEPTION.log(
					Level.WARNING, "The Sql Exception " + exp
				);
				throw new DBAccessException(exp);
			} finally {
				// Runs on every exit from the try, including the early null-connection return and
				// the rethrow, so the pooled connection is always handed back once.
				if (dbConnection != null) {
					dbConnection.close();
				}
			}
		} else {
			// Reached when startTime is not earlier than the current time string. The database is
			// not touched, and the result is an empty array with status 1.
			return new Object[]{
				tchdList.toArray(
					new com.selvinia.mobius.tchd.UsagePatternTCHD[tchdList.size()]
				),
				new Integer(1)
			};
		}
	}
	
	/**
	 * Builds the history query. LEFT JOIN keeps rows whose MAC has no Terminal entry, giving them
	 * a null Terminal_Name. The filters are the manager ID, an optional MAC list, well-formed
	 * intervals and overlap with the window. A record from C to R is kept when C < end and start <
	 * R. For example, a record from 10:00 to 11:00 with a window from 10:30 to 12:00 passes both
	 * tests (10:00 < 12:00 and 10:30 < 11:00), so any overlap counts.
	 */
	public String buildQuery(
	    String startTime, String endTime,
	    String id, String[] mac, int managerID
	) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append("TerminalConnectionHistoryDB");
		sb.append(".*,");
		sb.append("Terminal_Name");
		sb.append(" FROM ");
		sb.append("TerminalConnectionHistoryDB");
		sb.append(" LEFT JOIN ");
		sb.append("Terminal");
		sb.append(" ON ");
		sb.append("MACAddress");
		sb.append("=");
		sb.append("Terminal_MACAddress");
		sb.append(" WHERE ");
		sb.append("ManagerID");
		sb.append(" = ");
		sb.append(managerID);
		
		// A null mac array adds no MAC filter, so every MAC under the manager is returned.
		if (mac != null) {
			sb.append(" AND ");
			sb.append("MACAddress");
			sb.append(" IN (");
			for (int i = 0; i < mac.length; i++) {
				sb.append("'");
				sb.append(escapeLiteral(mac[i]));
				sb.append("'");
				if (i + 1 < mac.length) {
					sb.append(",");
				}
			}
			sb.append(")");
		}
		
		sb.append(" AND ");
		sb.append("ConnectedTime");
		sb.append(" <= ");
		sb.append("ReleasedTime");
		
		sb.append(" AND ");
		sb.append("ConnectedTime");
		sb.append(" < ");
		sb.append("'");
		sb.append(escapeLiteral(endTime));
		sb.append("'");
		
		sb.append(" AND ");
		sb.append("'");
		sb.append(escapeLiteral(startTime));
		sb.append("'");
		sb.append(" < ");
		sb.append("ReleasedTime");

		// A null id leaves out the user filter. Otherwise User_ID is compared to the id as a
		// quoted literal.
		if(id != null) {
			sb.append(" AND ");
			sb.append("User_ID");
			sb.append("=");
			sb.append("'");
			sb.append(escapeLiteral(id));
			sb.append("'");
		}
		sb.append(";");
		
		return sb.toString();
	}
	
	/**
	 * Builds the current-connections query. It bounds the record only by its start time
	 * (ConnectedTime at or before endTime, inclusive). It has no start-of-window or ReleasedTime
	 * test, so every current record that connected by the end of the window is included.
	 */
	public String buildCurrentQuery(
	    String startTime, String endTime,
	    String id, String[] mac, int managerID
	) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append("CurrentTCHD");
		sb.append(".*,");
		sb.append("Terminal_Name");
		sb.append(" FROM ");
		sb.append("CurrentTCHD");
		
		sb.append(" LEFT JOIN ");
		sb.append("Terminal");
		sb.append(" ON ");
		sb.append("MACAddress");
		sb.append("=");
		sb.append("Terminal_MACAddress");
		sb.append(" WHERE ");
		sb.append("ManagerID");
		sb.append(" = ");
		sb.append(managerID);
		
		if (mac != null) {
			sb.append(" AND ");
			sb.append("MACAddress");
			sb.append(" IN (");
			for (int i = 0; i < mac.length; i++) {
				sb.append("'");
				sb.append(escapeLiteral(mac[i]));
				sb.append("'");
				if (i + 1 < mac.length) {
					sb.append(",");
				}
			}
			sb.append(")");
		}
		
		sb.append(" AND ");
		sb.append("'");
		sb.append(escapeLiteral(endTime));
		sb.append("'");
		sb.append(" >= ");
		sb.append("ConnectedTime");
		
		if(id != null) {
			sb.append(" AND ");
			sb.append("User_ID");
			sb.append("=");
			sb.append("'");
			sb.append(escapeLiteral(id));
			sb.append("'");
		}
		sb.append(";");
		
		return sb.toString();
	}
	
	/**
	 * Copies the row's columns by name into the bean. The OrderedMap keys must match the column
	 * names the queries return. It then attaches user details, which makes one user-manager call
	 * per row.
	 */
	private void setUsagePatternTCHD(
	    UsagePatternTCHD tchd, OrderedMap rs
	) {
		tchd.setMACAddress(
			rs.get("MACAddress")
		);
		tchd.setTerminalName(
			rs.get("Terminal_Name")
		);
		tchd.setTerminalDescr(
			rs.get("Terminal_Description")
		);
		tchd.setIPAddress(
			rs.get("IPAddress")
		);
		tchd.setAssignedIPAddress(
			rs.get("AssignedIPAddress")
		);
		tchd.setNetworkAddress(
			rs.get("NetworkAddress")
		);
		tchd.setSubnetMask(
			rs.get("SubnetMask")
		);
		tchd.setConnectionStatus(
			rs.get("ConnectionStatus")
		);
		tchd.setTerminalStatus(
			rs.get("TerminalStatus")
		);
		tchd.setDataSourceID(
			rs.get("SourceID")
		);
		tchd.setDataSourceType(
			rs.get("SourceType")
		);
		tchd.setDataSourceAddress(
			rs.get("SourceAddress")
		);
		tchd.setDataSourceInterface(
			rs.get("SourceInterface")
		);
		tchd.setConnectedTime(
			rs.get("ConnectedTime")
		);
		tchd.setUpdatedTime(
			rs.get("UpdateTime")
		);
		tchd.setReleasedTime(
			rs.get("ReleasedTime")
		);
		
		String val = rs.get("User_ID");
		// A null or zero User_ID becomes 0, and val is reset to "0" so the lookup below parses a
		// valid number. A non-numeric value makes parseLong throw NumberFormatException, which is
		// unchecked and escapes to the caller.
		if(val != null && Long.parseLong(val) != 0) {
			tchd.setUserID(Long.parseLong(val));
		} else {
			tchd.setUserID(0);
			val = "0";
		}
		// The lookup runs even for ID 0. A DBAccessException is only logged, so the row is still
		// returned, with its user left unset instead of the whole list failing.
		try {
			UserDBManager uDB = DataManager.getUserDBManager();
			tchd.setUser(
				uDB.getUserDetails(Long.parseLong(val))
			);
		} catch (DBAccessException exp) {
			Logger.MANAGER.warning(
				"Failed to get user, " + exp.getMessage()
			);
			Logger.EXCEPTION.log(
				Level.WARNING,
				"Failed to get user",
				exp
			);
		}
	}
	
	/**
	 * User-filter overload with no time window and no start-time check. It returns {array, 1} on
	 * success, or {null, -1} without a connection, and never returns the distinct user ID list.
	 */
	public Object[] getUsagePatternTCHDs(
	    String userID, String[] mac, int managerID
	) throws DBAccessException {
	    
	    ArrayList<UsagePatternTCHD> tchdList = new ArrayList<UsagePatternTCHD>();
	    // These calls pick the private three-argument builders, which omit all time conditions.
	    String sql = this.buildQuery(userID, mac, managerID);
	    String currentSql = this.buildCurrentQuery(userID, mac, managerID);
	    DBConnection dbConnection = null;
	    
	    Logger.MANAGER.finest(
			"Gets the tchds according to the given sql = " + sql
		);
	    
	    try {
	        dbConnection = DBConnectionPoolManager.getInstance().getConnection();
	    } catch (DBConnectionFailedException e) {
	        throw new DBAccessException(e);
	    } catch (DBConnectionNotPooledException e) {
	        throw new DBAccessException(e);
	    }
	    
	    try {
	        if (dbConnection == null) {
	            Logger.MANAGER.info(
					"Unable to create DB Connection cannot get TCHD list"
				);
	            return new Object[]{null, new Integer(-1)};
	        }
	        
	        UsagePatternTCHD tchd;
	        OrderedMap[] maps = dbConnection.select(sql);
	        OrderedMap rs;
	        
	        for (int i = 0; i < maps.length; i++) {				
	            rs = maps[i];
	            tchd = new UsagePatternTCHD();
	            setUsagePatternTCHD(tchd, rs);
	            tchdList.add(tchd);
			}
	        
	        if (dbConnection == null) {
	            Logger.MANAGER.info(
					"Unable to create DB Connection cannot get TCHD list"
				);
	            return new Object[]{null, new Integer(-1)};
	        }
	        maps = dbConnection.select(currentSql);
	        for (int i = 0; i < maps.length; i++) {
	            rs = maps[i];
	            tchd = new UsagePatternTCHD();
	            setUsagePatternTCHD(tchd, rs);
	            tchdList.add(tchd);
			}
	        Logger.MANAGER.info(
				"No of records retrieved = " + tchdList.size()
			);
	        return new Object[]{
				tchdList.toArray(
					new com.selvinia.mobius.tchd.UsagePatternTCHD[tchdList.size()]
				),
				new Integer(1)
			};
	    } catch (SQLException exp) {
	        Logger.MANAGER.info("The Sql Exception");
	        Logger.EXCEPTION.log(
				Level.WARNING, "The Sql Exception " + exp
			);
	        throw new DBAccessException(exp);
	    } finally {
	        if (dbConnection != null) {
	            dbConnection.close();
	        }
	    }
	}
	
	/**
	 * With no time filter, every current record for the manager, the optional MACs and the
	 * optional user is selected.
	 */
	private String buildCurrentQuery(
		String userID, String[] mac, int managerID
	) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append("CurrentTCHD");
		sb.append(".*,");
		sb.append("Terminal_Name");
		sb.append(" FROM ");
		sb.append("CurrentTCHD");
		
		sb.append(" LEFT JOIN ");
		sb.append("Terminal");
		sb.append(" ON ");
		sb.append("MACAddress");
		sb.append("=");
		sb.append("Terminal_MACAddress");
		sb.append(" WHERE ");
		sb.append("ManagerID");
		sb.append(" = ");
		sb.append(managerID);
		
		if (mac != null) {
			sb.append(" AND ");
			sb.append("MACAddress");
			sb.append(" IN (");
			for (int i = 0; i < mac.length; i++) {
				sb.append("'");
				sb.append(escapeLiteral(mac[i]));
				sb.append("'");
				if (i + 1 < mac.length) {
					sb.append(",");
				}
			}
			sb.append(")");
		}
		
		if(userID != null) {
			sb.append(" AND ");
			sb.append("User_ID");
			sb.append("=");
			sb.append("'");
			sb.append(escapeLiteral(userID));
			sb.append("'");
		}
		sb.append(";");
		
		return sb.toString();
	}
	
	/**
	 * History query without a window. The only interval test left is ConnectedTime <=
	 * ReleasedTime, so every well-formed record matching the manager, MACs and user is returned.
	 */
	private String buildQuery(String userID, String[] mac, int managerID) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append("TerminalConnectionHistoryDB");
		sb.append(".*,");
		sb.append("Terminal_Name");
		sb.append(" FROM ");
		sb.append("TerminalConnectionHistoryDB");
		
		sb.append(" LEFT JOIN ");
		sb.append("Terminal");
		sb.append(" ON ");
		sb.append("MACAddress");
		sb.append("=");
		sb.append("Terminal_MACAddress");
		sb.append(" WHERE ");
		sb.append("ManagerID");
		sb.append(" = ");
		sb.append(managerID);
		
		if (mac != null) {
			sb.append(" AND ");
			sb.append("MACAddress");
			sb.append(" IN (");
			for (int i = 0; i < mac.length; i++) {
				sb.append("'");
				sb.append(escapeLiteral(mac[i]));
				sb.append("'");
				if (i + 1 < mac.length) {
					sb.append(",");
				}
			}
			sb.append(")");
		}
		
		sb.append(" AND ");
		sb.append("ConnectedTime");
		sb.append(" <= ");
		sb.append("ReleasedTime");
	    
		if(userID != null) {
			sb.append(" AND ");
			sb.append("User_ID");
			sb.append("=");
			sb.append("'");
			sb.append(escapeLiteral(userID));
			sb.append("'");
		}
		sb.append(";");
		
		return sb.toString();
	}
	
	// Doubles single quotes so a value cannot end the SQL string literal.
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
