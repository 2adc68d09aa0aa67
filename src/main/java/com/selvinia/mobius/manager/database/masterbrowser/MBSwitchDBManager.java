/*
 * Reads switches, ports and their default routers from a SQL database and turns each result row
 * into Switch and Port objects. Each public query method builds SQL text with a StringBuffer,
 * takes a connection from the DBConnectionPoolManager singleton, runs select and maps every
 * returned OrderedMap row, then closes the connection in a finally block. Location filtering and
 * paging are shared through the protected getSQLTo* builders, which subclasses can override. The
 * port queries also open a second connection per network, through getRouters, while their own
 * connection is still held.
 */
package com.selvinia.mobius.manager.database.masterbrowser;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.location.GLocation;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.location.Organization;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.manager.database.DBManagerConstants;
import com.selvinia.mobius.switches.Port;
import com.selvinia.mobius.switches.PortList;
import com.selvinia.mobius.switches.Switch;
import com.selvinia.mobius.switches.SwitchList;
import com.selvinia.mobius.switches.SwitchPortList;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Holds no fields, so all state lives in local variables of each call; every SQLException and pool
 * failure is rethrown as DBAccessException.
 */
public abstract class MBSwitchDBManager implements DBManagerConstants {


	/**
	 * Returns the number of switches without a delete date, limited to the given locations when a
	 * filter applies. The result is -1 if the query returns no row at all.
	 */
	public int getSwitchListCount(NGOLocation[] location) throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT COUNT(").append("Switch_ID").append(") AS COUNT FROM ").append(
                    "Switch").append(" WHERE ");
            // The filter applies only when the array is non-empty and its first ID is positive;
            // the first element's type alone picks the column, so all elements are treated as the
            // same kind of location. For example, GLocations with IDs 3 and 7 give "Glocation_ID
            // in (3 , 7 ) AND ".
            if ((location != null) && (location.length > 0) && (location[0].getID() > 0)) {
                NGOLocation tmpLocal = location[0];
                if (tmpLocal instanceof GLocation) {
                    sb.append("Glocation_ID");
                } else {
                    if (tmpLocal instanceof Organization) {
                        sb.append("Organization_ID");
                    }
                }
                sb.append(" in (");
                // IDs are written as plain numbers, so no quoting is needed inside the IN list.
                for (int i = 0; i < location.length; i++) {
                    if (i != 0) {
                        sb.append(" , ");
                    }
                    sb.append(location[i].getID());
                }
                sb.append(" )");
                sb.append(" AND ");
            }
            // This clause is always present, which is why every location branch ends with " AND "
            // rather than starting with it.
            sb.append("Switch_Deletedate").append(" is  null");

            String sql = sb.toString();
            Logger.MANAGER.fine("Counting Switch list Switch sql " + sql);

            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            // Each row overwrites total; a COUNT query yields one row, so total ends as that
            // count. The column is read by position, because the alias lookup depends on the
            // driver.
            int total = -1;

            OrderedMap[] maps = dbConnection.select(sql);

            for (int i = 0; i < maps.length; i++) {
                OrderedMap rs = maps[i];
                total = (Integer.parseInt(rs.get(0)));
            }
            return total;

        } catch (SQLException exp) {
            Logger.MANAGER.warning("SQLException: getSwitchList" + exp.getMessage());
            throw new DBAccessException(exp);
        }

        finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

	/**
	 * Returns live switches for the given locations, but each Switch carries only its IP address
	 * and name; use createSwitch-based methods when other columns are needed.
	 */
	public SwitchList getSwitchList(NGOLocation[] location) throws DBAccessException {
		DBConnection dbConnection = null;
		Switch sw = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT * FROM ").append("Switch").append(" WHERE ");
			if ((location != null) && (location.length > 0) && (location[0].getID() > 0)) {
				NGOLocation tmpLocal = location[0];
				if (tmpLocal instanceof GLocation) {
					sb.append("Glocation_ID");
				} else {
					if (tmpLocal instanceof Organization) {
						sb.append("Organization_ID");
					}
				}
				sb.append(" IN (");
				for (int i = 0; i < location.length; i++) {
					if (i != 0) {
						sb.append(" ,");
					}
					sb.append(location[i].getID());
				}
				sb.append(") AND ");
			}
			sb.append("Switch_Deletedate").append(" is null");
			String sql = sb.toString();
			Logger.MANAGER.fine("Getting the SwitchList sql " + sql);

			SwitchList switchList = new SwitchList();
			

			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}

			OrderedMap[] maps = dbConnection.select(sql);

			// Builds a fresh Switch per row; an empty result gives an empty, non-null list.
			for (int i = 0; i < maps.length; i++) {
				sw = new Switch();
				OrderedMap rs =maps[i];
				sw.setIpAddress(rs.get("IPAddress"));
				sw.setSwitchName(rs.get("Switchname"));
				switchList.add(sw);
			}
			return switchList;

		} catch (SQLException e) {
			Logger.MANAGER.warning("SQLException: getUserList ERROR=" + e.getMessage());
			throw new DBAccessException(e);
		}

		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Lists the Switch columns for the joined port queries, each qualified with the table name to
	 * avoid clashes with Port and Network columns. Glocation_ID is aliased SwitchGLocationID
	 * because Port.* also carries a glocation_id column; createSwitchWithPort reads that alias.
	 */
	private String getSwitchHeader() {
        StringBuffer sb = new StringBuffer();
        sb.append("Switch").append(".").append("Switch_ID").append(", ").append(
                "Switch").append(".").append("IPAddress").append(", ").append(
                "Switch").append(".").append("Addresstype").append(", ").append(
                "Switch").append(".").append("Switchname").append(", ").append(
                "Switch").append(".").append("Productname").append(", ").append(
                "Switch").append(".").append("Serialnumber").append(", ").append(
                "Switch").append(".").append("Partnumber").append(", ").append(
                "Switch").append(".").append("OSversion").append(", ").append(
                "Switch").append(".").append("Syscontact").append(", ").append(
                "Switch").append(".").append("Syslocation").append(", ").append(
                "Switch").append(".").append("Description").append(", ").append(
                "Switch").append(".").append("Switchtype").append(", ").append(
                "Switch").append(".").append("Switchstatus").append(", ").append(
                "Switch").append(".").append("Switch_Adddate").append(", ").append(
                "Switch").append(".").append("Switch_Modifydate").append(", ").append(
                "Switch").append(".").append("Authprotocol").append(", ").append(
                "Switch").append(".").append("Authinfo1").append(", ").append(
                "Switch").append(".").append("Authinfo2").append(", ").append(
                "Switch").append(".").append("Authinfo3").append(", ").append(
                "Switch").append(".").append("Authinfo4").append(", ").append(
                "Switch").append(".").append("Authinfo5").append(", ").append(
                "Switch").append(".").append("Authinfo6").append(", ").append(
                "Switch").append(".").append("Organization_ID").append(", ").append(
                "Switch").append(".").append("Glocation_ID").append(" AS ").append(
                "SwitchGLocationID");
        return sb.toString();

    }

	// Doubles backslashes and single quotes so the value stays inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Backslashes are doubled first; doing quotes first would leave the added quote characters
		// untouched, but a backslash added by the quote step would then be doubled too. For
		// example, a'b becomes a''b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Builds the keyset-paged port query: ports with port_id above lastPortID, ordered by port_id,
	 * so a caller can pass the largest port_id of the last page to get the next. Switch and
	 * Network are LEFT JOINed, so Network columns are null for a port without a network. The limt
	 * value does not appear in the SQL.
	 */
	protected String getSQLToGetSwitchPort(NGOLocation[] location, long lastPortID, int limt) {
		StringBuffer sb = new StringBuffer();
		sb.append(getSwitchHeader()).append(", ").append("Port").append(".*, ").append(
				"Network").append(".").append("NetworkName").append(", ").append(
				"Network").append(".").append("NetworkAddress").append(", ").append(
				"Network").append(".").append("SubnetMask").append(" FROM ").append(
				"Port").append(" LEFT JOIN ").append("Switch").append(" ON ")
				.append("Port").append(".").append("Switch_ID").append(" = ").append(
						"Switch").append(".").append("Switch_ID").append(" LEFT JOIN ")
				.append("Network").append(" ON ").append("Port").append(".").append(
						"Network_ID").append(" = ").append("Network").append(".").append(
						"Network_ID").append(" WHERE ").append("Port").append(".").append(
						"port_id").append(" > ").append(lastPortID);

		// Same location rule as the count queries, but the column is qualified with Switch so it
		// names the switch's location, not the port's.
		if ((location != null) && (location.length > 0) && (location[0].getID() > 0)) {
			sb.append(" AND ");
			NGOLocation tmpLocal = location[0];
			if (tmpLocal instanceof GLocation) {
				sb.append("Switch").append(".").append("Glocation_ID");
			} else {
				if (tmpLocal instanceof Organization) {
					sb.append("Switch").append(".").append("Organization_ID");
				}
			}
			sb.append(" IN (");
			for (int i = 0; i < location.length; i++) {
				if (i != 0) {
					sb.append(" ,");
				}
				sb.append(location[i].getID());
			}
			sb.append(")");
		}

        // Appended unconditionally; the port_id comparison always precedes it, so the leading AND
        // is always valid here.
        sb.append(" AND ").append("Switch_Deletedate").append(" IS NULL");
        // Ordering by port_id is what makes the lastPortID cursor work; without it, a page could
        // skip or repeat ports.
        sb.append(" ORDER BY ").append("Port").append(".").append("port_id");
        return sb.toString();
	}


	/**
	 * Builds the query for switches that have no port: the LEFT JOIN keeps every switch, and
	 * "Port.Switch_ID IS NULL" keeps only rows where no port matched. Paging uses Switch_ID above
	 * lastSwitchID, and a value of zero or less starts from the beginning.
	 */
	protected String getSQLToGetSwitch(NGOLocation[] location, long lastSwitchID, int limit) {
        StringBuffer sB = new StringBuffer();

		sB.append("Switch").append(".* FROM ").append("Switch").append(" LEFT JOIN ")
				.append("Port").append(" ON ").append("Switch").append(".").append(
						"Switch_ID").append(" = ").append("Port").append(".").append(
						"Switch_ID").append(" WHERE ").append("Port").append(".").append(
						"Switch_ID").append(" IS NULL ");
		if ((location != null) && (location.length > 0) && (location[0].getID() > 0)) {
			sB.append("AND ");
			NGOLocation tmpLocal = location[0];
			if (tmpLocal instanceof GLocation) {
				sB.append("Switch").append(".").append("Glocation_ID");
			} else {
				if (tmpLocal instanceof Organization) {
					sB.append("Switch").append(".").append("Organization_ID");
				}
			}
			sB.append(" IN (");
			for (int i = 0; i < location.length; i++) {
				if (i != 0) {
					sB.append(" ,");
				}
				sB.append(location[i].getID());
			}
			sB.append(")");
		}
		// Checked after the location clause; both add their own leading AND after the IS NULL
		// test, so either or both may appear.
		if(lastSwitchID > 0){
            sB.append(" AND ");
            sB.append("Switch").append(".").append("Switch_ID").append(" > ").append(lastSwitchID);
        }
		sB.append(" AND ").append("Switch_Deletedate").append(
				" IS NULL");
		// Sorted by Switch_ID so the largest ID in a page is the cursor for the next call.
		sB.append(" ORDER BY ").append("Switch").append(".").append("Switch_ID");

		return sB.toString();
	}

	/**
	 * Maps one joined port row; port_id, portnumber, vlan_id, switch_id, glocation_id and
	 * nlocation_id must be present and numeric, otherwise parseInt or parseLong throws
	 * NumberFormatException and the whole query fails.
	 */
	private Port createPort(OrderedMap rs) {
		Port port = new Port();
		port.setPort_id(Long.parseLong(rs.get("port_id")));
		port.setPortName(rs.get("portname"));
		port.setPortNumber((Integer.parseInt(rs.get("portnumber"))));
		port.setVlan_id(Integer.parseInt(rs.get("vlan_id")));
		port.setMediaType(rs.get("mediatype"));
		port.setPortSecurityType(rs.get("portsecuritytype"));
		port.setPortStatus(rs.get("portstatus"));
		port.setPort_AddDate(rs.get("port_adddate"));
		port.setPort_ModifyDate(rs.get("port_modifydate"));
		// to avoid from null
		if (rs.get("network_id") != null) {
			port.setNetwork_id(Long.parseLong(rs.get("network_id")));
		}
		// switch_id, glocation_id and nlocation_id come from the Port columns selected by Port.*;
		// IPAddress and Switchname come from the switch header.
		port.setSwitch_id(Long.parseLong(rs.get("switch_id")));
		port.setGlocation_id(Long.parseLong(rs.get("glocation_id")));
		port.setNlocation_id(Long.parseLong(rs.get("nlocation_id")));
		port.setNetworkAddress(rs.get("NetworkAddress"));
		port.setNetworkName(rs.get("NetworkName"));
		port.setSubNetMask(rs.get("SubnetMask"));
		port.setIpAddress(rs.get("IPAddress"));
		port.setSwitchName(rs.get("Switchname"));
		// Every port built from a row is marked with status true, whatever the portstatus column
		// holds.
		port.setStatus(true);
		return port;
	}

	/**
	 * Builds the switch side of a joined port row, then replaces the location ID createSwitch read
	 * with the switch table's own value taken from the SwitchGLocationID alias.
	 */
	private Switch createSwitchWithPort(OrderedMap rs) {
		Switch sw = createSwitch(rs);
		sw.setGLocationID(Long.parseLong(rs.get("SwitchGLocationID")));
		return sw;
	}

	/**
	 * Maps every Switch column, so Switch_ID, Addresstype, Glocation_ID and Organization_ID must
	 * be numeric and non-null. Columns missing from the result, such as Switch_Deletedate in the
	 * joined port queries, are passed to the setters as whatever the map returns for an absent
	 * key.
	 */
	private Switch createSwitch(OrderedMap rs) {
		Switch sw = new Switch();
		sw.setSwitch_id(Long.parseLong(rs.get("Switch_ID")));
		sw.setSwitchName(rs.get("Switchname"));
		sw.setaddressType(Integer.parseInt(rs.get("Addresstype")));
		sw.setIpAddress(rs.get("IPAddress"));
		sw.setProductName(rs.get("Productname"));
		sw.setSerialNo(rs.get("Serialnumber"));
		sw.setPartNumber(rs.get("Partnumber"));
		sw.setOsVersion(rs.get("OSversion"));
		sw.setSysContact(rs.get("Syscontact"));
		sw.setSysLocation(rs.get("Syslocation"));
		sw.setDescription(rs.get("Description"));
		// A null, blank, or literal "null" value (in any letter case) is stored as
		// NOT_WIRELESS_LAN, so callers never see an empty switch type.
		if( rs.get("Switchtype") == null || rs.get("Switchtype").trim().length() == 0 || "null".equalsIgnoreCase(rs.get("Switchtype") )){
			sw.setSwitchType("NOT_WIRELESS_LAN");
		}else{
			sw.setSwitchType(rs.get("Switchtype"));
		}
		sw.setSwitchStatus(rs.get("Switchstatus"));
		sw.setSwitch_AddDate(rs.get("Switch_Adddate"));
		sw.setSwitch_ModifyDate(rs.get("Switch_Modifydate"));
		sw.setSwitch_DeleteDate(rs.get("Switch_Deletedate"));
		sw.setAuthProtocall((rs.get("Authprotocol")));
		sw.setAuthInfo1(rs.get("Authinfo1"));
		sw.setAuthInfo2(rs.get("Authinfo2"));
		sw.setAuthInfo3(rs.get("Authinfo3"));
		sw.setAuthInfo4(rs.get("Authinfo4"));
		sw.setAuthInfo5(rs.get("Authinfo5"));
		sw.setAuthInfo6(rs.get("Authinfo6"));
		sw.setGLocationID(Long.parseLong((rs.get("Glocation_ID"))));
		sw.setOrganizationID(Long.parseLong(rs.get("Organization_ID")));
		return sw;

	}

	/**
	 * Method getSwitchPortList
	 * 
	 * @param location
	 * @param lastPortID
	 * @param limt
	 * 
	 * @return SwitchPortList, or null if no port was found
	 * 
	 * @throws DBAccessException
	 */
	public SwitchPortList getSwitchPortList(NGOLocation[] location, long lastPortID, int limt )
			throws DBAccessException {
		// The result wraps portList and switchDetails before they are filled, so the rows added
		// below are visible through it. The two lists grow together, one entry each per row, so a
		// switch appears once for each of its ports and index i of both lists belongs to the same
		// row.
		PortList portList = new PortList();
		SwitchList switchDetails = new SwitchList();
		SwitchPortList result = new SwitchPortList(switchDetails, portList);
		DBConnection dbConnection = null;
		String sql = getSQLToGetSwitchPort(location, lastPortID, limt );
		try {

			Logger.MANAGER.fine("Getting Switchport list Switch sql " + sql);
			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}

			// The network cache declared below is local to this call, so router data can change
			// between calls without going stale.
			OrderedMap[] maps = dbConnection.select(sql);

			// by using this network cache, you don't need go to database again

			Map<Long, String> networkMap = new HashMap<Long, String>();

			for (int i = 0; i < maps.length; i++) {
				OrderedMap rs = maps[i];
				// get port in rs
				Port port = createPort(rs);

				// Only ports with a positive network ID get a router lookup; ports whose
				// network_id was null keep whatever default the Port holds.
				if (port.getNetwork_id() > 0) {
					// containsKey is used instead of a null check on get, because networks without
					// routers are cached as null and must not be queried again. Such ports receive
					// null from the cache.
					if (networkMap.containsKey(port.getNetwork_id())) {
						port.setdfRouter(networkMap.get(port.getNetwork_id()));
					} else {
						String[] routers = getRouters(port.getNetwork_id());
						if (routers != null) {
							StringBuffer rb = new StringBuffer();
							for (int r = 0; r < routers.length; r++) {
								rb.append(routers[r]);
								if (r + 1 < routers.length) {
									rb.append(",");
								}
							}
							networkMap.put(port.getNetwork_id(), rb.toString());
							port.setdfRouter(rb.toString());
						}else{
							// Records the miss so later ports on the same network skip getRouters;
							// this port keeps its default router value.
							networkMap.put(port.getNetwork_id(), null);
						}
					}
				}
				portList.add(port);
				// get switch in rs
				Switch sw = createSwitchWithPort(rs);
				switchDetails.add(sw);
			}

			// check if result is valid
			int portsSize = portList.size();
			// Returns null only when no port row was found; otherwise the same result is returned
			// whether or not the page reached limt, so the caller tells the last page apart by its
			// size.
			if (portsSize < 1) {
				// no more result
				return null;
			}else if(portsSize >= limt ){
				// has more result,
				return result;
			}else{
				// no more, but just return it
				return result;
			}

		} catch (SQLException e) {
			Logger.MANAGER.warning("SQLException: getSwitchPortList" + e.getMessage());
			throw new DBAccessException(e);
		}

		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Same row mapping as getSwitchPortList, but the SQL is also filtered by a switch name or IP
	 * fragment from condition. There is no router cache here, so getRouters runs once per port row
	 * with a positive network ID, even when many ports share a network.
	 */
	public SwitchPortList getSearchedSwitchWithPort(String[] condition, NGOLocation[] location,
			long lastPortID, int limt  ) throws DBAccessException {
		PortList portList = new PortList();
		SwitchList switchDetails = new SwitchList();
		SwitchPortList result = new SwitchPortList(switchDetails, portList);
		DBConnection dbConnection = null;
		String sql = getSQLToSearchSwitchPort(condition, location, lastPortID, limt);
		try {

			Logger.MANAGER.fine("Getting Switchport list Switch sql " + sql);
			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}

			OrderedMap[] maps = dbConnection.select(sql);
			
			for (int i = 0; i < maps.length; i++) {
				OrderedMap rs =  maps[i];
				// get port in rs
				Port port = createPort(rs);

				// Ports whose network has no routers are left without a router string.
				if (port.getNetwork_id() > 0) {
					String[] routers = getRouters(port.getNetwork_id());
					if (routers != null) {
						StringBuffer rb = new StringBuffer();
						for (int r = 0; r < routers.length; r++) {
							rb.append(routers[r]);
							if (r + 1 < routers.length) {
								rb.append(",");
							}
						}
						port.setdfRouter(rb.toString());
					}
				}
				portList.add(port);
				// get switch in rs
				Switch sw = createSwitchWithPort(rs);
				switchDetails.add(sw);
			}

			// An empty page gives null, matching getSwitchPortList, so callers can treat both
			// search and plain listing alike.
			if (portList.size() < 1) {
				return null;
			}

			return result;

		} catch (SQLException e) {
			Logger.MANAGER.warning("SQLException: getSwitchPortList" + e.getMessage());
			throw new DBAccessException(e);
		}

		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Returns the IPAddress of every DEFAULTRouter row for the network, in the order the database
	 * returns them, or null when there is none. It takes its own pooled connection and closes it
	 * before returning, while the calling method still holds its connection.
	 */
	private String[] getRouters(long networkID) throws DBAccessException {
		StringBuffer sb = new StringBuffer();

		// networkID is a long, so it is appended as a plain number without quoting.
		sb.append("SELECT * FROM ").append("DEFAULTRouter").append(" WHERE ").append(
				"Network_ID").append("=" + networkID);
		String sql = sb.toString();
		DBConnection dbcon;
		try {
			dbcon = DBConnectionPoolManager.getInstance().getConnection();

		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}

		try {
			
			OrderedMap[] maps = dbcon.select(sql);
			Logger.SWITCH.info(maps.length + " routers were found from NID=" + networkID);
			// Null rather than an empty array signals no routers; both callers test for null
			// before joining.
			if (maps.length < 1) {
				return null;
			}

			String[] addresses = new String[maps.length];
			for (int i = 0; i < maps.length; i++) {
				addresses[i] = maps[i].get("IPAddress");
			}
			return addresses;

		} catch (SQLException e) {
			Logger.SWITCH.warning("Failed selecting sensor. SQL=" + sql + " ERROR=" + e.getMessage());
            Logger.EXCEPTION.log(Level.WARNING, "While selecting default router.", e);
			throw new DBAccessException(e);
		} finally {
			if (dbcon != null) {
				dbcon.close();
			}
		}

	}

	/**
	 * Returns one page of switches that have no port, starting after lastSwitchID; an empty page
	 * gives an empty list, not null, unlike the port methods.
	 */
	public SwitchList getSwitchNoPort(NGOLocation[] location, long lastSwitchID, int limt ) throws DBAccessException {
		SwitchList switchDetails = new SwitchList();

		DBConnection dbConnection = null;
		try {
			/**
			 * get the switches that have no port
			 */
			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}

			// The connection is taken before the SQL is built; a subclass override of
			// getSQLToGetSwitch therefore runs with a connection already held.
			String sql2 = getSQLToGetSwitch(location, lastSwitchID, limt);
			Logger.MANAGER.fine("2nd sql for Getting Switchport list Switch sql " + sql2);

			OrderedMap[] maps2 = dbConnection.select(sql2);

			for (int i = 0; i < maps2.length; i++) {
				OrderedMap rs = maps2[i];
				Switch sw = createSwitch(rs);
				switchDetails.add(sw);
			}
			return switchDetails;

		} catch (SQLException e) {
			Logger.MANAGER.warning("SQLException: getSwitchPortList" + e.getMessage());
			throw new DBAccessException(e);
		}

		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}

	}

	/**
	 * Search variant of getSwitchNoPort: same paging and empty-list behaviour, with the name or IP
	 * filter from condition applied.
	 */
	public SwitchList getSearchedSwitchNoPort(String[] condition, NGOLocation[] location,
			long lastSwitchID, int limt  ) throws DBAccessException {

		SwitchList switchDetails = new SwitchList();

		DBConnection dbConnection = null;
		try {
			/**
			 * get the matching switches that have no port
			 */
			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}

			// condition must be non-null; its first element is read, and the second only when the
			// first is null or empty.
			String sql2 = getSQLToSearchSwitch(condition, location, lastSwitchID, limt);
			Logger.MANAGER.fine("2nd sql for Getting Switchport list Switch sql " + sql2);

			OrderedMap[] maps2 = dbConnection.select(sql2);

			for (int i = 0; i < maps2.length; i++) {
				OrderedMap rs = maps2[i];
				Switch sw = createSwitch(rs);
				switchDetails.add(sw);
			}
			return switchDetails;

		} catch (SQLException e) {
			Logger.MANAGER.warning("SQLException: getSwitchPortList" + e.getMessage());
			throw new DBAccessException(e);
		}

		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}

	}

	/**
	 * Method getServiceType for Switch status Check.
	 * Returns 1 for SwiMon, 2 for KenMon, 3 for SwiMon/KenMon.
	 * 
	 * @param switchID
	 * @throws DBAccessException
	 */
	public int getServiceType(long switchID) throws DBAccessException {
		// Combines every distinct AppType of the switch's services into one value by OR-ing the
		// Switch type constants; a switch with no service rows gives 0.
		DBConnection dbConnection = null;

		try {
			StringBuffer sb = new StringBuffer();
			// switchID is written as a quoted literal, so the database compares it against
			// Switch_ID as text or converts it.
			sb.append("SELECT DISTINCT ").append("AppType").append(" FROM ").append(
					"Service").append(" WHERE ").append("Switch_ID").append(" = '")
					.append(switchID).append("'");

			String sql = sb.toString();
			Logger.MANAGER.fine("Switch Service sql " + sql);

			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}

			OrderedMap[] maps = dbConnection.select(sql);

			String[] service = new String[maps.length];
			for (int i = 0; i < maps.length; i++) {
				OrderedMap rs = maps[i];
				service[i] = rs.get("AppType");
			}
			int status = 0;

			// AppType values matching none of the three names, compared without regard to case,
			// add nothing; the method then returns 0 even though rows exist.
			if (service.length > 0) {
				for (int i = 0; i < service.length; i++) {
					if ("SwiMon".equalsIgnoreCase(service[i]))
						status = status | Switch.SWIMON_TYPE;
					if ("KenMon".equalsIgnoreCase(service[i]))
						status = status | Switch.KENMON_TYPE;
					if ("SwiMon/KenMon".equalsIgnoreCase(service[i]))
						status = status | Switch.BOTH_TYPE;
				}
			} else {
				return 0;
			}
			return status;
		} catch (SQLException e) {
			Logger.MANAGER.warning("SQLException: getServiceType" + e.getMessage());
			throw new DBAccessException(e);
		}

		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Counts live switches matching the search, using the same location and condition rules as the
	 * search builders. condition must be non-null, and must hold at least two elements when its
	 * first is null or empty.
	 */
	public int getSwitchSearchCount(String[] condition, NGOLocation[] location)
			throws DBAccessException {
		DBConnection dbConnection = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select count(*) from ").append("Switch").append(" Where ");
			if ((location != null) && (location.length > 0) && (location[0].getID() > 0)) {
				NGOLocation tmpLocal = location[0];
				if (tmpLocal instanceof GLocation) {
					sb.append("Glocation_ID");
				} else {
					if (tmpLocal instanceof Organization) {
						sb.append("Organization_ID");
					}
				}
				sb.append(" IN (");
				for (int i = 0; i < location.length; i++) {
					if (i != 0) {
						sb.append(" ,");
					}
					sb.append(location[i].getID());
				}
				sb.append(")");
				sb.append(" AND ");
			}
			// A non-empty name search wins; the IP fragment is used only when no name is given,
			// and with neither, only the location and delete-date filters apply. The value is
			// wrapped in % so it matches anywhere in the column.
			if ((condition[0] != null) && (!"".equals(condition[0]))) {

				sb.append("Switchname").append(" LIKE '%").append(escapeSql(condition[0])).append("%' ");
				sb.append(" AND ");
			} else if ((condition[1] != null) && (!"".equals(condition[1]))) {
				sb.append("IPAddress").append(" LIKE '%").append(escapeSql(condition[1])).append("%'");
				sb.append(" AND ");
			}
			sb.append("Switch_Deletedate").append(" is  null");
			String sql = sb.toString();
			Logger.MANAGER.fine("Counting Switch Search Switch sql " + sql);

			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
			// As in getSwitchListCount, -1 remains only if the query returns no row.
			int total = -1;
			OrderedMap[] maps = dbConnection.select(sql);

			for (int i = 0; i < maps.length; i++) {
				OrderedMap rs = maps[i];
				total = (Integer.parseInt(rs.get(0)));
			}
			return total;

		} catch (SQLException exp) {
			Logger.MANAGER.warning("SQLException: Switch Serach Count" + exp.getMessage());
			throw new DBAccessException(exp);
		}

		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Builds the search query for switches with no port. It differs from getSQLToGetSwitch only in
	 * the order of its AND clauses and the added name or IP LIKE filter; the order of ANDed
	 * conditions does not change the result.
	 */
	protected String getSQLToSearchSwitch(String[] condition, NGOLocation[] location,
			long lastSwitchID, int limt  ) {
		StringBuffer sB = new StringBuffer();

		sB.append("Switch").append(".* FROM ").append("Switch").append(" LEFT JOIN ")
				.append("Port").append(" ON ").append("Switch").append(".").append(
						"Switch_ID").append(" = ").append("Port").append(".").append(
						"Switch_ID").append(" WHERE ").append("Port").append(".").append(
						"Switch_ID").append(" IS NULL ");
		// lastSwitchID of zero or less means the first page, as in getSQLToGetSwitch.
		if (lastSwitchID > 0)  {
            sB.append(" AND ");
						sB.append("Switch").append(".").append("Switch_ID").append(" > ").append(lastSwitchID);
        }

		if ((location != null) && (location.length > 0) && (location[0].getID() > 0)) {
			sB.append(" AND ");
			NGOLocation tmpLocal = location[0];
			if (tmpLocal instanceof GLocation) {
				sB.append("Switch").append(".").append("Glocation_ID");
			} else {
				if (tmpLocal instanceof Organization) {
					sB.append("Switch").append(".").append("Organization_ID");
				}
			}
			sB.append(" IN (");
			for (int i = 0; i < location.length; i++) {
				if (i != 0) {
					sB.append(" ,");
				}
				sB.append(location[i].getID());
			}
			sB.append(" )");
		}

		// Only one LIKE clause is added, with the switch name taking precedence over the IP
		// address; values go through escapeSql so a quote in them cannot close the literal early.
		if ((condition[0] != null) && (!"".equals(condition[0]))) {
			sB.append(" AND ");
			sB.append("Switch").append(".").append("Switchname").append(" LIKE '%")
					.append(escapeSql(condition[0])).append("%' ");
		} else if ((condition[1] != null) && (!"".equals(condition[1]))) {
			sB.append(" AND ");
			sB.append("Switch").append(".").append("IPAddress").append(" LIKE '%")
					.append(escapeSql(condition[1])).append("%'");
		}
		sB.append(" AND ").append("Switch_Deletedate")
				.append(" IS NULL");
		sB.append(" ORDER BY ").append("Switch").append(".").append("Switch_ID");

		return sB.toString();

	}

	/**
	 * Builds the search port query with Port.* first and the switch header after; createPort and
	 * createSwitchWithPort read columns by name, so the column order does not affect mapping. The
	 * port_id comparison is always present, so passing 0 as lastPortID starts at the first port
	 * whose ID is positive.
	 */
	protected String getSQLToSearchSwitchPort(String[] condition, NGOLocation[] location,
			long lastPortID, int limt  ) {
		StringBuffer sb = new StringBuffer();
		sb.append("Port").append(".*, ").append(getSwitchHeader()).append(", ").append(
				"Network").append(".").append("NetworkName").append(", ").append(
				"Network").append(".").append("NetworkAddress").append(", ").append(
				"Network").append(".").append("SubnetMask").append(" FROM ").append(
				"Port").append(" LEFT JOIN ").append("Switch").append(" ON ")
				.append("Port").append(".").append("Switch_ID").append(" = ").append(
						"Switch").append(".").append("Switch_ID").append(" LEFT JOIN ")
				.append("Network").append(" ON ").append("Port").append(".").append(
						"Network_ID").append(" = ").append("Network").append(".").append(
						"Network_ID").append(" WHERE ").append("Port").append(".").append(
						"port_id").append(" > ").append(lastPortID);

		if ((location != null) && (location.length > 0) && (location[0].getID() > 0)) {
			sb.append(" AND ");
			NGOLocation tmpLocal = location[0];
			if (tmpLocal instanceof GLocation) {
				sb.append("Switch").append(".").append("Glocation_ID");
			} else {
				if (tmpLocal instanceof Organization) {
					sb.append("Switch").append(".").append("Organization_ID");
				}
			}
			sb.append(" IN (");
			for (int i = 0; i < location.length; i++) {
				if (i != 0) {
					sb.append(" ,");
				}
				sb.append(location[i].getID());
			}
			sb.append(")");
		}
		// Same name-over-IP rule as getSQLToSearchSwitch, qualified with Switch because Port is
		// the main table here.
		if ((condition[0] != null) && (!"".equals(condition[0]))) {
			sb.append(" AND ");
			sb.append("Switch").append(".").append("Switchname").append(" LIKE '%")
					.append(escapeSql(condition[0])).append("%' ");
		} else if ((condition[1] != null) && (!"".equals(condition[1]))) {
			sb.append(" AND ");
			sb.append("Switch").append(".").append("IPAddress").append(" LIKE '%")
					.append(escapeSql(condition[1])).append("%'");
		}

		// Ordering by port_id keeps the lastPortID paging consistent with getSQLToGetSwitchPort.
		sb.append(" AND ").append("Switch_Deletedate").append(" IS NULL");
		sb.append(" ORDER BY ").append("Port").append(".").append("port_id");
		return sb.toString();
	}
}
