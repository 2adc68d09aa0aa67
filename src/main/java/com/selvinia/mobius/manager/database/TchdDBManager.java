package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.platform.station.ServerBase;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.cpam.CurrentTCHD;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.tchd.PastTCHD;
import com.selvinia.mobius.tchd.TerminalConnectionHistoryData;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * This class contains the methods of terminal history manager.
 */
public abstract class TchdDBManager implements DBManagerConstants {

	/**
	 * null time string
	 */
	private static String nullTime = "0000-00-00 00:00:00";

	/**
	 * list of TCHD objects
	 */
	private LinkedList searchList;

	/**
	 * a date format
	 */
	private SimpleDateFormat formatter;

	/**
	 * Users caches User objects loaded while reading rows and lives as long as this manager.
	 */
	private List Users;

	/**
	 * Constructs a TchdDBManager object
	 */
	public TchdDBManager() {
		// searchList is shared by every getTCHDs call on this manager.
		searchList = new LinkedList();
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Users = new ArrayList();
	}

	/**
	 * Escapes a value which is put into a quoted sql literal
	 * 
	 * @param value
	 *            a value
	 * @return the escaped string, or null if the value is null
	 */
	private static String escape(Object value) {
		// Null is kept as null, so a caller that wraps the result in quotes puts the text 'null'
		// into the statement.
		return value == null ? null : DataManager.escapeSpecials(value
				.toString());
	}

	/**
	 * Gets the list of terminal connection history data according to the given
	 * sql
	 * 
	 * @param sql
	 *            an sql
	 * @return an array of objects (LinkedList:list of TCHD, Integer:return
	 *         code)
	 * @throws DBAccessException
	 */
	public Object[] getTCHDs(String sql) throws DBAccessException {
		// Return codes are 1 with the list, -1 with null when no connection was obtained, and -3
		// with null on a SQL error. Pool errors are thrown as DBAccessException.
		DBConnection dbConnection = null;

		Logger.MANAGER.finest("Gets the tchds according to the given sql = "
				+ sql);

		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}

			if (dbConnection == null) {
				Logger.MANAGER
						.info("Unable to create DB Connection cannot get TCHD list");
				return new Object[] { null, new Integer(-1) };
			}

			OrderedMap[] maps = dbConnection.select(sql);

			// searchList belongs to the manager and is cleared here on every call. The same list
			// object is returned, so the list a caller got from an earlier call is emptied and
			// refilled by the next one. A caller that keeps a result across calls must copy it
			// first.
			if (searchList != null) {
				searchList.clear();
			}

			for (int i = 0, max = maps.length; i < max; i++) {
				OrderedMap rs = maps[i];
				TerminalConnectionHistoryData tchd = new TerminalConnectionHistoryData();

				setTerminalConnectionHistoryData(tchd, rs);

				synchronized (searchList) {
					searchList.add(tchd);
				}
			}
			Logger.MANAGER.info("No of records retrieved = "
					+ searchList.size());
			return new Object[] { searchList, new Integer(1) };

		} catch (SQLException exp) {
			if (dbConnection == null) {
				Logger.MANAGER
						.info("Unable to create DB Connection cannot get TCHD list");
				throw new DBAccessException(exp);
			}

			Logger.MANAGER.info("The Sql Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception " + exp);
			return new Object[] { null, new Integer(-3) };
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	/**
	 * Selects a tchd object from a tchd db which corresponds to a given
	 * CurrentTCHD object.
	 * 
	 * @param cTchd
	 *            a CurrentTCHD object
	 * @return a TerminalConnectionHistoryData object
	 * @throws DBAccessException
	 */
	public TerminalConnectionHistoryData selectTCHD(CurrentTCHD cTchd)
			throws DBAccessException {
		StringBuffer sb = new StringBuffer();
		// prepare sql stmt
		// statement for querying
		sb.append("SELECT * FROM ");
		sb.append("TerminalConnectionHistoryDB");

		// where part
		// for finding appropreate record
		sb.append(" WHERE ");
		sb.append("MACAddress");
		sb.append(" = ");
		sb.append(" '" + escape(cTchd.getMacAddr()) + "'");
		sb.append(" AND ");
		sb.append("IPAddress");
		sb.append(" = ");
		sb.append(" '" + escape(cTchd.getIPAddr()) + "'");
		sb.append(" AND ");
		// User ID 0 means no owner and has to be matched with IS NULL, since an equality test
		// never matches a NULL column.
		if (cTchd.getUserID() == 0) {
			sb.append("User_ID");
			sb.append(" is NULL ");
		} else {
			sb.append("User_ID");
			sb.append(" = ");
			sb.append(" '" + cTchd.getUserID() + "'");
		}
		sb.append(" AND ");
		sb.append("ConnectedTime");
		sb.append(" = ");
		sb.append(" '" + escape(cTchd.getConnectedTime()) + "'");
		sb.append(" AND ");
		sb.append(" ReleasedTime is NULL");

		String sql = sb.toString();

		Logger.MANAGER.info(" sql for selecting = " + sql);

		DBConnection dbConnection;
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		}
		catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		}
		catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}

		// A null connection gives null, the same result as no match.
		if (dbConnection == null) {
			Logger.MANAGER.info("Unable to create DB Connection cannot get TCHD.");
			return null;
		}

		try {
			OrderedMap[] maps = dbConnection.select(sql);

			// Exactly one open row must match; none or several give null.
			if (maps.length != 1) {
				return null;
			}

			TerminalConnectionHistoryData tchdData = new TerminalConnectionHistoryData();

			setTerminalConnectionHistoryData(tchdData, maps[0]);

			return tchdData;

		}
		catch (SQLException e1) {
			throw new DBAccessException(e1);
		}
		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Sets the terminal connection history data object according to the data in
	 * the result set
	 * 
	 * @param tchd
	 *            TerminalConnectionHistoryData
	 * @param rs
	 *            OrderedMap
	 */
	private void setTerminalConnectionHistoryData(
			TerminalConnectionHistoryData tchd, OrderedMap rs) {
		tchd.setMACAddress(rs.get("MACAddress"));
		tchd.setIPAddress(rs.get("IPAddress"));
		tchd.setAssignedIPAddress(rs.get("AssignedIPAddress"));
		tchd.setNetworkAddress(rs.get("NetworkAddress"));
		tchd.setSubnetMask(rs.get("SubnetMask"));
		tchd.setConnectionStatus(rs.get("ConnectionStatus"));
		tchd.setTerminalStatus(rs.get("TerminalStatus"));
		tchd.setDataSourceID(rs.get("SourceID"));
		tchd.setDataSourceType(rs.get("SourceType"));
		tchd.setDataSourceAddress(rs.get("SourceAddress"));
		tchd.setDataSourceInterface(rs.get("SourceInterface"));
		tchd.setConnectedTime(rs.get("ConnectedTime"));
		tchd.setUpdatedTime(rs.get("UpdateTime"));
		tchd.setReleasedTime(rs.get("ReleasedTime"));
		// VlanID is optional; when the column is NULL the VLAN ID of tchd is left as it was.
		if(rs.get("VlanID")!= null)
		  tchd.setVlanID(Integer.parseInt(rs.get("VlanID")));

		// A NULL or 0 User_ID becomes user 0 with no User attached. A non-numeric User_ID throws
		// NumberFormatException here, outside the guarded lookup below.
		String val = rs.get("User_ID");

		if (val != null && Long.parseLong(val) != 0) {
			tchd.setUserID(Long.parseLong(val));
		}
		else {
			tchd.setUserID(0);
			val = "0";
		}

		// Users is a cache of User objects, searched linearly by ID. A hit is reused; a miss is
		// loaded from UserDBManager and kept. Entries are never removed or reloaded here.
		Boolean flag = false;
		
		Iterator iter = Users.iterator();

		while (iter.hasNext()) {
			User user = (User) iter.next();

			if (user.getUserID() == Long.parseLong(val)) {
				tchd.setUser(user);
				flag = true;
			}
		}

		if (!flag) {
			try {
				// User 0 is never looked up. When getUserDetails finds no user, tchd stays without
				// one and nothing is cached, so the next row with that ID tries again.
				if (Long.parseLong(val) > 0) {
					UserDBManager uDB = DataManager.getUserDBManager();
					User newUser = uDB.getUserDetails(Long.parseLong(val));
					if (newUser != null) {
						Users.add(newUser);
						tchd.setUser(newUser);
					}
				}
			}
			catch (NumberFormatException e) {
				Logger.EXCEPTION.log(Level.WARNING, "NumberFormatException "
						+ e);
			}
			catch (DBAccessException e) {
				Logger.EXCEPTION.log(Level.WARNING, "DBUpdateException" + e);
			}
		}
	}

	/**
	 * Sets the terminal connection history object according to the data in the
	 * result set
	 * 
	 * @param tchd
	 * @param rs
	 */
	private void setTCHD(TerminalConnectionHistoryData tchd, OrderedMap rs) {
		tchd.setMACAddress(rs.get("MACAddress"));

		int type = 0;
		try {
			// A missing or non-numeric AddressType becomes type 0.
			type = Integer.parseInt(rs.get("AddressType"));
		}
		catch (NumberFormatException e) {

		}
		tchd.setIpAddressType(type);
		tchd.setIPAddress(rs.get("IPAddress"));
		tchd.setAssignedIPAddress(rs.get("AssignedIPAddress"));
		tchd.setNetworkAddress(rs.get("NetworkAddress"));
		tchd.setSubnetMask(rs.get("SubnetMask"));
		tchd.setConnectionStatus(rs.get("ConnectionStatus"));
		tchd.setTerminalStatus(rs.get("TerminalStatus"));
		tchd.setDataSourceID(rs.get("SourceID"));
		tchd.setDataSourceType(rs.get("SourceType"));
		tchd.setDataSourceAddress(rs.get("SourceAddress"));
		tchd.setDataSourceInterface(rs.get("SourceInterface"));
		tchd.setDataSourceName(rs.get("SourceName"));
		// Times are stripped of fractional seconds here, unlike in
		// setTerminalConnectionHistoryData.
		tchd.setConnectedTime(formatDate(rs.get("ConnectedTime")));
		tchd.setUpdatedTime(formatDate(rs.get("UpdateTime")));
		tchd.setReleasedTime(formatDate(rs.get("ReleasedTime")));
		// GLocation_ID and NLocation_ID must be present and numeric. Otherwise
		// NumberFormatException leaves this method: detailHistory turns it into -3, and
		// getCorespondingTCHDs lets it through.
		tchd.setGLocationID(Long.parseLong(rs.get("GLocation_ID")));
		tchd.setNLocationID(Long.parseLong(rs.get("NLocation_ID")));
		if (rs.get("VlanID") != null)
			tchd.setVlanID(Integer.parseInt(rs.get("VlanID")));

		String val = rs.get("User_ID");

		if (val != null && Long.parseLong(val) != 0) {
			tchd.setUserID(Long.parseLong(val));
		}
		else {
			tchd.setUserID(0);
			val = "0";
		}
	}

	/**
	 * Gets the list of connected tchd data objects
	 * 
	 * @return an array of objects (LinkedList:list of TCHD, Integer:return
	 *         code)
	 * @throws DBAccessException
	 */
	public Object[] getCurrentTimeTCHDs() throws DBAccessException {
		String sql = getCurrentTimeSql();

		Logger.MANAGER.info("Gets the tchds according to the given sql = "
				+ sql);

		return getTCHDs(sql);
	}

	/**
	 * Returns the sql(statement) for searching the terminal connection history
	 * data which are not released yet
	 * 
	 * @return an sql
	 */
	private String getCurrentTimeSql() {
		StringBuffer sb = new StringBuffer();

		sb.append("SELECT * FROM ");
		sb.append("TerminalConnectionHistoryDB");
		sb.append(" WHERE ");
		// An unreleased row has ReleasedTime either NULL or equal to nullTime; both count as still
		// connected.
		sb.append("(ReleasedTime is null ");
		sb.append("OR ReleasedTime LIKE '" + nullTime + "')");

		// Sorting by MACAddress first keeps the rows of each terminal adjacent.
		sb.append(" order by MACAddress , ReleasedTime DESC, ConnectionStatus , IPAddress , User_ID");

		return sb.toString();
	}

	/**
	 * Gets the list of terminal connection history data which have connected
	 * time between the given dates
	 * 
	 * @param start
	 *            start
	 * @param end
	 *            end
	 * @return an array of objects (LinkedList:list of TCHD, Integer:return
	 *         code)
	 * @throws DBAccessException
	 */
	public Object[] getHistoryPeriodTCHDs(String start, String end)
			throws DBAccessException {
		String sql = getHistoryPeriodSql(start, end);

		Logger.MANAGER.info("Gets the tchds according to the given sql = "
				+ sql);

		return getTCHDs(sql);
	}

	/**
	 * Returns the sql(statement) for searching the terminal connection history
	 * data which have connected time between the given dates
	 * 
	 * @param start
	 *            start
	 * @param end
	 *            end
	 * @return an sql
	 */
	private String getHistoryPeriodSql(String start, String end) {
		StringBuffer sb = new StringBuffer();

		sb.append("SELECT * FROM ");
		sb.append("TerminalConnectionHistoryDB");
		sb.append(" WHERE ");
		// This selects rows whose connection overlaps the period: open rows connected before end,
		// plus closed rows connected before end and released after start. With start "10:00" and
		// end "11:00", a row connected at 09:30 and released at 10:15 is included. A row released
		// at 09:55 is not, and neither is one connected at 11:00. A row holding the all-zero
		// released time is neither NULL nor at or after its connected time, so neither branch
		// picks it.
		sb.append("((ConnectedTime < '" + escape(end) + "' AND ");
		sb.append("ReleasedTime");
		sb.append(" IS NULL )");

		sb.append("OR (ConnectedTime <= ReleasedTime");
		sb.append(" AND ConnectedTime < '" + escape(end) + "'");
		sb.append(" AND '" + escape(start) + "' < ReleasedTime))");

		sb.append(" order by MACAddress , ReleasedTime DESC, ConnectionStatus , IPAddress , User_ID");

		return sb.toString();
	}

	/**
	 * Gets the list of latest released TCHDs which are allocated to the managed
	 * terminals. An exceptional mac address list can also be set to be filtered
	 * from the previous result. This method is for getting the corrosponding
	 * terminal which is allocated to the terminal which has been released last
	 * time. MACAddress, ReleasedTime
	 * 
	 * @param exceptionalMACs
	 *            String[]
	 * @return OrderedMap[]
	 */
	public OrderedMap[] getLatestReleasedTCHDs(String[] exceptionalMACs)
			throws DBAccessException {
		// Pool errors are thrown as DBAccessException. A null connection or a SQL failure gives an
		// empty array, so an empty result does not prove there are no such rows.
		String sql = getLatestReleasedSql(exceptionalMACs);

		Logger.MANAGER
				.info("Gets the unconnected tchds according to the given sql = "
						+ sql);

		DBConnection dbConnection = null;

		Logger.MANAGER
				.finest("Gets the unconnected tchds according to the given sql = "
						+ sql);

		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			}
			catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			}
			catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}

			if (dbConnection == null) {
				Logger.MANAGER
						.info("Unable to create DB Connection cannot get unconnected TCHD list");
				return new OrderedMap[0];
			}

			return dbConnection.select(sql);

		}
		catch (SQLException exp) {
			if (dbConnection == null) {
				Logger.MANAGER
						.info("Unable to create DB Connection cannot get unconnected TCHD list");
				throw new DBAccessException(exp);
			}

			Logger.MANAGER.info("The Sql Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception " + exp);
			return new OrderedMap[0];
		}
		finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	/**
	 * Returns the sql for getLatestReleasedTCHDs() method
	 * 
	 * @param exceptionalMACs
	 *            String[]
	 * @return String
	 */
	private String getLatestReleasedSql(String[] exceptionalMACs) {
		StringBuffer sb = new StringBuffer();

		// This gives one row per MAC with its latest ReleasedTime, only for MACs that have no
		// CurrentTCHD entry.
		sb.append("SELECT ");
		sb.append("MACAddress");
		sb.append(",MAX(");
		sb.append("ReleasedTime");
		sb.append(") AS ");
		sb.append("ReleasedTime");
		sb.append(" FROM ");
		sb.append("TerminalConnectionHistoryDB");
		sb.append(" WHERE ");
		sb.append("MACAddress");
		sb.append(" NOT IN (SELECT ");
		sb.append("macaddress");
		sb.append(" FROM ");
		sb.append("CurrentTCHD");
		sb.append(" GROUP BY ");
		sb.append("macaddress");
		sb.append(")");

		// A null or empty exceptionalMACs adds no clause. With {"a","b"} it appends " AND
		// MACAddress NOT IN ('a','b')".
		if (exceptionalMACs != null && exceptionalMACs.length > 0) {
			sb.append(" AND ");
			sb.append("MACAddress");
			sb.append(" NOT IN (");

			for (int i = 0; i < exceptionalMACs.length; i++) {
				sb.append("'" + escape(exceptionalMACs[i]) + "'");

				if (i != exceptionalMACs.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
		}
		sb.append(" GROUP BY ");
		sb.append("MACAddress");
		return sb.toString();
	}

	/**
	 * Register Terminal Connection History Data in DB
	 * 
	 * @param tchd
	 *            TerminalConnectionHistoryData
	 * @return int(returnCode)
	 */

	public int registerTCHD(TerminalConnectionHistoryData tchd) {
		// Return codes are 1 on success, -2 when the connection is not pooled, -1 when it failed,
		// and -3 on a SQL error.
		DBConnection dbConnection = null;

		String sql = getTCHDRegisterSql(tchd);

		Logger.MANAGER.info(" sql for registering = " + sql);
		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			}
			catch (DBConnectionNotPooledException e) {
				return -2;
			}
			catch (DBConnectionFailedException e) {
				return -1;
			}

			dbConnection.execute(sql);
			// TCHD_UPDATE_TIME holds the local time of the last successful write, in "yyyy-MM-dd
			// HH:mm:ss" form. Every writing method in this class sets it.
			ServerBase.setServerProperty("TCHD_UPDATE_TIME", formatter
					.format(new Date()));
			Logger.MANAGER.fine(" Successfully Registered ");
			return 1;
		}
		catch (SQLException exp) {
			Logger.MANAGER.info("The SqlException");
			Logger.EXCEPTION.log(Level.WARNING, "The SqlException", exp);
			return -3;
		}
		finally {

			if (dbConnection != null)
				dbConnection.close();

		}
	}

	/**
	 * Return the Sql(string) for registering terminal connection history data
	 * 
	 * @param tchd
	 * @return sql for treminal connection history data registration
	 */
	private String getTCHDRegisterSql(TerminalConnectionHistoryData tchd) {
		StringBuffer sb = new StringBuffer();
		boolean alreadySet = false;

		// Columns and values are built in two passes, with the same conditions in the same order.
		// A field added to one pass must be added to the other at the same place, or its value
		// lands in the wrong column. ReleasedTime is never part of the insert.
		sb.append("INSERT INTO ");
		sb.append("TerminalConnectionHistoryDB");

		sb.append(" ( ");// start of column value

		// check if already set before then add comma(,)
		// for delimiter of coloumns
		// terminal connection history data

		// mac address
		if (tchd.getMACAddress() != null
				&& tchd.getMACAddress().trim().length() != 0) {
			sb.append("MACAddress");
			alreadySet = true;
		}

		// ip address
		if (tchd.getIPAddress() != null
				&& tchd.getIPAddress().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append("IPAddress");
			alreadySet = true;
		}

		// assigned ip address
		if (tchd.getAssignedIPAddress() != null
				&& tchd.getAssignedIPAddress().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append("AssignedIPAddress");
			alreadySet = true;
		}

		// network address
		if (tchd.getNetworkAddress() != null
				&& tchd.getNetworkAddress().trim().length() != 0) {
			if (alreadySet) {
				sb.append("  , ");
			}
			sb.append("NetworkAddress");
			alreadySet = true;
		}

		// subnet mask
		if (tchd.getSubnetMask() != null
				&& tchd.getSubnetMask().trim().length() != 0) {
			if (alreadySet) {
				sb.append("  , ");
			}
			sb.append("SubnetMask");
			alreadySet = true;
		}

		// connection status
		if (tchd.getConnectionStatus() != null
				&& tchd.getConnectionStatus().trim().length() != 0) {
			if (alreadySet) {
				sb.append("  , ");
			}
			sb.append("ConnectionStatus");
			alreadySet = true;
		}

		// terminal status
		if (tchd.getTerminalStatusBit() != null
				&& tchd.getTerminalStatusBit().trim().length() != 0) {
			if (alreadySet) {
				sb.append("  , ");
			}
			sb.append("TerminalStatus");
			alreadySet = true;
		}

		// source id
		if (tchd.getDataSourceID() != null
				&& tchd.getDataSourceID().trim().length() != 0) {
			if (alreadySet) {
				sb.append("  , ");
			}
			sb.append("SourceID");
			alreadySet = true;
		}

		// source type
		if (tchd.getDataSourceType() != null
				&& tchd.getDataSourceType().trim().length() != 0) {
			if (alreadySet) {
				sb.append("  , ");
			}
			sb.append("SourceType");
			alreadySet = true;
		}

		// source interface
		if (tchd.getDataSourceInterface() != null
				&& tchd.getDataSourceInterface().trim().length() != 0) {
			if (alreadySet) {
				sb.append("  , ");
			}
			sb.append("SourceInterface");
			alreadySet = true;
		}

		// source address
		if (tchd.getDataSourceAddress() != null
				&& tchd.getDataSourceAddress().trim().length() != 0) {

			sb.append(" , SourceAddress");
		}

		// connected time
		if (tchd.getConnectedTime() != null
				&& tchd.getConnectedTime().trim().length() != 0) {
			if (alreadySet) {
				sb.append("  , ");
			}
			sb.append("ConnectedTime");
			alreadySet = true;
		}

		// updated time
		if (tchd.getUpdatedTime() != null
				&& tchd.getUpdatedTime().trim().length() != 0) {
			if (alreadySet) {
				sb.append("  , ");
			}
			sb.append("UpdateTime");
			alreadySet = true;
		}
		// user id
		if (tchd.getUserID() != 0) {
			if (alreadySet) {
				sb.append("  , ");
			}
			sb.append("User_ID");
			alreadySet = true;
		}
		if (alreadySet) {
			sb.append("  , ");
		}

		// Manager ID
		sb.append("ManagerID");
		// Reset so that the VALUES pass starts without a leading comma.
		alreadySet = false;

		sb.append(" ) ");// end of column value

		// value List of the coloumn
		sb.append(" VALUES (");
		// check if already set before then add comma(,)
		// for delimiter of coloumns
		// MAC ADDRESS
		if (tchd.getMACAddress() != null
				&& tchd.getMACAddress().trim().length() != 0) {
			// The MAC address is stored in lower case.
			sb.append(" '" + escape(tchd.getMACAddress().toLowerCase()) + "'");
			alreadySet = true;
		}

		// IP ADDRESS
		if (tchd.getIPAddress() != null
				&& tchd.getIPAddress().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append("  '" + escape(tchd.getIPAddress()) + "' ");
			alreadySet = true;
		}

		// Assigned IP ADDRESS
		if (tchd.getAssignedIPAddress() != null
				&& tchd.getAssignedIPAddress().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append("  '" + escape(tchd.getAssignedIPAddress()) + "' ");
			alreadySet = true;
		}

		// Network IP ADDRESS
		if (tchd.getNetworkAddress() != null
				&& tchd.getNetworkAddress().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append("   '" + escape(tchd.getNetworkAddress()) + "' ");
			alreadySet = true;
		}

		// Subnet Mask
		if (tchd.getSubnetMask() != null
				&& tchd.getSubnetMask().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append(" '" + escape(tchd.getSubnetMask()) + "' ");
			alreadySet = true;
		}

		// Connection Status
		if (tchd.getConnectionStatus() != null
				&& tchd.getConnectionStatus().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append("  '" + escape(tchd.getConnectionStatus()) + "' ");
			alreadySet = true;
		}

		// Terminal Status
		if (tchd.getTerminalStatusBit() != null
				&& tchd.getTerminalStatusBit().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append(" '" + escape(tchd.getTerminalStatusBit()) + "' ");
			alreadySet = true;
		}

		// Source ID
		if (tchd.getDataSourceID() != null
				&& tchd.getDataSourceID().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append(" '" + escape(tchd.getDataSourceID()) + "' ");
			alreadySet = true;
		}

		// Source Type
		if (tchd.getDataSourceType() != null
				&& tchd.getDataSourceType().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append(" '" + DataManager.escapeSpecials(tchd.getDataSourceType())
					+ "' ");
			alreadySet = true;
		}

		// Source Interface
		if (tchd.getDataSourceInterface() != null
				&& tchd.getDataSourceInterface().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append(" '" + DataManager.escapeSpecials(tchd.getDataSourceInterface()) + "' ");
			alreadySet = true;
		}

		// Source Address
		if (tchd.getDataSourceAddress() != null
				&& tchd.getDataSourceAddress().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append(" '" + escape(tchd.getDataSourceAddress()) + "' ");
			alreadySet = true;
		}

		// Connected Time
		if (tchd.getConnectedTime() != null
				&& tchd.getConnectedTime().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append(" '" + escape(tchd.getConnectedTime()) + "' ");
			alreadySet = true;
		}

		// Updated Time
		if (tchd.getUpdatedTime() != null
				&& tchd.getUpdatedTime().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append(" '" + escape(tchd.getUpdatedTime()) + "' ");
			alreadySet = true;
		}

		// User id
		if (tchd.getUserID() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append(" '" + tchd.getUserID() + "' ");
			alreadySet = true;
		}

		// Manager ID
		if (alreadySet) {
			sb.append(" , ");
		}
		sb.append(" '" + KOBANManager.ID + "' ");

		sb.append(" )");// end of column value

		return sb.toString();
	}

	/**
	 * Modifies the Terminal Connection History Data in the DB
	 * 
	 * @param tchd
	 *            TerminalConnectionHistoryData
	 * @return int
	 */
	public int modifyTCHD(TerminalConnectionHistoryData tchd) {
		DBConnection dbConnection = null;

		String sql = getTCHDModifySql(tchd);

		Logger.MANAGER.info("Updates. TCHD=" + tchd.toString());

		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		}
		catch (DBConnectionNotPooledException e) {
			return -2;
		}
		catch (DBConnectionFailedException e) {
			return -1;
		}

		try {
			int result = dbConnection.execute(sql);

			// The update time property is refreshed only when a row changed. 0 means no row
			// matched; -1, -2 and -3 are the connection and SQL failures.
			if (result > 0) {
				ServerBase.setServerProperty("TCHD_UPDATE_TIME", formatter
						.format(new Date()));
				Logger.MANAGER.info(result + " rows are updated.");
			}
			else {
				Logger.MANAGER
						.warning("Matched data doesn't exist in DB. TCHD="
								+ tchd.toString());
			}

			return result;
		}
		catch (SQLException exp) {
			Logger.MANAGER.info("The Sql Exception ");
			Logger.EXCEPTION.log(Level.WARNING, " The Sql Exception is " + exp);
			return -3;
		}
		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Creates the sql to update/modify the tchd in the case the IP address is
	 * changed. The newly arrived TerminalConnectionHistoryData is updated on
	 * the basis of MACaddress, Old(previous unreleased IP) and User_ID
	 * 
	 * @param tchd
	 *            TerminalConnectionHistoryData which is going to be updated
	 * @param oldIP
	 *            <code>String</code> object of previous IP address that is
	 *            going to be cleared.
	 * @return sql <code>String</code> for updating with new IP
	 */
	private String getTCHDModifySqlOfDifferentIP(
			TerminalConnectionHistoryData tchd, String oldIP) {
		boolean alreadySet = false; // for checking if coloumn is set before
		StringBuffer sb = new StringBuffer();

		sb.append("UPDATE ");
		sb.append("TerminalConnectionHistoryDB SET ");

		// new IPAddress
		String tmp = tchd.getIPAddress();
		if (tmp != null) {
			sb.append("IPAddress = ");
			sb.append(" '" + escape(tmp) + "'  ");
			alreadySet = true;
		}

		// network address
		if (alreadySet) {
			sb.append(" , ");
		}
		// NetworkAddress and SubnetMask are always written, and a null value clears them to NULL.
		// The other fields keep their stored value when empty.
		tmp = tchd.getNetworkAddress();
		sb.append("NetworkAddress = ");
		if (tmp != null) {
			sb.append(" '" + escape(tmp) + "'  ");
		}
		else {
			sb.append(" NULL ");
		}

		// subnet mask
		tmp = tchd.getSubnetMask();
		sb.append(" , ");
		sb.append("SubnetMask = ");
		if (tmp != null) {
			sb.append(" '" + escape(tmp) + "'  ");
		}
		else {
			sb.append(" NULL ");
		}

		// Assigned IP ADDRESS
		if (tchd.getAssignedIPAddress() != null
				&& tchd.getAssignedIPAddress().trim().length() != 0) {
			sb.append(" , ");
			sb.append("AssignedIPAddress = ");
			sb.append(" '" + escape(tchd.getAssignedIPAddress()) + "'  ");
		}

		if (tchd.getConnectionStatus() != null
				&& tchd.getConnectionStatus().trim().length() != 0) {
			sb.append(" , ");
			sb.append("ConnectionStatus = ");
			sb.append("  '" + escape(tchd.getConnectionStatus()) + "' ");
		}

		// Terminal Status
		if (tchd.getTerminalStatusBit() != null
				&& tchd.getTerminalStatusBit().trim().length() != 0) {
			sb.append(" , ");
			sb.append("TerminalStatus = ");
			sb.append(" '" + DataManager.escapeSpecials(tchd.getTerminalStatusBit()) + "' ");
		}

		// Source Type
		if (tchd.getDataSourceType() != null
				&& tchd.getDataSourceType().trim().length() != 0) {
			sb.append(" , ");
			sb.append("SourceType = ");
			sb.append(" '" + escape(tchd.getDataSourceType()) + "' ");
		}

		// Source Address
		if (tchd.getDataSourceAddress() != null
				&& tchd.getDataSourceAddress().trim().length() != 0) {
			sb.append(" , ");
			sb.append("SourceAddress = ");
			sb.append(" '" + escape(tchd.getDataSourceAddress()) + "' ");
		}

		// source interface
		if (tchd.getDataSourceInterface() != null
				&& tchd.getDataSourceInterface().trim().length() != 0) {
			sb.append(" , ");
			sb.append("SourceInterface = ");
			sb.append(" '" + escape(tchd.getDataSourceInterface()) + "' ");
		}

		// source id
		if (tchd.getDataSourceID() != null
				&& tchd.getDataSourceID().trim().length() != 0) {
			sb.append(" , ");
			sb.append("SourceID = ");
			sb.append(" '" + escape(tchd.getDataSourceID()) + "' ");
		}

		// Updated Time
		if (tchd.getUpdatedTime() != null
				&& tchd.getUpdatedTime().trim().length() != 0) {
			sb.append(" , ");
			sb.append("UpdateTime = ");
			sb.append(" '" + escape(tchd.getUpdatedTime()) + "' ");
		}

		// Released Time
		if (tchd.getReleasedTime() != null
				&& tchd.getReleasedTime().trim().length() != 0) {
			sb.append(" , ");
			sb.append("ReleasedTime = ");
			sb.append(" '" + escape(tchd.getReleasedTime()) + "' ");
		}

		// where part for finding appropreate record
		sb.append(" WHERE ");
		sb.append("MACAddress = ");
		sb.append(" '" + escape(tchd.getMACAddress()) + "'");
		sb.append(" AND ");
		sb.append("IPAddress = ");
		// The row is found by its old IP while the SET part writes the new one. A row that is
		// already released does not match.
		sb.append(" '" + escape(oldIP) + "'");
		sb.append(" AND ");
		if (tchd.getUserID() == 0) {
			sb.append("User_ID");
			sb.append(" is NULL ");
		}
		else {
			sb.append("User_ID");
			sb.append(" = ");
			sb.append(" '" + tchd.getUserID() + "'");
		}
		sb.append(" AND ");
		sb.append("ConnectedTime = ");
		sb.append(" '" + escape(tchd.getConnectedTime()) + "'");
		sb.append(" AND ");
		sb.append("ReleasedTime is null");
		return sb.toString();
	}

	/**
	 * Modifies the Terminal Connection History Data in the DB for different IP
	 * that means in case the IP address is changed
	 * 
	 * @param tchd
	 *            TerminalConnectionHistoryData
	 * @param oldIP
	 *            String
	 * @return int
	 */
	public int modifyTCHDForDifferentIP(TerminalConnectionHistoryData tchd,
			String oldIP) {
		DBConnection dbConnection = null;

		String sql = getTCHDModifySqlOfDifferentIP(tchd, oldIP);

		Logger.MANAGER.info("Updates. TCHD=" + tchd.toString() + " OLDIP="
				+ oldIP);

		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		}
		catch (DBConnectionNotPooledException e) {
			return -2;
		}
		catch (DBConnectionFailedException e) {
			return -1;
		}

		try {
			int result = dbConnection.execute(sql);

			if (result > 0) {
				ServerBase.setServerProperty("TCHD_UPDATE_TIME", formatter
						.format(new Date()));
				Logger.MANAGER.info(result + " rows are updated.");
			}
			else {
				Logger.MANAGER
						.warning("Matched data doesn't exist in DB. TCHD="
								+ tchd.toString() + " OLDIP=" + oldIP);
			}

			return result;
		}
		catch (SQLException exp) {
			Logger.MANAGER.warning("The Sql Exception: " + exp.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, " The Sql Exception is " + exp);
			return -3;
		}
		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Updates the tchd data. The data is only updated, whose update time is the
	 * same with the update time which this manager retrieved from this database
	 * last time. This mechanism can guarantee the identity of data between this
	 * manager and this database in spite of the simultaneous accesses with other
	 * managers.
	 * 
	 * @param cTchd
	 *            current tchd data
	 * @param currentTime
	 *            a current time
	 * @return a result code (either 1, 0 or minus value)
	 */
	public int updateTCHD(CurrentTCHD cTchd, String currentTime) {
		DBConnection dbConnection = null;

		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("TerminalConnectionHistoryDB SET ");

		// When currentTime is null, UpdateTime keeps its stored value. The trailing ", " belongs
		// to this item, so ConnectionStatus still follows correctly.
		if (currentTime != null) {
			sb.append("UpdateTime = ");
			sb.append(" '" + escape(currentTime) + "' , ");
		}
		sb.append("ConnectionStatus = ");
		sb.append(" '" + escape(cTchd.getConnectionStatus()) + "' , ");
		// User ID 0 means no owner and maps to SQL NULL. The SET and the WHERE use the same value,
		// so this update never changes the owner of a row; owner changes go through
		// updateTCHDwithOwner.
		if (cTchd.getUserID() == 0) {
			sb.append("User_ID");
			sb.append(" = NULL ");
		}
		else {
			sb.append("User_ID");
			sb.append(" = ");
			sb.append(" '" + cTchd.getUserID() + "'");
		}

		if (cTchd.getSourceType() != null
				&& cTchd.getSourceType().trim().length() != 0) {
			sb.append(", SourceType=");
			sb.append("'" + escape(cTchd.getSourceType()) + "'");
		}

		if (cTchd.getSourceAddress() != null
				&& cTchd.getSourceAddress().trim().length() != 0) {
			sb.append(", SourceAddress=");
			sb.append(" '" + escape(cTchd.getSourceAddress()) + "'");
		}

		if (cTchd.getSourceInterface() != null
				&& cTchd.getSourceInterface().trim().length() != 0) {
			sb.append(", SourceInterface=");
			sb.append(" '" + escape(cTchd.getSourceInterface()) + "'");
		}

		Sensor sensor = null;

		// dhcp and arp sources look up an AD sensor by address and interface, and switch sources
		// look one up by interface name. The type comparison ignores case, and a null source type
		// matches neither.
		if ("dhcp".equalsIgnoreCase(cTchd.getSourceType())
				|| "arp".equalsIgnoreCase(cTchd.getSourceType())) {
			Logger.MANAGER
					.finest("The sensor type of this MIM is dhcp. MAC="
							+ cTchd.getMacAddr() + " IP=" + cTchd.getIPAddr());
			sensor = KOBANManager.sensorManager.getADSensor(cTchd
					.getSourceAddress(), cTchd.getSourceInterface());
		}
		else if ("switch".equalsIgnoreCase(cTchd.getSourceType())) {
			sensor = KOBANManager.sensorManager.getSwitchSensorFromIfName(cTchd
					.getSourceAddress(), cTchd.getSourceInterface());
		}

		// SourceID is set only when a sensor is found for a dhcp, arp or switch source. For any
		// other source type, or when no sensor is found, the stored SourceID is left as is.
		if (sensor != null) {
			sb.append(", SourceID=");
			sb.append(sensor.getServiceID());
		}

		// where part for finding appropreate record
		sb.append(" WHERE ");
		sb.append("MACAddress = ");
		sb.append(" '" + escape(cTchd.getMacAddr()) + "'");
		sb.append(" AND ");
		sb.append("IPAddress = ");
		sb.append(" '" + escape(cTchd.getIPAddr()) + "'");
		sb.append(" AND ");
		if (cTchd.getUserID() == 0) {
			sb.append("User_ID");
			sb.append(" is NULL ");
		}
		else {
			sb.append("User_ID");
			sb.append(" = ");
			sb.append(" '" + cTchd.getUserID() + "'");
		}
		sb.append(" AND ");
		sb.append("ConnectedTime = ");
		sb.append(" '" + escape(cTchd.getConnectedTime()) + "'");
		sb.append(" AND ");
		// This is an optimistic check. The row changes only if its UpdateTime is not later than
		// the one this manager last read. For example, if another manager has written
		// "...21:11:40" while cTchd still holds "...21:11:32", no row matches and 0 is returned
		// instead of overwriting. When cTchd has no update time, only a row that still has none
		// matches.
		if (cTchd.getUpdateTime() == null) {
			sb.append("UpdateTime is NULL");
		}
		else {
			sb.append("(UpdateTime <= ");
			sb.append(" '" + escape(cTchd.getUpdateTime()) + "' ");
			sb.append(" or UpdateTime is NULL)");
		}
		sb.append(" AND ");
		sb.append("ReleasedTime is NULL");

		String sql = sb.toString();
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		}
		catch (DBConnectionNotPooledException e) {
			return -2;
		}
		catch (DBConnectionFailedException e) {
			return -1;
		}

		try {
			Logger.MANAGER.finest("Updates tchd. DATA=" + cTchd.toString()
					+ " TIME=" + currentTime);
			if (dbConnection.execute(sql) > 0) {
				ServerBase.setServerProperty("TCHD_UPDATE_TIME", formatter
						.format(new Date()));
				Logger.EVENT.fine(cTchd.getMacAddr() + '-' + cTchd.getIPAddr()
						+ " was updated successfully.");
				Logger.MANAGER.fine(cTchd.getMacAddr() + '-'
						+ cTchd.getIPAddr() + " was updated successfully.");
				return 1;
			}
			else {
				Logger.EVENT.fine(cTchd.getMacAddr() + '-' + cTchd.getIPAddr()
						+ " was not updated at " + currentTime
						+ " because of its data was already updated.");
				Logger.MANAGER.fine(cTchd.getMacAddr() + '-'
						+ cTchd.getIPAddr() + " was not updated at "
						+ currentTime
						+ " because of its data was already updated.");
				return 0;
			}
		}
		catch (SQLException exp) {
			Logger.MANAGER.warning("The Sql Exception: " + exp.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, " The Sql Exception is " + exp);
			return -3;
		}
		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Updates the tchd data with the owner. The data is only updated, if the
	 * owner of the terminal is changed suddenly.
	 * 
	 * @param cTchd
	 *            current tchd data
	 * @param currentTime
	 *            a current time
	 * @return a result code (either 1, 0 or minus value)
	 */
	public int updateTCHDwithOwner(CurrentTCHD cTchd, String currentTime) {
		DBConnection dbConnection = null;

		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("TerminalConnectionHistoryDB SET ");

		if (currentTime != null) {
			sb.append("UpdateTime = ");
			sb.append(" '" + escape(currentTime) + "' , ");
		}

		sb.append("ConnectionStatus = ");
		sb.append(" '" + escape(cTchd.getConnectionStatus()) + "' , ");

		sb.append("TerminalStatus = ");
		sb.append(" '" + escape(cTchd.getTerminalBitStatus()) + "' , ");

		sb.append("User_ID = ");
		sb.append(" '" + cTchd.getUserID() + "'");

		// where part for finding appropreate record
		sb.append(" WHERE ");
		sb.append("MACAddress = ");
		sb.append(" '" + escape(cTchd.getMacAddr()) + "'");
		sb.append(" AND ");
		sb.append("IPAddress = ");
		sb.append(" '" + escape(cTchd.getIPAddr()) + "'");
		sb.append(" AND ");

		// Only a row without an owner is matched, so a row that already has an owner is never
		// reassigned by this method.
		sb.append("User_ID");
		sb.append(" is NULL ");

		sb.append(" AND ");
		sb.append("ConnectedTime = ");
		sb.append(" '" + escape(cTchd.getConnectedTime()) + "'");
		sb.append(" AND ");
		if (cTchd.getUpdateTime() == null) {
			sb.append("UpdateTime is NULL");
		}
		else {
			sb.append("(UpdateTime <= ");
			sb.append(" '" + escape(cTchd.getUpdateTime()) + "' ");
			sb.append(" or UpdateTime is NULL)");
		}
		sb.append(" AND ");
		sb.append("ReleasedTime is NULL");

		String sql = sb.toString();
		Logger.MANAGER.info(" sql for updating = " + sql);

		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		}
		catch (DBConnectionNotPooledException e) {
			Logger.EXCEPTION.log(Level.WARNING, "While Updating TCHD. ", e);
			return -2;
		}
		catch (DBConnectionFailedException e) {
			Logger.EXCEPTION.log(Level.WARNING, "While Updating TCHD. ", e);
			return -1;
		}

		try {
			if (dbConnection.execute(sql) > 0) {
				ServerBase.setServerProperty("TCHD_UPDATE_TIME", formatter
						.format(new Date()));
				Logger.EVENT.fine(cTchd.getMacAddr() + '-' + cTchd.getIPAddr()
						+ " was updated successfully.");
				Logger.MANAGER.fine(cTchd.getMacAddr() + '-'
						+ cTchd.getIPAddr() + " was updated successfully.");
				return 1;
			}
			else {
				Logger.EVENT.fine(cTchd.getMacAddr() + '-' + cTchd.getIPAddr()
						+ " was not updated at " + currentTime
						+ " because of its data was already updated.");
				Logger.MANAGER.fine(cTchd.getMacAddr() + '-'
						+ cTchd.getIPAddr() + " was not updated at "
						+ currentTime
						+ " because of its data was already updated.");
				return 0;
			}
		}
		catch (SQLException exp) {
			Logger.MANAGER.warning("The Sql Exception: " + exp.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, " The Sql Exception is " + exp);
			return -3;
		}
		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Releases the record for sending the releasing event
	 * 
	 * @param cTchd
	 *            CurrentTCHD
	 * @return int(RETURN CODE)
	 */
	public int releaseTCHD(CurrentTCHD cTchd) {
		DBConnection dbConnection = null;

		long systemTime = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("TerminalConnectionHistoryDB SET ");
		sb.append("UpdateTime = ");
		sb.append(" '" + DateUtils.getTimeFromMillsForDB(systemTime) + "' , ");
		sb.append("ReleasedTime = ");
		// the last update time is used as the released time,
		// or the current system time if there is none
		if (cTchd.getUpdateTime() == null) {
			sb
					.append(" '" + DateUtils.getTimeFromMillsForDB(systemTime)
							+ "' , ");
		}
		else {
			sb.append(" '" + escape(cTchd.getUpdateTime()) + "'  ,");
		}
		sb.append("ConnectionStatus =");
		sb.append(" '" + escape(cTchd.getConnectionStatus()) + "' ");

		// where part for finding appropreate record
		sb.append(" WHERE ");
		sb.append("MACAddress = ");
		sb.append(" '" + escape(cTchd.getMacAddr()) + "'");
		sb.append(" AND ");
		sb.append("IPAddress = ");
		sb.append(" '" + escape(cTchd.getIPAddr()) + "'");
		sb.append(" AND ");
		if (cTchd.getUserID() == 0) {
			sb.append("User_ID");
			sb.append(" is NULL ");
		}
		else {
			sb.append("User_ID");
			sb.append(" = ");
			sb.append(" '" + cTchd.getUserID() + "'");
		}
		sb.append(" AND ");
		sb.append("ConnectedTime = ");
		sb.append(" '" + escape(cTchd.getConnectedTime()) + "'");

		String sql = sb.toString();

		Logger.MANAGER.info(" sql for releasing = " + sql);
		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();

			}
			catch (DBConnectionNotPooledException e) {
				return -2;
			}
			catch (DBConnectionFailedException e) {
				return -1;
			}

			// The update count is not checked, so 1 is returned even when no row matched. The
			// WHERE has no ReleasedTime or UpdateTime condition, so a row that is already released
			// and has the same key gets the new times as well.
			dbConnection.execute(sql);
			ServerBase.setServerProperty("TCHD_UPDATE_TIME", formatter
					.format(new Date()));
			return 1;

		}
		catch (SQLException exp) {
			Logger.MANAGER.warning("The Sql Exception: " + exp.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, " The Sql Exception is " + exp);
			return -3;
		}
		finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	/**
	 * Releases the record with the given released time
	 * 
	 * @param cTchd
	 *            CurrentTCHD
	 * @param releasedTime
	 *            String
	 * @return int(RETURN CODE)
	 */
	public int releaseTCHD(CurrentTCHD cTchd, String releasedTime) {
		DBConnection dbConnection = null;

		// UpdateTime is always the current time, while ReleasedTime comes from the caller.
		long systemTime = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("TerminalConnectionHistoryDB SET ");
		sb.append("UpdateTime = ");
		sb.append(" '" + DateUtils.getTimeFromMillsForDB(systemTime) + "' , ");
		sb.append("ReleasedTime = ");
		sb.append(" '" + escape(releasedTime) + "' , ");
		sb.append("ConnectionStatus =");
		sb.append(" '" + escape(cTchd.getConnectionStatus()) + "' ");

		// where part for finding appropreate record
		sb.append(" WHERE ");
		sb.append("MACAddress = ");
		sb.append(" '" + escape(cTchd.getMacAddr()) + "'");
		sb.append(" AND ");
		sb.append("IPAddress = ");
		sb.append(" '" + escape(cTchd.getIPAddr()) + "'");
		sb.append(" AND ");
		if (cTchd.getUserID() == 0) {
			sb.append("User_ID");
			sb.append(" is NULL ");
		}
		else {
			sb.append("User_ID");
			sb.append(" = ");
			sb.append(" '" + cTchd.getUserID() + "'");
		}
		sb.append(" AND ");
		sb.append("ConnectedTime = ");
		sb.append(" '" + escape(cTchd.getConnectedTime()) + "'");
		// only when the record was not updated after the known update time
		sb.append(" AND ");
		if (cTchd.getUpdateTime() == null) {
			sb.append("UpdateTime is NULL");
		}
		else {
			sb.append("(UpdateTime is NULL");
			sb.append(" or ");
			sb.append("UpdateTime <= ");
			sb.append(" '" + escape(cTchd.getUpdateTime()) + "') ");
		}
		sb.append(" AND ");
		sb.append("ReleasedTime is NULL");

		String sql = sb.toString();

		Logger.MANAGER.info(" sql for releasing = " + sql);
		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			}
			catch (DBConnectionNotPooledException e) {
				return -2;
			}
			catch (DBConnectionFailedException e) {
				return -1;
			}

			// 0 means the row was released or updated after cTchd was read, so nothing was
			// written.
			if (dbConnection.execute(sql) > 0) {
				ServerBase.setServerProperty("TCHD_UPDATE_TIME", formatter
						.format(new Date()));
				Logger.EVENT.fine(cTchd.getMacAddr() + ':' + cTchd.getIPAddr()
						+ " was released successfully.");
				Logger.MANAGER.fine(cTchd.getMacAddr() + ':'
						+ cTchd.getIPAddr() + " was released successfully.");
				return 1;
			}
			else {
				Logger.EVENT.fine(cTchd.getMacAddr() + ':' + cTchd.getIPAddr()
						+ " was not released at " + cTchd.getUpdateTime()
						+ " because of its data was already updated.");
				Logger.MANAGER.fine(cTchd.getMacAddr() + ':'
						+ cTchd.getIPAddr() + " was not released at "
						+ cTchd.getUpdateTime()
						+ " because of its data was already updated.");
				return 0;
			}

		}
		catch (SQLException exp) {
			Logger.MANAGER.warning("The Sql Exception: " + exp.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, " The Sql Exception is " + exp);
			return -3;
		}
		finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	/**
	 * Releases all active/sleeping tchds
	 * 
	 * @return int updated rows
	 */
	public int releaseAllTCHDs() {
		DBConnection dbConnection = null;

		long systemTime = System.currentTimeMillis();
		String time = DateUtils.getTimeFromMillsForDB(systemTime);

		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("TerminalConnectionHistoryDB SET ");
		sb.append("UpdateTime = ");
		sb.append(" '" + time + "' , ");
		sb.append("ReleasedTime = ");
		sb.append(" '" + time + "' , ");
		sb.append("ConnectionStatus =");
		sb.append(" 'released' ");

		// where part for finding appropreate record
		sb.append(" WHERE ");
		// This matches rows of every manager, not only this one, in either live status.
		// ReleasedTime and UpdateTime both get the same timestamp.
		sb.append("ConnectionStatus = ");
		sb.append(" 'active'");
		sb.append(" OR ");
		sb.append("ConnectionStatus = ");
		sb.append(" 'sleeping'");

		String sql = sb.toString();

		Logger.MANAGER.info(" sql for releasing All = " + sql);
		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			}
			catch (DBConnectionNotPooledException e) {
				return -2;
			}
			catch (DBConnectionFailedException e) {
				return -1;
			}

			int result = dbConnection.execute(sql);
			ServerBase.setServerProperty("TCHD_UPDATE_TIME", formatter
					.format(new Date()));
			Logger.MANAGER.finest("Changed status to released of TCHDS :"
					+ result);
			return result;

		}
		catch (SQLException exp) {
			Logger.MANAGER.warning("The Sql Exception: " + exp.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, " The Sql Exception is " + exp);
			// A SQL failure returns -1, the same code as a failed connection, so the caller cannot
			// tell the two apart.
			return -1;
		}
		finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	/**
	 * Creates and returns a sql for modification of a tchd registered in the DB
	 * 
	 * @param tchd
	 *            <code>TerminalConnectionHistoryData</code> which is going
	 *            to be updated
	 * @return sql <code>String</code> for updating this tchd
	 */
	private String getTCHDModifySql(TerminalConnectionHistoryData tchd) {
		boolean alreadySet = false; // for checking if coloumn is set before

		StringBuffer sb = new StringBuffer();

		sb.append("UPDATE ");
		sb.append("TerminalConnectionHistoryDB SET ");

		// assigned IP Address
		if (tchd.getAssignedIPAddress() != null
				&& tchd.getAssignedIPAddress().trim().length() != 0) {
			sb.append("AssignedIPAddress = ");
			sb.append(" '" + escape(tchd.getAssignedIPAddress()) + "'  ");
			alreadySet = true;
		}

		// connection status
		if (tchd.getConnectionStatus() != null
				&& tchd.getConnectionStatus().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append("ConnectionStatus = ");
			sb.append("  '" + escape(tchd.getConnectionStatus()) + "' ");
			alreadySet = true;
		}

		// Terminal Status
		if (tchd.getTerminalStatusBit() != null
				&& tchd.getTerminalStatusBit().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append("TerminalStatus = ");
			sb.append(" '" + DataManager.escapeSpecials(tchd.getTerminalStatusBit()) + "' ");
			alreadySet = true;
		}

		// Source Type
		if (tchd.getDataSourceType() != null
				&& tchd.getDataSourceType().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append("SourceType = ");
			sb.append(" '" + escape(tchd.getDataSourceType()) + "' ");
			alreadySet = true;
		}

		// Source Address
		if (tchd.getDataSourceAddress() != null
				&& tchd.getDataSourceAddress().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append("SourceAddress = ");
			sb.append(" '" + escape(tchd.getDataSourceAddress()) + "' ");
			alreadySet = true;
		}

		// source interface
		if (tchd.getDataSourceInterface() != null
				&& tchd.getDataSourceInterface().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append("SourceInterface = ");
			sb.append(" '" + escape(tchd.getDataSourceInterface()) + "' ");
			alreadySet = true;
		}

		// source id
		if (tchd.getDataSourceID() != null
				&& tchd.getDataSourceID().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append("SourceID = ");
			sb.append(" '" + escape(tchd.getDataSourceID()) + "' ");
			alreadySet = true;
		}

		// Updated Time
		if (tchd.getUpdatedTime() != null
				&& tchd.getUpdatedTime().trim().length() != 0) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append("UpdateTime = ");
			sb.append(" '" + escape(tchd.getUpdatedTime()) + "' ");
			alreadySet = true;
		}

		// ReleasedTime the looping mayend from null to zero
		// so must be checked
		if (tchd.getReleasedTime() != null
				&& tchd.getReleasedTime().trim().length() != 0
				&& !tchd.getReleasedTime().equals("0")) {
			if (alreadySet) {
				sb.append(" , ");
			}
			sb.append("ReleasedTime = ");
			sb.append(" '" + escape(tchd.getReleasedTime()) + "' ");
		}

		// where part for finding appropreute record
		sb.append(" WHERE ");
		sb.append("MACAddress = ");
		sb.append(" '" + escape(tchd.getMACAddress()) + "'");
		sb.append(" AND ");
		sb.append("IPAddress = ");
		sb.append(" '" + escape(tchd.getIPAddress()) + "'");
		sb.append(" AND ");
		if (tchd.getUserID() == 0) {
			sb.append("User_ID");
			sb.append(" is NULL ");
		}
		else {
			sb.append("User_ID");
			sb.append(" = ");
			sb.append(" '" + tchd.getUserID() + "'");
		}
		sb.append(" AND ");
		sb.append("ConnectedTime = ");
		sb.append(" '" + escape(tchd.getConnectedTime()) + "'");

		return sb.toString();
	}

	/**
	 * Searches the unreleased tchds which have the given mac address or the
	 * given ip address
	 * 
	 * @param macAddress
	 *            a mac address
	 * @param ipAddress
	 *            an ip address
	 * @return an array of objects (LinkedList:list of TCHD, Integer:return
	 *         code)
	 */

	public Object[] getCorespondingTCHDs(String macAddress, String ipAddress) {
		DBConnection dbConnection = null;
		LinkedList tchdList = new LinkedList();

		// This returns unreleased rows of any manager that match either address. One call can
		// therefore return rows for the MAC under other IPs and rows for the IP under other MACs.
		StringBuffer sb = new StringBuffer();
		sb.append(" Select * from ");
		sb.append("TerminalConnectionHistoryDB");
		sb.append(" where ");
		sb.append("ReleasedTime");
		sb.append(" is NULL AND ( ");
		sb.append("MACAddress");
		sb.append(" = '");
		sb.append(escape(macAddress));
		sb.append("' OR ");
		sb.append("IPAddress");
		sb.append(" = '");
		sb.append(escape(ipAddress));
		sb.append("' )");

		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			}
			catch (DBConnectionNotPooledException e) {
				return new Object[] { null, new Integer(-2) };
			}
			catch (DBConnectionFailedException e) {
				return new Object[] { null, new Integer(-1) };
			}
			Logger.MANAGER
					.info("The Sql query for Already exists Terminal List is "
							+ sb.toString());

			OrderedMap[] maps = dbConnection.select(sb.toString());

			for (int i = 0, max = maps.length; i < max; i++) {
				OrderedMap rs = maps[i];
				TerminalConnectionHistoryData tchd = new TerminalConnectionHistoryData();
				setTCHD(tchd, rs);
				tchdList.add(tchd);
			}

			return new Object[] { tchdList, new Integer(1) };

		}
		catch (SQLException se) {
			Logger.MANAGER.info("SQLException Occured");
			Logger.EXCEPTION.log(Level.WARNING, "The Exception is ", se);
		}
		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}

		return new Object[] { null, new Integer(-3) };
	}

	/**
	 * Deletes the terminal connection history data which are elder than the
	 * given time
	 * 
	 * @param deleteTime
	 *            a delete time
	 * @return int
	 * @throws SQLException
	 */
	public int deleteTCHDHistoryData(String deleteTime) throws SQLException,
			DBConnectionNotPooledException, DBConnectionFailedException {
		// Every error is logged and rethrown to the caller rather than mapped to a return code.
		DBConnection dbConnection = null;

		String sql = getTCHDDeleteHistorySQL(deleteTime);

		Logger.MANAGER.info(" sql for delete history = " + sql);
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		}
		catch (DBConnectionNotPooledException e) {
			Logger.TCHD.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is" + e);
			throw e;
		}
		catch (DBConnectionFailedException e) {
			Logger.TCHD.info("DBConnection Failed Exception");
			Logger.EXCEPTION.log(Level.WARNING,
					"The Connection Failed Exception is" + e);
			throw e;
		}

		try {
			int result = dbConnection.execute(sql);
			ServerBase.setServerProperty("TCHD_UPDATE_TIME", formatter
					.format(new Date()));
			Logger.TCHD
					.info(" Terminal History Deletion is success. Deleted number is "
							+ result);
			return result;
		}
		catch (SQLException exp) {
			Logger.TCHD.info("The Sql Exception is occured");
			Logger.EXCEPTION.log(Level.WARNING, " The Sql Exception is " + exp);
			throw exp;
		}
		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Returns the sql(statement) for deleting the terminal connection history
	 * data of this manager which have connected time equal to or elder than
	 * the given date
	 * 
	 * @param deleteTime
	 *            a delete time
	 * @return an sql
	 */
	private String getTCHDDeleteHistorySQL(String deleteTime) {
		StringBuffer sb = new StringBuffer();
		sb.append(" Delete from ");
		sb.append("TerminalConnectionHistoryDB");
		// Only rows of this manager with ConnectedTime at or before deleteTime are deleted,
		// including rows that are still unreleased.
		sb.append(" where ");
		sb.append("ConnectedTime");
		sb.append(" <= '");
		sb.append(escape(deleteTime));
		sb.append("' ");
		sb.append(" and ");
		sb.append("ManagerID");
		sb.append(" = ");
		sb.append(KOBANManager.ID);
		return sb.toString();
	}

	/**
	 * Searches for the history details of a terminal
	 * 
	 * @param macAddress
	 * @return Object[ tchdList,nodatasource status]
	 */
	public Object[] detailHistory(String macAddress) {
		DBConnection dbConnection = null;
		LinkedList tchdList = new LinkedList();

		StringBuffer sb = new StringBuffer();
		// Only rows written by this manager are returned.
		sb.append(" Select * from ");
		sb.append("TerminalConnectionHistoryDB");
		sb.append(" where ");
		sb.append("MACAddress");
		sb.append(" = '");
		sb.append(escape(macAddress));
		sb.append("' AND ");
		sb.append("ManagerID");
		sb.append(" = " + KOBANManager.ID);
		// latest records first
		sb.append(" ORDER BY ");
		sb.append("ConnectedTime");
		sb.append(" DESC");
		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			}
			catch (DBConnectionNotPooledException e) {
				return new Object[] { null, new Integer(-2) };
			}
			catch (DBConnectionFailedException e) {
				return new Object[] { null, new Integer(-1) };
			}
			Logger.MANAGER
					.info("The Sql query for Searching Terminal history Details ..."
							+ sb.toString());

			OrderedMap[] maps = dbConnection.select(sb.toString());

			for (int i = 0, max = maps.length; i < max; i++) {
				OrderedMap rs = maps[i];
				TerminalConnectionHistoryData tchd = new TerminalConnectionHistoryData();
				setTCHD(tchd, rs);
				tchdList.add(tchd);
			}
			return new Object[] { tchdList, new Integer(1) };

		}
		catch (SQLException se) {
			Logger.MANAGER.info("SQLException Occured...");
			Logger.EXCEPTION.log(Level.WARNING, "The Exception is ", se);
		}
		catch (Exception exp1) {
			exp1.printStackTrace();
		}
		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
		return new Object[] { null, new Integer(-3) };
	}

	/**
	 * This method is for getting past tchd information for unregistered
	 * terminal, because they got no information such as location_id and
	 * building_id
	 * 
	 * @param mac
	 * @return PastTCHD
	 */
	public PastTCHD getPastTCHD(String mac) throws DBAccessException {
		DBConnection dbConnection = null;

		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");

		sb.append("IPAddress, ");
		sb.append("AddressType, ");
		sb.append("SourceAddress, ");
		sb.append("SourceName, ");
		sb.append("SourceInterface, ");
		sb.append("ConnectedTime, ");
		sb.append("ManagerID");
		sb.append(" FROM TerminalConnectionHistoryDB");
		sb.append(" WHERE MACAddress='");
		sb.append(escape(mac));
		// This picks the row or rows with the latest ConnectedTime for the MAC, written by any
		// manager.
		sb.append("' AND ConnectedTime=(");
		sb.append("SELECT MAX(ConnectedTime) FROM ");
		sb.append("TerminalConnectionHistoryDB");
		sb.append(" WHERE MACAddress='");
		sb.append(escape(mac));
		sb.append("' GROUP BY MACAddress)");
		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();

			}
			catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			}
			catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}

			if (dbConnection == null) {
				Logger.MANAGER
						.info("Unable to create DB Connection, getting Past TCHD for unregistered terminal failed");
				return null;
			}

			Logger.MANAGER
					.info("The Sql query for getting Past tchd information for Unregistered terminal is "
							+ sb.toString());

			OrderedMap[] maps = dbConnection.select(sb.toString());

			// A MAC without any history gives null.
			if (maps.length < 1) {
				Logger.MANAGER
						.fine("No PstTCHD for unregistered terminal, mac is :"
								+ mac);
				return null;
			}

			PastTCHD pasttchd = null;

			// only the first record is used
			if (maps.length > 0) {
				OrderedMap rs = maps[0];

				pasttchd = new PastTCHD();

				pasttchd.setMacAddr(mac);
				pasttchd.setIpAddr(rs.get("IPAddress"));
				// AddressType and ManagerID must be numeric; otherwise NumberFormatException
				// leaves this method.
				pasttchd.setIpAddrType(Integer.parseInt(rs
						.get("AddressType")));
				pasttchd.setDataSourceName(rs.get("SourceName"));
				pasttchd.setDataSourceAddress(rs
						.get("SourceAddress"));
				pasttchd.setDataSourceInterface(rs
						.get("SourceInterface"));
				pasttchd.setConnectedTime(rs.get("ConnectedTime"));

				int id = Integer.parseInt(rs.get("ManagerID"));

				// -1 marks a record written by this manager itself; the ID of any other manager is
				// passed on.
				if (KOBANManager.ID == id) {
					pasttchd.setManagerID(-1);
				}
				else {
					pasttchd.setManagerID(id);
				}
			}

			return pasttchd;

		}
		catch (SQLException se) {
			Logger.MANAGER.info("SQLException Occured");
			Logger.EXCEPTION.log(Level.WARNING, "The Exception is ", se);
			throw new DBAccessException(se);
		}
		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * 
	 * Removes the fractional seconds from a date string, e.g.
	 * "2008-09-29 21:11:32.0" becomes "2008-09-29 21:11:32"
	 * 
	 * @param date
	 * @return String date in the formated rquired format
	 */

	private String formatDate(String date) {

		String mydate = null;
		String[] ipt = null;

		if (date != null) {

			// Splitting on ':' puts the seconds and any fraction in part 2. "2008-09-29
			// 21:11:32.0" splits into "2008-09-29 21", "11" and "32.0", and is rebuilt as
			// "2008-09-29 21:11:32". A non-null date needs at least two colons, or ipt[2] throws
			// ArrayIndexOutOfBoundsException.
			String[] myinput = date.split("[:]");
			ipt = myinput;

		}

		if (ipt != null) {
			String l[] = ipt[2].split("[.]");

			if (l.length > 1) {
				ipt[2] = l[0];
				mydate = (ipt[0] + ":" + ipt[1] + ":" + ipt[2]);

				return mydate;
			}
		}

		// A null date, or one without a fraction, is returned unchanged.
		return date;

	}

	/**
	 * get the static IP of a terminal from last managed DB information
	 * 
	 * @param mac
	 *            a mac address
	 * @return list of static IP addresses
	 */
	public ArrayList<String> getStaticIP(String mac) throws DBAccessException {
		DBConnection dbConnection = null;

		// for Terminal table
		StringBuffer sb1 = new StringBuffer();
		sb1.append("SELECT ");
		sb1.append("terminal_ipaddress");
		sb1.append(" FROM ");
		sb1.append("Terminal");
		sb1.append(" WHERE ");
		sb1.append("Terminal_MACAddress");
		// The MAC is matched with LIKE, so it is used as a pattern.
		sb1.append(" LIKE '");
		sb1.append(escape(mac));
		sb1.append("'");

		// for TerminalAddress table
		StringBuffer sb2 = new StringBuffer();
		sb2.append("SELECT ");
		sb2.append("IPAddress");
		sb2.append(" FROM ");
		sb2.append("TerminalAddress");
		sb2.append(" WHERE ");
		sb2.append("MACAddress");
		sb2.append(" LIKE '");
		sb2.append(escape(mac));
		sb2.append("'");

		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();

			}
			catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			}
			catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}

			if (dbConnection == null) {
				Logger.MANAGER
						.info("Unable to create DB Connection, getting Static IPAddress failed");
				return null;
			}

			Logger.MANAGER
					.info("The Sql query for getting static IPAddress of terminal  "
							+ sb1.toString() + "\n" + sb2.toString());

			// from Terminal table
			OrderedMap[] maps = dbConnection.select(sb1.toString());

			// When the Terminal table has no row, the result is null even if TerminalAddress has
			// addresses for the MAC.
			if (maps.length < 1) {
				Logger.MANAGER.fine("No Static IPAddress for terminal, mac is :"
						+ mac);
				return null;
			}

			// from TerminalAddress table
			OrderedMap[] maps2 = dbConnection.select(sb2.toString());

			// Terminal addresses come first, then TerminalAddress ones, with duplicates dropped.
			ArrayList<String> staticIPs = new ArrayList<String>();

			for (int i = 0, max = maps.length; i < max; i++) {
				OrderedMap rs = maps[i];
				String staticIP = rs
						.get("terminal_ipaddress");
				if (!staticIPs.contains(staticIP)) {
					staticIPs.add(staticIP);
				}
			}

			// if exists static IP in TerminalAddress table
			if (maps2.length > 0) {
				for (int i = 0, max = maps2.length; i < max; i++) {
					OrderedMap rs = maps2[i];
					String staticIP = rs
							.get("IPAddress");
					if (!staticIPs.contains(staticIP)) {
						staticIPs.add(staticIP);
					}
				}
			}

			return staticIPs;

		}
		catch (SQLException se) {
			Logger.MANAGER.info("SQLException Occured");
			Logger.EXCEPTION.log(Level.WARNING, "The Exception is ", se);
			throw new DBAccessException(se);
		}
		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

}
