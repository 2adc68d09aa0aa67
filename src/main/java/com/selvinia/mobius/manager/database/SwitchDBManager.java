/*
 * Reads switch, port, service, default-router and CurrentTCHD data, and updates switch rows, using
 * SQL text built with StringBuffer. Each public method follows the same path: it builds its SQL,
 * takes a connection from DBConnectionPoolManager, runs select or execute, and closes the
 * connection in a finally block. Result rows arrive as OrderedMap objects, which createSwitch and
 * createPort turn into Switch and Port objects. No state is kept between calls, but
 * getSwitchPortList calls getRouters, which takes a second pooled connection while the first is
 * still open. Every read method returns null rather than an empty result when its query finds no
 * rows, and subclasses supply getConditionSQLByNW and may override the protected SQL builders.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.switches.Port;
import com.selvinia.mobius.switches.PortList;
import com.selvinia.mobius.switches.Switch;
import com.selvinia.mobius.switches.SwitchList;
import com.selvinia.mobius.switches.SwitchPortList;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * To manage the manipulation with data stored in DB regarding <b>Switch</b>.
 *
 */

public abstract class SwitchDBManager implements DBManagerConstants {

  /**
   * To get the data in table CurrentTCHD for this manager.
   * <br>
   * @return Array<OrderedMap>, or null if nothing was found
   * @throws DBAccessException
   */
  public OrderedMap[] getTCHDFromSwitch()
    throws DBAccessException {
    // Both pool failure types are wrapped in DBAccessException, as in every method here, so
    // callers handle one exception type whether the pool or the SQL failed.
    DBConnection dbcon = null;
    try {
      dbcon = DBConnectionPoolManager.getInstance().getConnection();
    } catch(DBConnectionNotPooledException e) {
      throw new DBAccessException(e);
    } catch(DBConnectionFailedException e) {
      throw new DBAccessException(e);
    }

    // Because the SQL comes from getTCHDsqlWithManagerID, only CurrentTCHD rows whose managerid
    // equals KOBANManager.ID are read; a subclass overriding either builder changes this query.
    String query = getTCHDsqlWithManagerID();
    OrderedMap[] TCHDmaps;
    try {
      TCHDmaps = dbcon.select(query);
      // An empty result gives null, not a zero-length array; the finally block still closes the
      // connection on this early return.
      if (TCHDmaps.length < 1) {
        //nothing data
        return null;
      }
    } catch(SQLException e) {
      Logger.MANAGER.warning("Failed selecting tchd. SQL=" + query);
      Logger.EXCEPTION.log(Level.WARNING, "While selecting Tchd.", e);
      // The failing SQL is both logged and passed into the exception, so a caller can report the
      // exact statement.
      throw new DBAccessException("Failed selecting tchd.", e, query);
    }finally {
      dbcon.close();
    }
    return TCHDmaps;
  }

  /**
   * Maps each Service_ID to the Switchtype of the switch it is linked to; a null serviceIDs reads
   * every service that has a switch, and null is returned when no row matches.
   */
  public Map<String,String> getSwitchTypeWithService(String[] serviceIDs)
    throws DBAccessException {

    DBConnection dbcon = null;
    try {
      dbcon = DBConnectionPoolManager.getInstance().getConnection();
    } catch(DBConnectionNotPooledException e) {
      throw new DBAccessException(e);
    } catch(DBConnectionFailedException e) {
      throw new DBAccessException(e);
    }

    String query = getSQLToGetSwitchTypeFromService(serviceIDs);
    OrderedMap[] typemaps;
    try {
      typemaps = dbcon.select(query);
      if (typemaps.length < 1) {
        //nothing data
        return null;
      }
    } catch(SQLException e) {
      Logger.MANAGER.warning("Failed selecting switch with service. SQL=" + query);
      Logger.EXCEPTION.log(Level.WARNING, "While selecting switch with service.", e);
      throw new DBAccessException("Failed selecting switch with service.", e, query);
    }finally {
      dbcon.close();
    }

    // The map is built only after the connection is closed, from rows already read; if one
    // Service_ID came back twice, the later row's type would replace the earlier one, e.g. rows
    // (s1,A),(s2,B) give {s1=A, s2=B}.
    Map<String,String> typeMap = new HashMap<String,String>(typemaps.length);

    for (int i = 0; i < typemaps.length; i++) {
      // These keys must match the column names selected in getSQLToGetSwitchTypeFromService.
      String serviceID = typemaps[i].get("Service_ID");
      String type = typemaps[i].get("Switchtype");
      typeMap.put(serviceID, type);
    }
    return typeMap;
  }

  /**
   * To get the data in table CurrentTCHD, restricted to this manager.
   * <br>
   * @return String
   */
  protected String getTCHDsqlWithManagerID() {
    // The WHERE clause is appended straight after getTCHDsql's output, so this relies on that SQL
    // ending without a WHERE clause of its own; if KOBANManager.ID were 3, the tail would read "
    // WHERE CurrentTCHD.managerid=3".
    StringBuffer sb = new StringBuffer(getTCHDsql());
    sb.append(" WHERE ");
    sb.append("CurrentTCHD");
    sb.append(".");
    sb.append("managerid");
    sb.append("=");
    sb.append(KOBANManager.ID);
    return sb.toString();
  }

  /**
   * To get the data in table CurrentTCHD.
   * <br>
   * @return String
   */
  protected String getTCHDsql() {
    // Both joins are LEFT JOINs, so a CurrentTCHD row is kept even with no matching Users or
    // Terminal row, and User_Name, Identification and Terminal_Name then have no value for it.
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT ");
    sb.append("CurrentTCHD");
    sb.append(".");
    sb.append("MACAddress");
    sb.append(", ");
    sb.append("CurrentTCHD");
    sb.append(".");
    sb.append("IPAddress");
    sb.append(", ");
    sb.append("CurrentTCHD");
    sb.append(".");
    sb.append("AddressType");
    sb.append(", ");
    sb.append("CurrentTCHD");
    sb.append(".");
    sb.append("TerminalStatus");
    sb.append(", ");
    sb.append("CurrentTCHD");
    sb.append(".");
    sb.append("SourceType");
    sb.append(", ");
    // These three columns are not qualified with a table name, so each must exist in only one of
    // the joined tables for the query to be unambiguous.
    sb.append("User_Name");
    sb.append(" , ");
    sb.append("Identification");
    sb.append(" , ");
    sb.append("Terminal_Name");
    sb.append(" FROM ");
    sb.append("CurrentTCHD");
    sb.append(" LEFT JOIN ");
    sb.append("Users");
    sb.append(" ON ");
    sb.append("CurrentTCHD");
    sb.append(".");
    sb.append("User_ID");
    sb.append(" = ");
    sb.append("Users");
    sb.append(".");
    sb.append("User_ID");
    sb.append(" LEFT JOIN ");
    sb.append("Terminal");
    sb.append(" ON ");
    sb.append("CurrentTCHD");
    sb.append(".");
    sb.append("MACAddress");
    sb.append(" = ");
    sb.append("Terminal");
    sb.append(".");
    sb.append("Terminal_MACAddress");
    return sb.toString();
  }

  /**
   * Subclass hook that turns one network string into a SQL condition on the Switch table;
   * getSwitchFromNW(String[]) wraps each result in parentheses and joins them with OR.
   */
  protected abstract String getConditionSQLByNW(String network);

  /**
   * Looks up one non-deleted switch by Switch_ID; gives null with a warning when none matches,
   * otherwise the first row converted by createSwitch.
   */
  public Switch getSwitchFromID(long switchid)
    throws DBAccessException {
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT * FROM ");
    sb.append("Switch");
    sb.append(" WHERE ");
    sb.append("Switch_ID");
    sb.append("=");
    // The id is a long, so it goes into the SQL unquoted and needs no escaping.
    sb.append(switchid);
    sb.append(" AND ");
    sb.append("Switch_Deletedate");
    sb.append(" IS NULL ");
    String sql = sb.toString();
    DBConnection dbcon;
    try {
      dbcon = DBConnectionPoolManager.getInstance().getConnection();
    } catch(DBConnectionNotPooledException e) {
      throw new DBAccessException(e);
    } catch(DBConnectionFailedException e) {
      throw new DBAccessException(e);
    }

    try {
      OrderedMap[] maps = dbcon.select(sql);
      if (maps.length < 1) {
        Logger.SWITCH.warning("switch as " + switchid + " doesn't exist in db.");
        return null;
      }
      // Only the first row is used; any further rows with the same id are ignored.
      Switch sw = createSwitch(maps[0]);
      Logger.SWITCH.info("Found switch as " + sw.getIPAddress() + " from id:" + switchid);
      return sw;
    } catch(SQLException e) {
      Logger.SWITCH.warning("Failed selecting switch. SQL=" + sql + " ERROR=" + e.getMessage());
      Logger.EXCEPTION.log(Level.WARNING, "While selecting switch.", e);
      throw new DBAccessException("Failed selecting switch. ERROR=" + e.getMessage(), e, sql);
    }finally {
      dbcon.close();
    }
  }

  /**
   * Looks up one non-deleted switch by its IPAddress column, giving null when none matches and
   * otherwise the first row's Switch.
   */
  public Switch getSwitchFromIP(String ipAddr)
    throws DBAccessException {
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT * FROM ");
    sb.append("Switch");
    sb.append(" WHERE ");
    sb.append("IPAddress");
    sb.append("='");
    // The address is escaped and quoted, so an input a'b becomes 'a''b' inside the literal, and a
    // null ipAddr becomes the text null.
    sb.append(escapeSql(ipAddr));
    sb.append("' AND ");
    sb.append("Switch_Deletedate");
    sb.append(" IS NULL ");
    String sql = sb.toString();
    DBConnection dbcon;
    try {
      dbcon = DBConnectionPoolManager.getInstance().getConnection();
    } catch(DBConnectionNotPooledException e) {
      throw new DBAccessException(e);
    } catch(DBConnectionFailedException e) {
      throw new DBAccessException(e);
    }

    try {
      OrderedMap[] maps = dbcon.select(sql);
      if (maps.length < 1) {
        Logger.SWITCH.warning("switch IP=" + ipAddr + " doesn't exist in db.");
        return null;
      }
      Switch sw = createSwitch(maps[0]);
      Logger.SWITCH.info("Found switch IP=" + sw.getIPAddress());
      return sw;
    } catch(SQLException e) {
      Logger.SWITCH.warning("Failed selecting switch. SQL=" + sql + " ERROR=" + e.getMessage());
      Logger.EXCEPTION.log(Level.WARNING, "While selecting switch.", e);
      throw new DBAccessException("Failed selecting switch. ERROR=" + e.getMessage(), e, sql);
    }finally {
      dbcon.close();
    }
  }

  /**
   * Finds the non-deleted switches that have at least one port on any of the given network ids,
   * each switch once.
   */
  public Switch[] getSwitchFromNW(long[] networkids)
    throws DBAccessException {
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT ");
    sb.append("Switch");
    // Starting from Port and selecting Switch.* yields one row per matching port; the GROUP BY
    // added below collapses these to one row per switch.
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
    sb.append(" WHERE ");
    sb.append("Port");
    sb.append(".");
    sb.append("network_id");
    StringBuffer forlogging = new StringBuffer();
    // Trace: {3} gives "Port.network_id=3" and forlogging "(3)", so the log shows "((3))"; {3, 5}
    // gives " IN (3, 5)" and forlogging "3, 5", so the log shows "(3, 5)".
    if (networkids.length == 1) {
      sb.append("=");
      sb.append(networkids[0]);
      forlogging.append("(");
      forlogging.append(networkids[0]);
      forlogging.append(")");
    } else {
      sb.append(" IN (");
      for (int i = 0; i < networkids.length; i++) {
        sb.append(networkids[i]);
        forlogging.append(networkids[i]);
        if (i + 1 < networkids.length) {
          sb.append(", ");
          forlogging.append(", ");
        }
      }
      sb.append(")");
    }
    sb.append(" AND ");
    sb.append("Switch_Deletedate");
    sb.append(" IS NULL ");
    sb.append(" GROUP BY ");
    // The grouping list names the Switch columns one by one because Switch.* cannot be written in
    // a GROUP BY; it has to cover the selected Switch columns for the grouping to match them.
    sb.append(getSwitchTableHeader());
    String sql = sb.toString();
    DBConnection dbcon;
    try {
      dbcon = DBConnectionPoolManager.getInstance().getConnection();
    } catch(DBConnectionNotPooledException e) {
      throw new DBAccessException(e);
    } catch(DBConnectionFailedException e) {
      throw new DBAccessException(e);
    }
    try {
      OrderedMap[] maps = dbcon.select(sql);
      // The count is logged before the empty check, so a search that finds nothing is logged as 0.
      Logger.SWITCH.info(maps.length + " switches were found from network as (" + forlogging.toString() + ")");
      if (maps.length < 1) {
        return null;
      }
      Switch[] sws = new Switch[maps.length];
      for (int i = 0; i < maps.length; i++) {
        sws[i] = createSwitch(maps[i]);
      }
      return sws;
    } catch(SQLException e) {
      Logger.SWITCH.warning("Failed selecting switch. SQL=" + sql + " ERROR=" + e.getMessage());
      Logger.EXCEPTION.log(Level.WARNING, "While selecting switch.", e);
      throw new DBAccessException("Failed selecting switch. ERROR=" + e.getMessage(), e, sql);
    }finally {
      dbcon.close();
    }
  }

  /**
   * Finds non-deleted switches matching any network condition from getConditionSQLByNW; for
   * networks {a, b} the clause is WHERE ((cond a) OR (cond b)) AND Switch_Deletedate IS NULL.
   */
  public Switch[] getSwitchFromNW(String[] networks)
    throws DBAccessException {
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT * FROM ");
    sb.append("Switch");
    // the OR group is bracketed so the delete-date check applies to every network
    sb.append(" WHERE (");
    for (int i = 0; i < networks.length; i++) {
      sb.append("(" + getConditionSQLByNW(networks[i]) + ")");
      if (i + 1 < networks.length) {
        sb.append(" OR ");
      }
    }
    sb.append(")");
    sb.append(" AND ");
    sb.append("Switch_Deletedate");
    sb.append(" IS NULL ");
    String sql = sb.toString();
    DBConnection dbcon;
    try {
      dbcon = DBConnectionPoolManager.getInstance().getConnection();
    } catch(DBConnectionNotPooledException e) {
      throw new DBAccessException(e);
    } catch(DBConnectionFailedException e) {
      throw new DBAccessException(e);
    }
    try {
      OrderedMap[] maps = dbcon.select(sql);
      Logger.SWITCH.info(maps.length + " switches were found.");
      if (maps.length < 1) {
        return null;
      }
      Switch[] sws = new Switch[maps.length];
      for (int i = 0; i < maps.length; i++) {
        sws[i] = createSwitch(maps[i]);
      }
      return sws;
    } catch(SQLException e) {
      Logger.SWITCH.warning("Failed selecting switch. SQL=" + sql + " ERROR=" + e.getMessage());
      Logger.EXCEPTION.log(Level.WARNING, "While selecting switch.", e);
      throw new DBAccessException("Failed selecting switch. ERROR=" + e.getMessage(), e, sql);
    }finally {
      dbcon.close();
    }
  }

  /**
   * Keys must match the Switch column names; Switch_ID is parsed with Long.parseLong, so a missing
   * or non-numeric value throws NumberFormatException, unlike the defaulting helpers used for
   * other ids.
   */
  private Switch createSwitch(OrderedMap map) {
    Switch sw = new Switch();
    // basic
    sw.setSwitch_id(Long.parseLong(map.get("Switch_ID")));
    sw.setIpAddress(map.get("IPAddress"));
    sw.setSwitchName(map.get("Switchname"));
    sw.setOsVersion(map.get("OSversion"));
    sw.setDescription(map.get("Description"));
    sw.setProductName(map.get("Productname"));
    sw.setSerialNo(map.get("Serialnumber"));
    sw.setPartNumber(map.get("Partnumber"));
    sw.setSysContact(map.get("Syscontact"));
    sw.setSwitchStatus(map.get("Switchstatus"));
    // Only the exact text "Switch" sets service type 1; any other value, including null, leaves
    // the value Switch already holds.
    if ("Switch".equals(map.get("ServiceType"))) {
      sw.setServiceType(1);
    }

    return sw;
  }

  /**
   * Comma-separated list of every Switch column, each prefixed with the table name, used as the
   * GROUP BY list in getSwitchFromNW(long[]).
   */
  private static String getSwitchTableHeader() {
    StringBuffer sb = new StringBuffer();
    sb.append("Switch");
    sb.append(".");
    sb.append("Switch_ID");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Switchname");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Addresstype");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("IPAddress");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Productname");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Serialnumber");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Partnumber");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("OSversion");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Syscontact");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Syslocation");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Description");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Switchtype");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Switchstatus");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Switch_Adddate");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Switch_Modifydate");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Switch_Deletedate");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Authprotocol");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Authinfo1");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Authinfo2");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Authinfo3");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Authinfo4");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Authinfo5");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Authinfo6");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Glocation_ID");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Organization_ID");

    return sb.toString();
  }

  /**
   * To get the switch type of each service linked to a switch.<br />
   * <br>
   * @param serviceIDs String[], or null for all services
   * @return String
   */
  private String getSQLToGetSwitchTypeFromService(String[] serviceIDs) {
    // The WHERE keeps only services with a Switch_ID, but because the join is LEFT, a Switch_ID
    // with no Switch row still yields a row whose Switchtype has no value.
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT ");
    sb.append("Service");
    sb.append(".");
    sb.append("Service_ID");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Switchtype");
    sb.append(" FROM ");
    sb.append("Service");
    sb.append(" LEFT JOIN ");
    sb.append("Switch");
    sb.append(" ON ");
    sb.append("Service");
    sb.append(".");
    sb.append("Switch_ID");
    sb.append("=");
    sb.append("Switch");
    sb.append(".");
    sb.append("Switch_ID");
    sb.append(" WHERE ");
    sb.append("Service");
    sb.append(".");
    sb.append("Switch_ID");
    sb.append(" IS NOT NULL ");
    // For {"s1","s2"} this appends " AND Service.Service_ID IN ('s1', 's2')", each ID escaped and
    // quoted as a string.
    if (serviceIDs != null) {
      sb.append(" AND ");
      sb.append("Service");
      sb.append(".");
      sb.append("Service_ID");
      sb.append(" IN (");
      for (int i = 0; i < serviceIDs.length; i ++)
      {
        sb.append("'");
        sb.append(escapeSql(serviceIDs[i]));
        sb.append("'");
        if (i+1 < serviceIDs.length)
          sb.append(", ");
      }
      sb.append(")");
    }
    return sb.toString();
  }

  /**
   * Builds the query used by getSwitchPortList: one row per port, carrying its switch's columns
   * from getSwitchHeader, all Port columns, its network's name, address and mask, and the matching
   * service's type.
   */
  protected String getSQLToGetSwitchPort() {
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT ");
    // DISTINCT drops rows that are exact copies, such as when more than one Service row with the
    // same ServiceType matches one port.
    sb.append(" DISTINCT ");
    sb.append(getSwitchHeader());
    sb.append(", ");
    sb.append("Port").append(".*, ");
    sb.append("Network").append(".").append("NetworkName");
    sb.append(", ");
    sb.append("Network").append(".").append("NetworkAddress");
    sb.append(", ");
    sb.append("Network").append(".").append("SubnetMask").
    append(" FROM ").
    append("Port").
    append(" LEFT JOIN ").
    append("Switch").
    append(" ON ").
    append("Port").append(".").append("Switch_ID").
    append(" = ").
    append("Switch").append(".").append("Switch_ID").
    append(" LEFT JOIN ").
    append("Network").
    append(" ON ").
    append("Port").
    append(".").append("Network_ID").append(" = ").
    append("Network").
    append(".").append("Network_ID");
    // A Service row is matched per port, by the same switch and an Interface equal to the port's
    // portname, so ServiceType describes the service on that interface.
    sb.append(" LEFT JOIN ");
    sb.append("Service");
    sb.append(" ON ");
    sb.append("Service");
    sb.append(".");
    sb.append("Switch_ID");
    sb.append(" = ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Switch_ID");
    sb.append(" AND ");
    sb.append("Service");
    sb.append(".");
    sb.append("Interface");
    sb.append(" = ");
    sb.append("Port");
    sb.append(".");
    sb.append("portname");
    sb.append(" WHERE ");
    sb.append("Switch_Deletedate");
    sb.append(" IS NULL");
    // Ordering by port_id makes the port and switch lists built from this query come out in
    // port-id order.
    sb.append(" ORDER BY ");
    sb.append("Port").append(".").append("port_id");

    return sb.toString();
  }

  /**
   * Switch columns for the port query, plus the matched service's ServiceType, which createSwitch
   * reads.
   */
  private String getSwitchHeader() {
    StringBuffer sb = new StringBuffer();
    sb.append("Switch");
    sb.append(".");
    sb.append("Switch_ID");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("IPAddress");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Addresstype");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Switchname");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Productname");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Serialnumber");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Partnumber");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("OSversion");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Syscontact");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Description");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Switchtype");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Switchstatus");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Organization_ID");
    sb.append(", ");
    sb.append("Switch");
    sb.append(".");
    sb.append("Glocation_ID");
    // The alias lets createSwitchWithPort read the switch's location under SwitchGLocationID,
    // apart from the port's own glocation_id that Port.* brings in and createPort reads.
    sb.append(" AS ");
    sb.append("SwitchGLocationID");
    sb.append(", ");
    sb.append("Service");
    sb.append(".");
    sb.append("ServiceType");

    return sb.toString();
  }

  /**
   * Returns the IPAddress of every DEFAULTRouter row for the network, or null when there is none,
   * using its own pooled connection.
   */
  private String[] getRouters(long networkID)
        throws DBAccessException {
    StringBuffer sb = new StringBuffer();

    sb.append("SELECT * FROM ");
    sb.append("DEFAULTRouter");
    sb.append(" WHERE ");
    sb.append("Network_ID");
    sb.append("=" + networkID);

    String sql = sb.toString();
    DBConnection dbcon;
    try {
      dbcon = DBConnectionPoolManager.getInstance().getConnection();
    }
    catch (DBConnectionNotPooledException e) {
      throw new DBAccessException(e);
    }
    catch (DBConnectionFailedException e) {
      throw new DBAccessException(e);
    }
    try {
      OrderedMap[] maps = dbcon.select(sql);
      Logger.SWITCH.info(maps.length + " routers were found from NID=" +
                         networkID);
      if (maps.length < 1) {
        return null;
      }
      String[] addresses = new String[maps.length];
      for (int i = 0; i < maps.length; i++) {
        addresses[i] = maps[i].get("IPAddress");
      }
      return addresses;
    }
    catch (SQLException e) {
      Logger.SWITCH.warning("Failed selecting sensor. SQL=" + sql + " ERROR=" +
                            e.getMessage());
      Logger.EXCEPTION.log(Level.WARNING, "While selecting default router.", e);
      throw new DBAccessException(e);
    }
    finally {
      // The null check only guards close; a failed pool lookup has already thrown before this try
      // block.
      if (dbcon != null) {
        dbcon.close();
      }
    }

  }

  /**
   * Each row of getSQLToGetSwitchPort yields one Port and one Switch, added at the same position
   * in portList and switchDetails, and each port gets its network's default routers; null is
   * returned when the query gives no rows.
   */
  public SwitchPortList getSwitchPortList() throws
      DBAccessException {
    PortList portList = new PortList();
    SwitchList switchDetails = new SwitchList();
    // The result object is created before the loop, around the same two list objects the loop then
    // fills.
    SwitchPortList result = new SwitchPortList(switchDetails, portList);
    DBConnection dbConnection = null;
    String sql = getSQLToGetSwitchPort();

    try {
      Logger.MANAGER.fine("Getting Switchport list Switch sql " + sql);
      try {
        dbConnection = DBConnectionPoolManager.getInstance().getConnection();
      }
      catch (DBConnectionNotPooledException e) {
        throw new DBAccessException(e);
      }
      catch (DBConnectionFailedException e) {
        throw new DBAccessException(e);
      }
      OrderedMap[] maps = dbConnection.select(sql);

      // default routers already looked up, keyed by network id
      Map<Long,String> networkMap = new HashMap<Long,String>();
      // The networkMap cache means getRouters runs at most once per distinct network id in this
      // call.
      for (int i =0; i < maps.length; i++) {
        OrderedMap rs = maps[i];
        Port port = createPort(rs);
        // createPort sets network_id to -1 when it is missing or non-numeric, so such ports skip
        // the router lookup.
        if (port.getNetwork_id() > 0) {
          // containsKey is true for networks cached with a null value too, so those ports get a
          // null router with no new query.
          if (networkMap.containsKey(port.getNetwork_id())) {
            port.setdfRouter(networkMap.get(port.getNetwork_id()));
          }
          else {
            // getRouters takes a second pooled connection while dbConnection is still held, once
            // for each distinct network.
            String[] routers = getRouters(port.getNetwork_id());
            if (routers != null) {
              StringBuffer rb = new StringBuffer();
              for (int r = 0; r < routers.length; r++) {
                rb.append(routers[r]);
                if ( (r + 1) < routers.length) {
                  rb.append(",");
                }
              }
              networkMap.put(port.getNetwork_id(), rb.toString());
              port.setdfRouter(rb.toString());
            }
            else {
              // Storing null records that the network was already looked up and has no routers.
              networkMap.put(port.getNetwork_id(), null);
            }
          }
        }
        portList.add(port);
        // A switch with several ports is built once per port row, so switchDetails can hold
        // several Switch objects with the same Switch_ID.
        Switch sw = createSwitchWithPort(rs);
        switchDetails.add(sw);
      }

      int portsSize = portList.size();
      // Since each row adds one port, this is true only when the query returned no rows; the
      // connection is still closed in finally.
      if (portsSize < 1) {
        return null;
      }
    }
    catch (SQLException e) {
      Logger.MANAGER.warning("SQLException: getSwitchPortList" + e.getMessage());
      throw new DBAccessException(e);
    }
    finally {
      if (dbConnection != null) {
        dbConnection.close();
      }
    }
    return result;
  }

  private Switch createSwitchWithPort(OrderedMap rs) {

    Switch sw = createSwitch(rs);
    // A switch location or organization that is missing or non-numeric defaults to 1.
    sw.setGLocationID(validateLongValue(rs.get("SwitchGLocationID"), 1));
    sw.setOrganizationID(validateLongValue(rs.get("Organization_ID"), 1));
    return sw;
  }

  private Port createPort(OrderedMap rs) {

    Port port = new Port();
    // port_id, portnumber and switch_id are parsed strictly and throw NumberFormatException on
    // missing or bad values, while the other numbers fall back to defaults.
    port.setPort_id(Long.parseLong(rs.get("port_id")));
    port.setPortName(rs.get("portname"));
    port.setPortNumber(Integer.parseInt(rs.get("portnumber")));
    port.setVlan_id(validateIntegerValue(rs.get("vlan_id"), 0));
    port.setMediaType(rs.get("mediatype"));
    port.setPortSecurityType(rs.get("portsecuritytype"));
    port.setPortStatus(rs.get("portstatus"));
    port.setPort_AddDate(rs.get("port_adddate"));
    port.setPort_ModifyDate(rs.get("port_modifydate"));
    // The -1 default is what getSwitchPortList tests for with network_id > 0.
    port.setNetwork_id(validateLongValue(rs.get("network_id"), -1));
    port.setSwitch_id(Long.parseLong(rs.get("switch_id")));
    port.setGlocation_id(validateLongValue(rs.get("glocation_id"), 1));
    port.setNlocation_id(validateLongValue(rs.get("nlocation_id"), 1));
    port.setNetworkAddress(rs.get("NetworkAddress"));
    port.setNetworkName(rs.get("NetworkName"));
    port.setSubNetMask(rs.get("SubnetMask"));
    // IPAddress and Switchname here come from the Switch columns in the join, so each port carries
    // its switch's address and name.
    port.setIpAddress(rs.get("IPAddress"));
    port.setSwitchName(rs.get("Switchname"));
    // Every port built here gets status true, whatever its portstatus column says.
    port.setStatus(true);
    return port;

  }

  /**
   * Integer.parseInt throws NumberFormatException for null as well as for bad text, so "7" gives 7
   * while null, "" or "x" give defaultValue.
   */
  private int validateIntegerValue(String value, int defaultValue) {
    try {
      return Integer.parseInt(value);
    }
    catch (NumberFormatException e) {

      return defaultValue;
    }

  }

  /**
   * Same rule for long values: "12" gives 12, and null or non-numeric text gives defaultValue.
   */
  private long validateLongValue(String value, long defaultValue) {
    try {
      return Long.parseLong(value);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }

  }

  // doubles single quotes so a value can be placed inside a quoted SQL literal
  private static String escapeSql(Object value) {
    // String.valueOf turns null into the text null; a'b becomes a''b.
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * obj[0] is a List of switch IDs, obj[1] the new value and obj[2] the action name; the result
   * lists the IDs that matched the update's filter.
   */
  public List modifyMultipleSwitches(Object[] obj) throws DBAccessException {

    List successList = new ArrayList();
    DBConnection dbConnection;
    try {
      dbConnection = DBConnectionPoolManager.getInstance().getConnection();
    } catch(DBConnectionNotPooledException e) {
      throw new DBAccessException(e);
    } catch(DBConnectionFailedException e) {
      throw new DBAccessException(e);
    }
    StringBuffer sb = new StringBuffer();
    sb.append("UPDATE ");
    sb.append("Switch");
    sb.append(" SET ");
    // The action name picks the column with a case-sensitive equals: MODIFY_GLOCATION sets
    // Glocation_ID, MODIFY_ORGANIZATION sets Organization_ID and CHANGE_WIRELESSLAN_TYPE sets
    // Switchtype.
    if(obj[2].equals("MODIFY_GLOCATION")){
      sb.append("Glocation_ID");
    } else if(obj[2].equals("MODIFY_ORGANIZATION")){
      sb.append("Organization_ID");
    } else if(obj[2].equals("CHANGE_WIRELESSLAN_TYPE")){
      sb.append("Switchtype");
    }
    sb.append("='");
    sb.append(escapeSql(obj[1]));
    sb.append("', ");
    sb.append("Switch_Modifydate");
    sb.append("='");
    // Switch_Modifydate is stamped with DateUtils.getSystemTime, trimmed and quoted, so every
    // updated row gets the same time.
    sb.append(DateUtils.getSystemTime().trim());
    sb.append("'");
    sb.append(" WHERE ");
    sb.append("Switch_ID");
    sb.append(" IN (");
    // IDs are escaped and quoted as strings; for [4, 7] with value 2 and MODIFY_GLOCATION the SQL
    // ends "SET Glocation_ID='2', Switch_Modifydate='…' WHERE Switch_ID IN ('4','7') AND
    // Switch_Deletedate IS NULL".
    List selectedList=(List)obj[0];
    for(int i=0;i<selectedList.size();i++){
      if(i!=0){
          sb.append(",");
      }
      sb.append("'"+escapeSql(selectedList.get(i))+"'");
    }
    sb.append(")");
    sb.append(" AND ");
    sb.append("Switch_Deletedate");
    sb.append(" IS NULL");
    // The select repeats the update's ID list and delete-date filter, so it returns the rows the
    // update applied to.
    StringBuffer selectSB=new StringBuffer();
    selectSB.append("SELECT ");
    selectSB.append("Switch_ID");
    selectSB.append(" FROM ");
    selectSB.append("Switch");
    selectSB.append(" WHERE ");
    selectSB.append("Switch_ID");
    selectSB.append(" IN (");
    for(int i=0;i<selectedList.size();i++){
      if(i!=0){
          selectSB.append(",");
      }
      selectSB.append("'"+escapeSql(selectedList.get(i))+"'");
    }
    selectSB.append(")");
    selectSB.append(" AND ");
    selectSB.append("Switch_Deletedate");
    selectSB.append(" IS NULL");
    try {
    // The update runs before the select on the same connection, so the returned list holds each
    // listed ID that still has no delete date.
    dbConnection.execute(sb.toString());
    OrderedMap[] map=dbConnection.select(selectSB.toString());
    if(map!=null){
      for(int i=0;i<map.length;i++){
        successList.add(map[i].get("Switch_ID"));
      }
    }
  } catch (SQLException e) {
    // The SQL error is logged only through its text before being wrapped; the statements are not
    // logged.
    Logger.EXCEPTION.warning("The Exception is"+e);
    throw new DBAccessException(e);
  }
  finally {
    if (dbConnection != null)
      dbConnection.close();
  }
  return successList;
  }

}
