/*
 * Reads terminals with their assigned users, and grants or revokes terminal permissions per
 * GLocation in the PermittedLocations table. Each public method takes its own connection from
 * DBConnectionPoolManager, builds SQL text by string concatenation, runs it through select or
 * execute, and closes the connection in a finally block. SQLException and pool failures are logged
 * and rethrown as DBAccessException. Registration and deletion take parallel inputs (MAC addresses
 * and GLocation IDs) and return two lists that sort each input by outcome. selectAllGlocationID
 * feeds registration when the caller asks for every GLocation, and it opens and closes its own
 * separate connection.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.location.GLocation;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.location.NLocation;
import com.selvinia.mobius.location.Organization;
import com.selvinia.mobius.userterminal.PermittedTerminal;
import com.selvinia.mobius.userterminal.TerminalPermission;
import com.selvinia.mobius.userterminal.TerminalPermissionList;
import com.selvinia.mobius.userterminal.TerminalPermissionStatusList;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * This Class Acts as an interface between Database and a 
 * Manager For The Operations getting the TerminalPermissionList and adding 
 * the GLocations to the PermissionList and to delete
 * the GLocations in the PermissionList
 */
public class TerminalPermissionDBManager implements DBManagerConstants {

    /**
     * This Method is to get all the Terminal List of the Terminals through the Filter
     * which is based on the Location/Organization
     * @param location ,type NGOLocation
     * @return TerminalPermissionStatusList containing the terminals
     * @throws DBAccessException
     */
    public TerminalPermissionStatusList getTerminalPermissionList(NGOLocation[] location) throws DBAccessException {

        // Stays null until the pool hands out a connection, so the finally block only closes a
        // connection that was actually obtained.
        DBConnection dbConnection = null;
        Logger.MANAGER.info("Inside The getTerminalPermissionList method");

        try {

            // The base query lists every terminal, and the LEFT JOIN keeps terminals that have no
            // user, whose Users columns then come back empty.
            StringBuffer sb = new StringBuffer();
            sb.append(" SELECT ");
            sb.append("Terminal");
            sb.append(".");
            sb.append("Terminal_MACAddress");

            sb.append(",");
            sb.append("Terminal");
            sb.append(".");
            sb.append("Terminal_Description");

            sb.append(",");
            sb.append("Terminal");
            sb.append(".");
            sb.append("glocation_id");

            sb.append(",");
            sb.append("Terminal");
            sb.append(".");
            sb.append("Terminal_Name");


            sb.append(",");
            sb.append("Users");
            sb.append(".");
            sb.append("User_ID");


            sb.append(",");
            sb.append("Users");
            sb.append(".");
            sb.append("User_Name");

            sb.append(",");
            sb.append("Users");
            sb.append(".");
            sb.append("Identification");


            sb.append(" FROM ");
            sb.append("Terminal");

            sb.append(" LEFT ");
            sb.append(" JOIN ");
            sb.append("Users");
            sb.append(" ON ");
            sb.append("Users");
            sb.append(".");
            sb.append("User_ID");
            sb.append("=");
            sb.append("Terminal");
            sb.append(".");
            sb.append("Terminal_UserID");

            Logger.MANAGER.fine("The Query to Display the Terminals" + sb.toString());

            // A filter is added only when the first location has a positive ID, so a null array,
            // an empty array or a first ID of 0 or less returns all terminals.
            if (location != null && location.length > 0 && location[0].getID() > 0) {
                sb.append(" Where ");
                // Only the first element's type picks the filter column, and every element's ID
                // goes into the IN list, so callers must pass locations of one kind.
                NGOLocation tmpLocal = location[0];
                if (tmpLocal instanceof GLocation) {
                    sb.append("Terminal");
                    sb.append(".");
                    sb.append("glocation_id");
                } else if (tmpLocal instanceof NLocation) {
                    sb.append("Terminal");
                    sb.append(".");
                    sb.append("nlocation_id");
                } else if (tmpLocal instanceof Organization) {
                    sb.append("Users");
                    sb.append(".");
                    sb.append("organization_id");
                }

                sb.append(" in (");

                // Builds the ID list, for example GLocations with IDs 3 and 7 give " Where
                // Terminal.glocation_id in (3 , 7 )".
                for (int i = 0; i < location.length; i++) {
                    if (i != 0) {
                        sb.append(" , ");
                    }
                    sb.append(location[i].getID());
                }
                sb.append(" )");
            }

            String sql = sb.toString();

            // The connection is taken only after the SQL text is complete.
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
                throw new DBAccessException(e);
            }
            OrderedMap[] maps = dbConnection.select(sql);
            TerminalPermissionList terminalList = new TerminalPermissionList();

            for (int i = 0; i < maps.length; i++) {
                OrderedMap rs = maps[i];

                // One TerminalPermission is built per returned row, in the order the database
                // returns the rows.
                TerminalPermission terminal = new TerminalPermission();

                terminal.setMACAddress(rs.get("Terminal_MACAddress"));
                terminal.setTerminalName(rs.get("Terminal_Name"));
                String userID = rs.get("User_ID");
                // User_ID is missing or empty for terminals with no user because of the LEFT JOIN,
                // and parsing it anyway would throw NumberFormatException.
                if (userID != null && userID.length() > 0) {
                    terminal.setUserID(Long.parseLong(userID));
                }
                terminal.setUserName(rs.get("User_Name"));
                terminal.setDescription(rs.get("Terminal_Description"));
                terminal.setUserIdentification(rs.get("Identification"));

                terminalList.add(terminal);
            }
            Logger.EVENT.fine("The Terminals are displayed successfully");
            // The list is wrapped with a fixed status value of 0.
            return new TerminalPermissionStatusList(terminalList, 0);

        } catch (SQLException exp) {
            Logger.MANAGER.info("The Sql Exception");
            Logger.EXCEPTION.log(Level.WARNING, "The SQL Exception is" + exp);
            throw new DBAccessException(exp);
        } finally {
            // Runs on success and on failure, so the pooled connection goes back in both cases.
            Logger.EVENT.info("The DB coonection is closed" + dbConnection);
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * This method is to Register  the Permission For the MACAddress for a Location
     * @param perReg array holding the list of GLocation IDs and the list of MAC addresses
     * @return Object[] Containing the List Contains the AllReadyAdded and NewlyAdded MAcAddress Object
     * @throws DBAccessException
     */
    public Object[] terminalPermissionReg(Object[] perReg) throws DBAccessException {

        DBConnection dbConnection = null;

        // perReg[0] must be a non-empty List of GLocation IDs whose first element parses as a
        // long, otherwise parseLong or get(0) throws before any connection is taken.
        List glocation_id = (List) perReg[0];

        List allreadyAddedMACAddList = new ArrayList();
        List newlyAddedMACAddList = new ArrayList();

        allreadyAddedMACAddList.clear();
        newlyAddedMACAddList.clear();

        // A first ID of 0 means every GLocation: the list is replaced by the IDs of all GLocations
        // that have not been deleted, and any other entries the caller passed are dropped.
        if (Long.parseLong(glocation_id.get(0).toString()) == 0) {
            // Runs before this method takes its own connection, and selectAllGlocationID opens and
            // closes a separate one.
            glocation_id = selectAllGlocationID();
        }

        // perReg[1] is the List of MAC addresses, and an empty list makes the method return two
        // empty lists.
        List macAddressList = (List) perReg[1];

        try {

            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
                throw new DBAccessException(e);
            }

            // Every MAC address is checked against every GLocation, so 2 MACs and 3 GLocations
            // give 6 lookups and up to 6 inserts.
            for (int i = 0; i < macAddressList.size(); i++) {
                for (int j = 0; j < glocation_id.size(); j++) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(" SELECT ");
                    sb.append(" * ");
                    sb.append(" FROM ");
                    sb.append("PermittedLocations");
                    sb.append(" WHERE ");
                    sb.append("MACAddress");
                    sb.append("=");
                    // Single quotes are doubled so that a value containing a quote still forms a
                    // valid SQL string literal, and the GLocation ID is quoted as text the same
                    // way.
                    sb.append("'" + String.valueOf(macAddressList.get(i)).replace("'", "''") + "'");
                    sb.append(" AND ");
                    sb.append("GLocation_ID");
                    sb.append("=");
                    sb.append("'" + String.valueOf(glocation_id.get(j)).replace("'", "''") + "'");
                    String sql = sb.toString();
                    OrderedMap[] rs = dbConnection.select(sql);
                    Logger.MANAGER.info("The Query to check whether the terminal is allready Permitted or not" + sql);
                    // No row means that this MAC and GLocation pair is not yet permitted.
                    if (rs.length == 0) {
                        // The new list is flat and holds pairs, MAC then GLocation ID. For
                        // example, MACs [A, B] and GLocations [1, 2] with only A already at 1 give
                        // [A, 2, B, 1, B, 2].
                        newlyAddedMACAddList.add(macAddressList.get(i));
                        newlyAddedMACAddList.add(glocation_id.get(j));
                        StringBuffer sb1 = new StringBuffer();
                        sb1.append(" INSERT ");
                        sb1.append(" INTO ");
                        sb1.append("PermittedLocations");
                        // The insert gives values by position, so it depends on PermittedLocations
                        // having the MAC address column first and the GLocation ID column second.
                        sb1.append(" VALUES( ");
                        sb1.append("'" + String.valueOf(macAddressList.get(i)).replace("'", "''") + "',");
                        sb1.append("'" + String.valueOf(glocation_id.get(j)).replace("'", "''") + "')");
                        dbConnection.execute(sb1.toString());
                        Logger.EVENT.fine("This Terminal is added to the  PermittedTerminal List" + macAddressList.get(i));

                    } else {
                        // A MAC is recorded as already added at most once, even when it is already
                        // permitted at several GLocations. In the example above the already-added
                        // list is [A].
                        if (rs.length > 0 && !allreadyAddedMACAddList.contains(macAddressList.get(i))) {
                            allreadyAddedMACAddList.add(macAddressList.get(i));
                            Logger.EVENT.fine("This Terminal is allready added to the  PermittedTerminal List" + macAddressList.get(i));
                        }
                    }
                }
            }
            Logger.EVENT.fine("The Terminal Permission Completed Successfully");
            // Index 0 holds the newly added pairs and index 1 the already-added MACs, which is the
            // reverse of the order given in the method description.
            return new Object[]{newlyAddedMACAddList, allreadyAddedMACAddList};
        } catch (SQLException exp) {
            Logger.MANAGER.info("Exception in Updation");
            Logger.EXCEPTION.log(Level.WARNING, "The Exception is" + exp);
            throw new DBAccessException(exp);
        } finally {
            Logger.EVENT.info("Tbe DB is closed" + dbConnection);
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * This Method is to get All Glocation For Permitting the Terminal for the Glocation.
     * @throws DBAccessException
     */
    private List selectAllGlocationID() throws DBAccessException {
        Logger.MANAGER.info("Inside The selectAllGlocationID method");
        DBConnection dbConnection = null;
        List list = new ArrayList();
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
                Logger.EVENT.info("The DB Connection established" + dbConnection);
            } catch (DBConnectionNotPooledException e) {
                Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
                throw new DBAccessException(e);
            }
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT ");
            sb.append("glocation_id");
            sb.append(" FROM ");
            // Only GLocations with no delete date are returned, so a soft-deleted GLocation is
            // never given new permissions through the "all" option.
            sb.append("glocation");
            sb.append(" WHERE ");
            sb.append("glocation_deletedate");
            sb.append(" IS NULL");
            String sql = sb.toString();

            OrderedMap[] maps = dbConnection.select(sql);
            Logger.MANAGER.info("The Query get All Glocations" + sql);
            for (int i = 0; i < maps.length; i++) {
                list.add(maps[i].get("glocation_id"));
            }
        } catch (SQLException exp) {
            Logger.MANAGER.info("The Sql Exception");
            Logger.EXCEPTION.log(Level.WARNING, "The SQL Exception is" + exp);
            throw new DBAccessException(exp);
        } finally {
            Logger.EVENT.info("The DB is closed" + dbConnection);
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
        // Returns an empty list when there are no GLocations, and registration then inserts
        // nothing.
        return list;
    }

    /**
     * This Method is to delete the Permittedterminal from the PermittedLocations Table
     * @param terminal the permitted terminals to delete
     * @return Object[] containing the list of non deleted and the list of deleted terminals
     * @throws DBAccessException
     */
    public Object[] terminalPermissionDeletion(PermittedTerminal[] terminal) throws DBAccessException {
        Logger.MANAGER.info("Inside The TerminalPermissionDeletion Method");
        DBConnection dbConnection = null;
        List nonDeletedList = new ArrayList();
        List deletedList = new ArrayList();
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
                Logger.EVENT.info("The DB connection is established" + dbConnection);
            } catch (DBConnectionNotPooledException e) {
                Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
                throw new DBAccessException(e);
            }
            // Each terminal is handled on its own, so a terminal that is skipped does not stop the
            // ones after it.
            for (int i = 0; i < terminal.length; i++) {
                String macAddress = terminal[i].getMacAddress();
                // String.valueOf turns a null MAC into the text "null" rather than throwing, and
                // quotes are doubled before the MAC is put into any of the three queries.
                String escapedMac = String.valueOf(macAddress).replace("'", "''");
                long permGlocID = terminal[i].getGLocationID();
                StringBuffer sbc = new StringBuffer();
                sbc.append(" SELECT * ");
                sbc.append(" FROM ");
                sbc.append("PermittedLocations");
                sbc.append(" WHERE ");
                sbc.append("MACAddress");
                sbc.append(" = '");
                sbc.append(escapedMac);
                sbc.append("'");
                sbc.append(" AND ");
                sbc.append("GLocation_ID");
                sbc.append(" = '");
                sbc.append(permGlocID);
                sbc.append("'");

                String SqlQuery = sbc.toString();
                OrderedMap[] map = dbConnection.select(SqlQuery);
                // A MAC and GLocation pair that has no permission row goes to the non-deleted
                // list.
                if (map.length == 0) {
                    nonDeletedList.add(terminal[i]);
                } else {
                    StringBuffer sb = new StringBuffer();
                    sb.append(" SELECT * ");
                    sb.append(" FROM ");
                    // The CurrentLocation check matches on MAC only, so a terminal listed there at
                    // any location blocks deletion of all of its permissions.
                    sb.append("CurrentLocation");
                    sb.append(" WHERE ");
                    sb.append("MACAddress");
                    sb.append(" = '");
                    sb.append(escapedMac);
                    sb.append("'");

                    String sqlQuery = sb.toString();
                    Logger.MANAGER.info("The Query to check the Permitted Terminal is in CurrentLocation List or Not" + sqlQuery);

                    OrderedMap[] maps = dbConnection.select(sqlQuery);
                    // When the terminal is in CurrentLocation, it is added to neither list, so the
                    // two returned lists together can be shorter than the input.
                    if (maps.length == 0) {
                        // The terminal is added to the deleted list before the DELETE runs, so if
                        // the statement throws, the whole call fails and no lists are returned.
                        deletedList.add(terminal[i]);
                        StringBuffer sb1 = new StringBuffer();
                        sb1.append(" DELETE FROM ");
                        sb1.append("PermittedLocations");
                        sb1.append(" WHERE ");
                        sb1.append("MACAddress");
                        sb1.append(" ='");
                        sb1.append(escapedMac);
                        sb1.append("'");
                        sb1.append(" AND ");
                        sb1.append("GLocation_ID");
                        sb1.append("='");
                        sb1.append(permGlocID);
                        sb1.append("'");
                        String sqlQuery1 = sb1.toString();
                        dbConnection.execute(sqlQuery1);
                        Logger.MANAGER.info("The Query to delete the Terminal From Permitted Terminal" + sqlQuery1);
                        Logger.EVENT.info("This Terminal is Deleted from PermittedTerminal List" + macAddress);
                    }
                }
            }
            Logger.EVENT.info("The Permitted Terminal Deletion is completed successfully");
            // Index 0 holds the terminals that had no matching permission and index 1 the
            // terminals whose permission was deleted.
            return new Object[]{nonDeletedList, deletedList};
        } catch (SQLException e) {
            Logger.EVENT.info("The SqlException");
            Logger.EXCEPTION.log(Level.WARNING, "The SqlQuery Exception", e);
            throw new DBAccessException(e);
        } finally {
            Logger.EVENT.info("The DB is Closed" + dbConnection);
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }
}
