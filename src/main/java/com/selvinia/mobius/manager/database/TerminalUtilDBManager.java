/*
 * Looks up terminal network data by MAC address, lists each terminal's owner and address, and maps
 * IP addresses to the names of their users. Each method takes a pooled connection before it runs
 * its query and releases the connection in a finally block, including on the early null returns.
 * Pool failures become DBAccessException without logging, while SQL failures are logged and
 * rethrown with the failing SQL attached. Text values are put into the SQL with single quotes
 * doubled.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * This class acts as an interface between the manager and the database for the
 * terminal util operations.
 */
public class TerminalUtilDBManager {

    /**
     * To get the terminal address with type by given terminal MAC address
     *
     * @param mac terminal MAC address
     * @return is the terminal address with type, eg, String[] {"Static",
     * "192.168.1.80"}
     * @throws com.selvinia.mobius.manager.database.DBAccessException
     */
    public String[] getAddressWithType(String mac) throws DBAccessException {
        // The connection is taken before the query is built, and a pool failure is rethrown
        // without being logged.
        DBConnection dbcon = null;
        try {
            dbcon = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e1) {
            throw new DBAccessException(e1);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        sb.append("Address_Allocation");
        sb.append(", ");
        sb.append("terminal_ipaddress");
        sb.append(" FROM ");
        sb.append("Terminal");
        sb.append(" WHERE ");
        sb.append("Terminal_MACAddress");
        sb.append("='");
        sb.append(String.valueOf(mac).replace("'", "''"));
        sb.append("'");
        String sql = sb.toString();

        OrderedMap[] records = null;

        try {
            records = dbcon.select(sql);
            // A MAC with no Terminal row gives null rather than an array.
            if (records == null || records.length < 1) {
                return null;
            }
            String[] address = new String[2];
            // Only the first row is read. The allocation compare ignores case, so "STATIC" gives
            // "Static", while any other value, including null, gives "Dynamic".
            if ("Static".equalsIgnoreCase(records[0].get("Address_Allocation"))) {
                address[0] = "Static";
            } else {
                address[0] = "Dynamic";
            }
            // The IP is copied as stored and can be null.
            address[1] = records[0].get("terminal_ipaddress");
            return address;            
        } catch (SQLException e) {
            Logger.MANAGER.warning("Failed selecting terminal. SQL=" + sql);
            Logger.EXCEPTION.log(Level.WARNING, "While selecting terminal.", e);
            throw new DBAccessException("Failed selecting terminal.", e, sql);
        } finally {
            if (dbcon != null) {
                dbcon.close();
            }
        }
    }

    /**
     * Get the ip addresses of the give terminal
     *
     * @param mac terminal MAC address
     * @return is the terminal ip addresses
     * @throws com.selvinia.mobius.manager.database.DBAccessException
     */
    public String[] getTerminalAddresses(String mac) throws DBAccessException {
        DBConnection dbcon = null;
        try {
            dbcon = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e1) {
            throw new DBAccessException(e1);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        // NetworkAddress and SubnetMask are selected, but only IPAddress is read from each row.
        sb.append("IPAddress");
        sb.append(", ");
        sb.append("NetworkAddress");
        sb.append(", ");
        sb.append("SubnetMask");
        sb.append(" FROM ");
        sb.append("TerminalAddress");
        sb.append(" WHERE ");
        sb.append("MACAddress");
        sb.append("='");
        sb.append(String.valueOf(mac).replace("'", "''"));
        sb.append("'");
        String sql = sb.toString();

        OrderedMap[] records = null;

        try {
            records = dbcon.select(sql);
            if (records == null || records.length < 1) {
                return null;
            }
            // Sized to the row count, because there is at most one IP per row.
            List<String> list = new ArrayList<String>(records.length);
            String ip = null;
            for (OrderedMap record : records) {
                ip = record.get("IPAddress");
                // Rows with a null IP are skipped, so a terminal whose rows all lack an IP gives
                // null, the same result as a terminal with no rows.
                if (ip != null) {
                    list.add(ip);
                }
            }
            if (list.size() < 1) {
                return null;
            }
            // The IPs stay in row order, and repeated IPs are kept.
            return list.toArray(new String[list.size()]);
        } catch (SQLException e) {
            Logger.MANAGER.warning("Failed selecting terminal address. SQL=" + sql);
            Logger.EXCEPTION.log(Level.WARNING, "While selecting terminal address.", e);
            throw new DBAccessException("Failed selecting terminal address.", e, sql);
        } finally {
            if (dbcon != null) {
                dbcon.close();
            }
        }
    }

    /**
     * Get the terminals with the user id
     *
     * @return is the hash map of the terminals, key=terminal MAC address,
     * value={userid, address_allocation, ip address}
     * @throws com.selvinia.mobius.manager.database.DBAccessException
     */
    public Map<String, String[]> getOwnerIDs() throws DBAccessException {
        DBConnection dbConnection = null;//the object of connection
        StringBuffer sb = new StringBuffer();
        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();//getting connection
        } catch (DBConnectionNotPooledException e1) {
            throw new DBAccessException(e1);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        // Reads every terminal with no filter, so the cost grows with the size of the Terminal
        // table.
        sb.append("SELECT ");
        sb.append("Terminal_MACAddress");
        sb.append(",");
        sb.append("Address_Allocation");
        sb.append(",");
        sb.append("terminal_ipaddress");
        sb.append(",");
        sb.append("Terminal_UserID");
        sb.append(" FROM ");
        sb.append("Terminal");
        String sql = sb.toString();//query to select
        try {
            OrderedMap[] maps = dbConnection.select(sql);//executing the query and getting the array of orderedmaps
            // Keyed by MAC address, so if the same MAC appears on two rows, the later row replaces
            // the earlier one.
            HashMap<String, String[]> termMap = new HashMap<String, String[]>();
            for (int i = 0; i < maps.length; i++) {
                String macAddress = maps[i].get("Terminal_MACAddress");
                String userID = maps[i].get("Terminal_UserID");
                String allocation = maps[i].get("Address_Allocation");
                String address = maps[i].get("terminal_ipaddress");
                // The value order is {user ID, allocation, IP address}, which differs from the
                // column order in the SELECT. Any element can be null, for example the user ID of
                // a terminal with no owner.
                termMap.put(macAddress, new String[]{userID, allocation, address});
            }
            // Returns an empty map, not null, when the table has no rows.
            return termMap;
        } catch (SQLException e) {
            Logger.MANAGER.warning("Failed selecting terminal. SQL=" + sql);
            Logger.EXCEPTION.log(Level.WARNING, "While selecting terminal.", e);
            throw new DBAccessException("Failed selecting terminal.", e, sql);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Get the user of the specified ip addresses. If the ip address is not
     * existing in database or the address is not ip address, it will be
     * excluded from the result.
     *
     * @param ips is the the ip addresses, if it is null or empty all the users
     * are returned.
     * @return is hashmap that contains the users key=ipaddress,
     * value={username, ...}
     * @throws com.selvinia.mobius.manager.database.DBAccessException
     */
    public Map<String, String[]> getIPUserMapping(String[] ips) throws DBAccessException {
        DBConnection dbConnection = null;//the object of connection
        StringBuffer sb = new StringBuffer();
        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();//getting connection
        } catch (DBConnectionNotPooledException e1) {
            throw new DBAccessException(e1);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        sb.append("SELECT ");
        sb.append("CurrentTCHD");
        sb.append(".");
        sb.append("ipaddress");
        sb.append(",");
        sb.append("User_Name");
        sb.append(" FROM ");
        sb.append("CurrentTCHD");
        // The LEFT JOIN keeps CurrentTCHD rows whose user_id matches no user, and their User_Name
        // comes back null.
        sb.append(" LEFT JOIN ");
        sb.append("Users");
        sb.append(" ON ");
        sb.append("CurrentTCHD");
        sb.append(".");
        sb.append("user_id");
        sb.append("=");
        sb.append("Users");
        sb.append(".");
        sb.append("User_ID");
        sb.append(" WHERE ");
        sb.append("CurrentTCHD");
        sb.append(".");
        sb.append("addresstype");
        // Only CurrentTCHD rows with addresstype 1 are considered, whether or not an IP filter is
        // given.
        sb.append("=1");
        // A null or empty array skips the IN clause, so every address of that type is returned.
        if (ips != null && ips.length > 0) {
            sb.append(" AND ");
            sb.append("CurrentTCHD");
            sb.append(".");
            sb.append("ipaddress");
            sb.append(" IN (");
            for (int i = 0; i < ips.length; i++) {
                sb.append("'");
                // Each IP is quoted as text with quotes doubled. A null entry becomes the literal
                // 'null' and matches only an address stored as that text.
                sb.append(String.valueOf(ips[i]).replace("'", "''"));
                sb.append("'");
                if (i + 1 < ips.length) {
                    sb.append(",");
                }
            }
            sb.append(")");
        }
        String sql = sb.toString();//query to select
        try {
            OrderedMap[] maps = dbConnection.select(sql);//executing the query and getting the array of orderedmaps
            HashMap<String, Set<String>> userMaptmp = new HashMap<String, Set<String>>();
            String userName = null;
            String address = null;
            for (int i = 0; i < maps.length; i++) {
                userName = maps[i].get("User_Name");
                address = maps[i].get("ipaddress");
                // A row with no user name resets an IP that is already in the map to null, and is
                // ignored when the IP is not yet in the map. For example, rows (ip, alice) then
                // (ip, none) give null, while rows (ip, none) then (ip, bob) give [bob].
                if (userName == null || userName.length() < 1) {
                    if (userMaptmp.containsKey(address)) {
                        userMaptmp.put(address, null);
                    }
                    continue;
                }
                // An IP that was reset to null returns null here, so a later named row starts a
                // fresh set and replaces the null.
                Set<String> nameList = userMaptmp.get(address);
                if (nameList == null) {
                    nameList = new HashSet<String>();
                    userMaptmp.put(address, nameList);
                }
                nameList.add(userName);
            }
            HashMap<String, String[]> userMap = new HashMap<String, String[]>();
            Set<String> nameList = null;
            // Converts each set to an array. The name order comes from HashSet and is not defined.
            for (String ip : userMaptmp.keySet()) {
                nameList = userMaptmp.get(ip);
                if (nameList != null) {
                    userMap.put(ip, nameList.toArray(new String[nameList.size()]));
                } else {
                    // Keeps the null so callers can tell an IP that was found without a usable
                    // user from an IP that is missing from the map.
                    userMap.put(ip, null);
                }
            }
            // IPs that are not in CurrentTCHD with addresstype 1 are missing from the map, and the
            // map is empty rather than null when nothing matches.
            return userMap;
        } catch (SQLException e) {
            Logger.MANAGER.warning("Failed to get the mapping ip and user. SQL=" + sql);
            Logger.EXCEPTION.log(Level.WARNING, "While selecting mapping ip and user.", e);
            throw new DBAccessException("Failed to get the mapping ip and user.", e, sql);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }
}
