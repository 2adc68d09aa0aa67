/*
 * Builds SQL text that counts or lists switch ports, filtered by one of several id columns, and
 * runs it through connections borrowed from DBConnectionPoolManager. Each public method picks a
 * column name and hands it to a query builder: getSQLToGetPortCount for counts, or the subclass's
 * paged getSQLToGetPortList for lists. The built text then goes to getPortCount or getPortList.
 * Every row becomes a Port through createPort, which runs one more query per port to collect its
 * default router addresses. Each query borrows a connection and gives it back in a finally block.
 */
package com.selvinia.mobius.manager.database.masterbrowser;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.switches.Port;
import com.selvinia.mobius.switches.PortList;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Subclasses supply only the four-argument getSQLToGetPortList, which can build on the
 * three-argument version below.
 */
public abstract class RegisteredPortDBManager {

	/**
	 * This Methods will get the port count for the particular area id
	 * 
	 * @param nlocationids
	 */
	public int getPortCountBaseN(long[] nlocationids) throws DBAccessException {
		// Counts ports whose own nlocation_id is in the given ids; a null, empty or
		// non-positive-first array counts every port.
		String sql = getSQLToGetPortCount("Port.nlocation_id", nlocationids);

		Logger.EVENT.info("The Port count query" + sql);
		Logger.MANAGER.info("The Port count query" + sql);

		return getPortCount(sql);
	}

	/**
	 * Filters on the owning switch's organization, which is reachable because the count query
	 * joins Switch onto Port.
	 */
	public int getPortCountBaseO(long[] organizationids)
			throws DBAccessException {
		String sql = getSQLToGetPortCount("Switch.Organization_ID",
				organizationids);

		Logger.EVENT.info("The Port count query" + sql);
		Logger.MANAGER.info("The Port count query" + sql);

		return getPortCount(sql);
	}

	/**
	 * Filters on the switch's Glocation_ID, not the port's, so ports are grouped by where their
	 * switch sits.
	 */
	public int getPortCountBaseSwitchG(long[] switchglocationids)
			throws DBAccessException {
		String sql = getSQLToGetPortCount("Switch.Glocation_ID",
				switchglocationids);

		Logger.EVENT.info("The Port count query" + sql);
		Logger.MANAGER.info("The Port count query" + sql);

		return getPortCount(sql);
	}

	/**
	 * Filters on the port's own glocation_id column, unlike getPortCountBaseSwitchG.
	 */
	public int getPortCountBasePortG(long[] portglocationids)
			throws DBAccessException {
		String sql = getSQLToGetPortCount("Port.glocation_id", portglocationids);

		Logger.EVENT.info("The Port count query" + sql);
		Logger.MANAGER.info("The Port count query" + sql);

		return getPortCount(sql);
	}

	/**
	 * This Methods get the list of ports in a particular area id
	 * 
	 * @param nlocationids
	 * @param lastid
	 * @param limit
	 */

	public PortList getPortListBaseN(long[] nlocationids, long lastid, int limit)
			throws DBAccessException {
		// Rows come back ordered by port_id, so a caller can pass the last id it received as
		// lastid to fetch the next page.
		String sql = getSQLToGetPortList("Port.nlocation_id", nlocationids,
				lastid, limit);

		Logger.EVENT.info("The Query for the Port List" + sql);
		Logger.MANAGER.info("The Query for the Port List" + sql);

		return getPortList(sql);
	}

	/**
	 * Builds the same query as getPortListBaseN but logs it only to the EVENT logger.
	 */
	public PortList getPortListSwitchBaseN(long[] nlocationids, long lastid,
			int limit) throws DBAccessException {
		String sql = getSQLToGetPortList("Port.nlocation_id", nlocationids,
				lastid, limit);

		Logger.EVENT.info("The Query for the Port List" + sql);

		return getPortList(sql);
	}

	public PortList getPortListBaseO(long[] organizationids, long lastid,
			int limit) throws DBAccessException {
		Logger.MANAGER.info("Inside the getPortListBaseO method");

		String sql = getSQLToGetPortList("Switch.Organization_ID",
				organizationids, lastid, limit);

		Logger.EVENT.info("The Query for the Port List" + sql);
		Logger.MANAGER.info("The Query for the Port List" + sql);

		return getPortList(sql);
	}

	public PortList getPortListSwitchBaseO(long[] organizationids, long lastid,
			int limit) throws DBAccessException {
		String sql = getSQLToGetPortList("Switch.Organization_ID",
				organizationids, lastid, limit);

		Logger.EVENT.info("The Query for the Port List" + sql);
		Logger.MANAGER.info("The Query for the Port List" + sql);

		return getPortList(sql);
	}

	/**
	 * Same paging contract as the other list methods; a null result means no ports matched, not an
	 * empty list.
	 */
	public PortList getPortsBaseSwitchG(long[] glocationids, long lastid,
			int limit) throws DBAccessException {
		String sql = getSQLToGetPortList("Switch.Glocation_ID", glocationids,
				lastid, limit);

		Logger.EVENT.info("The Query for the Port List" + sql);
		Logger.MANAGER.info("The Query for the Port List" + sql);

		return getPortList(sql);
	}

	public PortList getPortsBasePortG(long[] glocationids, long lastid,
			int limit) throws DBAccessException {
		String sql = getSQLToGetPortList("Port.glocation_id", glocationids,
				lastid, limit);

		Logger.EVENT.info("The Query for the Port List" + sql);
		Logger.MANAGER.info("The Query for the Port List" + sql);

		return getPortList(sql);
	}

	/**
	 * This Method will get the Sql query for the Port Count
	 * 
	 * @param locationname
	 * @param ids
	 */
	private String getSQLToGetPortCount(String locationname, long[] ids) {
		// The result has the form "SELECT COUNT(Port.port_id) FROM Port LEFT JOIN Switch ON
		// Port.switch_id=Switch.Switch_ID" plus an optional filter.
		StringBuffer sb = new StringBuffer();

		sb.append("SELECT COUNT(");
		sb.append("Port");
		sb.append(".");
		sb.append("port_id");
		sb.append(") FROM ");
		sb.append("Port");
		sb.append(" LEFT JOIN ");
		sb.append("Switch");
		sb.append(" ON ");
		sb.append("Port");
		sb.append(".");
		sb.append("switch_id");
		sb.append("=");
		sb.append("Switch");
		sb.append(".");
		sb.append("Switch_ID");

		// The filter is added only when the array is non-empty and its first id is positive.
		// Otherwise the count covers all ports. Only ids[0] is tested; later ids are appended as
		// they are.
		if (ids != null && ids.length > 0 && ids[0] > 0) {
			sb.append(" WHERE ");
			sb.append(locationname);
			sb.append(" IN (");

			// Joins the ids with commas. For example, {3, 7} with "Port.nlocation_id" yields "
			// WHERE Port.nlocation_id IN (3,7)".
			for (int i = 0; i < ids.length; i++) {
				if (i != 0) {
					sb.append(",");
				}

				sb.append(ids[i]);
			}

			sb.append(")");
		}

		Logger.EVENT.info("The query to get the Port count" + sb.toString());
		Logger.MANAGER.info("The query to get the Port count" + sb.toString());

		return sb.toString();
	}

	/**
	 * This Method will run the given count query and return the port count
	 * 
	 * @param sql
	 * 
	 */
	private int getPortCount(String sql) throws DBAccessException {
		// A failure to get a pooled connection is logged and rethrown as DBAccessException, before
		// any query runs.
		DBConnection dbcon;
		try {
			dbcon = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.MANAGER.warning("Failed to connect to DB : "
					+ e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.MANAGER.warning("Failed to connect to DB : "
					+ e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
			throw new DBAccessException(e);
		}

		String countStr = null;
		try {
			OrderedMap map[] = dbcon.select(sql);
			// A COUNT query should always return one row, so an empty result is treated as an
			// error rather than as zero.
			if (map.length < 1) {
				Logger.SWITCH.warning("Nothing record was returned from SQL="
						+ sql);
				throw new DBAccessException(sql);
			}
			// Reads the first column of the first row by position, since the COUNT column has no
			// alias.
			countStr = map[0].get(0);
		} catch (SQLException e) {
			Logger.SWITCH.warning("Failed to get count of port. SQL=" + sql
					+ " ERROR=" + e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While getting count of port.",
					e);
			throw new DBAccessException(e);
		} finally {
			// The connection is given back before the count string is parsed, so a parse failure
			// cannot leave it checked out.
			if (dbcon != null) {
				dbcon.close();
			}
		}

		try {
			// Integer.parseInt also throws NumberFormatException on a null string, so a missing
			// value ends in DBAccessException too.
			int count = Integer.parseInt(countStr);

			Logger.EVENT.info("Port count is " + count);
			Logger.MANAGER.info("Port count is " + count);
			return count;
		} catch (NumberFormatException e) {
			Logger.EVENT
					.warning("Unable to get count port since of Invalid count was returned. VALUE="
							+ countStr);
			Logger.SWITCH
					.warning("Unable to get count port since of Invalid count was returned. VALUE="
							+ countStr);
			throw new DBAccessException(e);
		}
	}

	/**
	 * This Methods get the ports for the switches
	 * 
	 * @param ids
	 * @param lastid
	 * @param limit
	 */
	public PortList getPortListBasePortG(long[] ids, long lastid, int limit)
			throws DBAccessException {
		// Builds the same query as getPortsBasePortG under another name.
		String sql = getSQLToGetPortList("Port.glocation_id", ids, lastid,
				limit);

		Logger.EVENT.info("The Query to get the Port List" + sql);
		Logger.MANAGER.info("The Query to get the Port List" + sql);

		return getPortList(sql);
	}

	/**
	 * Implementations receive the column name and ids from the public list methods. They must
	 * return complete query text that getPortList can run directly.
	 */
	protected abstract String getSQLToGetPortList(String locationname,
			long[] ids, long lastid, int limit);

	/**
	 * The returned text starts at the column list, without the SELECT keyword. The caller must put
	 * that keyword, and any row limit, in front of it.
	 */
	protected String getSQLToGetPortList(String locationname, long[] ids,
			long lastid) {
		StringBuffer sb = new StringBuffer();

		boolean isWHERE = false;

		// The join brings in switch name and address and network fields, and createPort reads
		// these by name. The unqualified names assume no other joined table has a column of the
		// same name.
		sb.append("Switchname");
		sb.append(", ");
		sb.append("Switch");
		sb.append(".");
		sb.append("IPAddress");// For switch ipaddress
		sb.append(", ");
		sb.append("NetworkAddress");// For NetworkAddress of network
		sb.append(", ");
		sb.append("NetworkName");
		sb.append(", ");
		sb.append("SubnetMask");
		sb.append(", ");
		sb.append("Port");
		sb.append(".* FROM ");
		sb.append("Port");
		sb.append(" LEFT JOIN ");
		sb.append("Switch");
		sb.append(" ON ");
		sb.append("Port");
		sb.append(".");
		sb.append("switch_id");
		sb.append("=");
		sb.append("Switch");
		sb.append(".");
		sb.append("Switch_ID");

		sb.append(" LEFT JOIN ");
		sb.append("Network");
		sb.append(" ON ");
		sb.append("Port");
		sb.append(".");
		sb.append("network_id");
		sb.append("=");
		sb.append("Network");
		sb.append(".");
		sb.append("Network_ID");

		// A positive lastid keeps only ports after it, which makes keyset paging possible. A
		// lastid of 0 or less starts from the first port.
		if (lastid > 0) {
			sb.append(" WHERE ");
			sb.append("Port");
			sb.append(".");
			sb.append("port_id");
			sb.append(">");
			sb.append(lastid);

			isWHERE = true;
		}

		// isWHERE decides whether the id filter opens the clause or joins it with AND. For
		// example, lastid 50 and ids {2} give " WHERE Port.port_id>50 AND <column> IN (2)".
		if (ids != null && ids.length > 0 && ids[0] > 0) {
			if (isWHERE) {
				sb.append(" AND ");
			} else {
				sb.append(" WHERE ");
			}

			sb.append(locationname);
			sb.append(" IN (");

			for (int i = 0; i < ids.length; i++) {
				if (i != 0) {
					sb.append(",");
				}

				sb.append(ids[i]);
			}

			sb.append(")");
		}

		// Ordering by port_id keeps pages stable and makes the last port's id a valid lastid for
		// the next call.
		sb.append(" ORDER BY ");
		sb.append("Port");
		sb.append(".");
		sb.append("port_id");

		return sb.toString();
	}

	/**
	 * This Methods get the ports for a particular port id
	 * 
	 * @param portid
	 * @throws DBAccessException
	 */
	public Port getPortFromID(long portid) throws DBAccessException {
		// Selects only Port columns with no joins, so the switch and network fields that
		// createPort reads are not in this row.
		StringBuffer sb = new StringBuffer();

		sb.append("SELECT * FROM ");
		sb.append("Port");
		sb.append(" WHERE ");
		sb.append("port_id");
		sb.append("=");
		sb.append(portid);

		String sql = sb.toString();

		Logger.EVENT.info("The query get the Port" + sql);
		Logger.MANAGER.info("The query get the Port" + sql);

		DBConnection dbcon;
		try {
			dbcon = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.MANAGER.warning("DBConnectionNotPooledException");
			Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.MANAGER.warning("DBConnectionFailedException");
			Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
			throw new DBAccessException(e);
		}

		try {
			OrderedMap[] maps = dbcon.select(sql);

			// A missing port returns null instead of throwing, so callers must check for null.
			if (maps.length < 1) {
				Logger.SWITCH.warning("Port as " + portid
						+ " doesn't exist in db.");
				return null;
			}

			Logger.EVENT.info("Found port as " + portid);
			Logger.SWITCH.info("Found port as " + portid);

			// createPort borrows its own connection while this one is still open, so a lookup
			// holds two pooled connections at once.
			return createPort(maps[0]);
		} catch (SQLException e) {
			Logger.SWITCH.warning("Failed selecting port. SQL=" + sql
					+ " ERROR=" + e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While selecting port.", e);
			throw new DBAccessException(e);
		} finally {
			if (dbcon != null) {
				dbcon.close();
			}
		}
	}

	/**
	 * The SQL must already be a complete, runnable query, as produced by the subclass's
	 * getSQLToGetPortList.
	 */
	private PortList getPortList(String sql) throws DBAccessException {
		DBConnection dbcon;
		try {
			dbcon = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.MANAGER.warning("DBConnectionNotPooledException");
			Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.MANAGER.warning("DBConnectionFailedException");
			Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
			throw new DBAccessException(e);
		}

		try {
			OrderedMap[] maps = dbcon.select(sql);

			Logger.EVENT.info(maps.length + " ports were found.");
			Logger.SWITCH.info(maps.length + " ports were found.");

			// An empty result returns null, not an empty PortList.
			if (maps.length < 1) {
				return null;
			}

			// Each createPort call borrows and returns a second connection while this one stays
			// checked out. A list of N ports therefore makes N+1 pool checkouts, with at most two
			// held at a time.
			PortList portList = new PortList(maps.length);
			for (int i = 0; i < maps.length; i++) {
				portList.add(createPort(maps[i]));
			}

			return portList;
		} catch (SQLException e) {
			Logger.SWITCH.warning("Failed selecting ports. SQL=" + sql
					+ " ERROR=" + e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While selecting ports.", e);
			throw new DBAccessException(e);
		} finally {
			if (dbcon != null) {
				dbcon.close();
			}
		}
	}

	/**
	 * This Method will create the port Object with the help of Orders Map
	 * 
	 * @param map
	 * @throws DBAccessException
	 */
	private Port createPort(OrderedMap map) throws DBAccessException {
		DBConnection dbConn = null;
		// switch_id, port_id and portnumber are parsed without a null check. A missing or
		// non-numeric value throws NumberFormatException, which is not wrapped in
		// DBAccessException.
		Port port = new Port();

		port.setSwitch_id(Long.parseLong(map.get("switch_id")));
		port.setSwitchName(map.get("Switchname"));
		port.setIpAddress(map.get("IPAddress"));

		port.setNetworkAddress(map.get("NetworkAddress"));
		port.setNetworkName(map.get("NetworkName"));
		port.setSubNetMask(map.get("SubnetMask"));

		port.setPort_id(Long.parseLong(map.get("port_id")));
		port.setPortName(map.get("portname"));
		port.setPortNumber(Integer.parseInt(map.get("portnumber")));

		port.setMediaType(map.get("mediatype"));
		port.setPortSecurityType(map.get("portsecuritytype"));
		port.setPortStatus(map.get("portstatus"));

		// A null network_id leaves networkID at 0, and the router query then runs with network_id
		// = 0.
		long networkID = 0;
		if (map.get("network_id") != null)
			networkID = Long.parseLong(map.get("network_id"));

		StringBuffer sb2 = new StringBuffer();

		sb2.append(" SELECT ");
		sb2.append("ipaddress");
		sb2.append(" FROM ");
		sb2.append("DEFAULTRouter");
		sb2.append(" WHERE ");
		sb2.append("DEFAULTRouter");
		sb2.append(".");
		sb2.append("network_id");
		sb2.append(" = ");
		sb2.append(networkID);

		String sql2 = sb2.toString();

		try {
			// A fresh connection is borrowed for each port. Failures to get it propagate as
			// DBAccessException and abort building the whole list.
			dbConn = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.MANAGER.warning("DBConnectionNotPooledException");
			Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.MANAGER.warning("DBConnectionFailedException");
			Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
			throw new DBAccessException(e);
		}

		try {
			OrderedMap[] maps = dbConn.select(sql2);

			StringBuffer sb3 = new StringBuffer();

			// Joins every matching ipaddress with commas. For example, two router rows "a" and "b"
			// give "a,b", and no rows give an empty string.
			for (int i = 0; i < maps.length; i++) {
				if (i != 0)
					sb3.append(",");

				sb3.append(maps[i].get("ipaddress"));
			}

			port.setdfRouter(sb3.toString());
		} catch (SQLException e) {
			Logger.SWITCH.warning("Failed selecting ports. SQL=" + sql2
					+ " ERROR=" + e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While selecting ports.", e);
			throw new DBAccessException(e);
		} finally {
			if (dbConn != null) {
				dbConn.close();
			}
		}

		// The optional foreign keys are set only when present, so a null column leaves the Port's
		// default value in place.
		if (map.get("vlan_id") != null)
			port.setVlan_id(Integer.parseInt(map.get("vlan_id")));

		if (map.get("network_id") != null)
			port.setNetwork_id(Long.parseLong(map.get("network_id")));

		if (map.get("glocation_id") != null)
			port.setGlocation_id(Long.parseLong(map.get("glocation_id")));

		if (map.get("nlocation_id") != null)
			port.setNlocation_id(Long.parseLong(map.get("nlocation_id")));

		Logger.EVENT.info("The Port is created successfully" + port);
		Logger.MANAGER.info("The Port is created successfully" + port);

		return port;
	}
}
