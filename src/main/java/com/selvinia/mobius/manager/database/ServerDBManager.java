/*
 * Reads and writes Server rows and the Service, NetworkServerRelation and Network rows tied to
 * them. Each public method takes its own connection from DBConnectionPoolManager and closes it in
 * finally. It builds SQL by splicing string values through DataManager.escapeSpecials and rethrows
 * pool failures and SQLExceptions as DBAccessException. A server is soft-deleted by setting
 * DeleteDate, and every query for active servers filters on DeleteDate being null. registerServer
 * and getServerID permanently remove soft-deleted rows sharing the given IP address before they
 * use it. Results come back as status codes: 1 for success, -3 for a missing row or a duplicate
 * address, -1 for no connection, and 0 beside list results.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.networkserver.NetworkServerRelation;
import com.selvinia.mobius.server.Server;
import com.selvinia.mobius.service.Service;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/** This class Contains all the database transactions related to the Server Object.
 * 
 *  */
public abstract class ServerDBManager implements DBManagerConstants {

    /** A public method to delete the Server corresponding to the specified ID.
             * 
             * @param id
             *            The ID of the server to be deleted.
             * @return An integer that represents the status of the operation.
             * @throws DBAccessException
             *                If there is any error in the DB Operation.
             */
    public int deleteServer(long id) throws DBAccessException {
        DBConnection dbConnection = null;
        StringBuffer sqlQuery = new StringBuffer();
        StringBuffer networkIDList = new StringBuffer();
        // The server row is kept and only stamped with the system date in DeleteDate; here the ID
        // is compared as a quoted literal, while the later queries use it unquoted.
        sqlQuery.append("Update ");
        sqlQuery.append("Server");
        sqlQuery.append(" set  ");
        sqlQuery.append("DeleteDate");
        sqlQuery.append(" = ");
        sqlQuery.append("' ");
        sqlQuery.append(DateUtils.getSystemDate());
        sqlQuery.append("' where ");
        sqlQuery.append("ID");
        sqlQuery.append(" = ");
        sqlQuery.append("'");
        sqlQuery.append(id);
        sqlQuery.append("'");
        Logger.MANAGER.fine("sqlquery For Deletion of Server" + sqlQuery.toString());
        try {
            try {
                // Both pool failures are wrapped in DBAccessException before any SQL runs, so the
                // finally block then sees a null connection and closes nothing.
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            }
            catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            // The update runs before the existence check, so for an unknown ID it changes no rows
            // and the method then returns -3.
            dbConnection.execute(sqlQuery.toString());
            StringBuffer sb = new StringBuffer();
            sb.append("Select * from ");
            sb.append("Server");
            sb.append(" where ");
            sb.append("ID");
            sb.append(" = ");
            sb.append(id);
            OrderedMap[] maps = dbConnection.select(sb.toString());
            // -3 means no Server row carries this ID; no Service or relation rows are touched on
            // this path.
            if (maps == null || maps.length < 1) {
                Logger.MANAGER.info("The Seleceted Server is Not present in the Database");
                return -3;
            }
            // Once the row is known to exist, the soft-delete update is applied again before the
            // dependent rows are removed.
            dbConnection.execute(sqlQuery.toString());
            // deleting the services of the server
            sqlQuery = new StringBuffer();
            // Services of the server are removed outright, not soft-deleted like the server
            // itself.
            sqlQuery.append("Delete from ");
            sqlQuery.append("Service");
            sqlQuery.append(" where ");
            sqlQuery.append("Server_ID");
            sqlQuery.append(" = ");
            sqlQuery.append(id);
            Logger.MANAGER.info("The query for deletion of the Service" + sqlQuery.toString());
            dbConnection.execute(sqlQuery.toString());
            // Getting the corresponding network_id from NetworkServer Relatins
            sqlQuery = new StringBuffer();
            sqlQuery.append(" Select ");
            sqlQuery.append("Network_ID");
            sqlQuery.append(" from ");
            sqlQuery.append("NetworkServerRelation");
            sqlQuery.append(" where ");
            sqlQuery.append("Server_ID");
            sqlQuery.append(" = ");
            sqlQuery.append(id);
            Logger.MANAGER.info("The query to get Network IDs from NetworkServerRelation"
                    + sqlQuery.toString());
            // The network IDs are read before the relation rows are deleted, because after that
            // delete the link from this server to its networks no longer exists.
            maps = dbConnection.select(sqlQuery.toString());
            // Builds the parenthesised list for an IN clause: relation rows with Network_ID 4 and
            // 9 give " ( 4 , 9 ) ", and no rows give " (  ) ".
            networkIDList.append(" ( ");
            if (maps != null && maps.length > 0) {
                networkIDList.append(maps[0].get("Network_ID"));
            }
            for (int i = 1; i < maps.length; i++) {
                networkIDList.append(" , ");
                networkIDList.append(maps[i].get("Network_ID"));
            }
            networkIDList.append(" ) ");
            Logger.MANAGER.info("The NetworkList to be Deleted is " + networkIDList.toString());
            // deleting the records from NetworkServerRelation
            sqlQuery = new StringBuffer();
            sqlQuery.append(" Delete from ");
            sqlQuery.append("NetworkServerRelation");
            sqlQuery.append(" where ");
            sqlQuery.append("Server_ID");
            sqlQuery.append(" = ");
            sqlQuery.append(id);
            Logger.MANAGER.info("The SqlQuery to deleterecord from NetworkServerRelation "
                    + sqlQuery.toString());
            dbConnection.execute(sqlQuery.toString());
            // query for the networks taken from the NetworkServerRelation; it is only logged
            sqlQuery = new StringBuffer();
            sqlQuery.append(" Delete from ");
            sqlQuery.append("Network");
            sqlQuery.append(" where ");
            sqlQuery.append("Network_ID");
            sqlQuery.append(" in ");
            sqlQuery.append(networkIDList);
            Logger.MANAGER.info("The query for deleting netwroks is " + sqlQuery.toString());
            Logger.MANAGER.info("Server with ServerID " + id + " deleted with corresponding network Services");
            // 1 reports success; Service and relation rows are gone, but the Network rows
            // themselves are left in place.
            return 1;
        }
        catch (SQLException exc) {
            Logger.MANAGER.log(Level.WARNING, "Server could not be deleted", exc);
            Logger.EXCEPTION.log(Level.WARNING, "The sql Excption", exc);
            try {
                // Undoes the statements run so far on this connection; if the rollback itself
                // fails, that exception is the one wrapped, and the original is only logged.
                dbConnection.rollback();
            }
            catch (SQLException e) {
                Logger.MANAGER.info("The Sql Exeption");
                Logger.EXCEPTION.log(Level.WARNING, "The sql Excption", e);
                throw new DBAccessException(e);
            }
            throw new DBAccessException(exc);
        }
        finally {
            // Null only when getConnection threw, because every other path assigns the connection
            // before any SQL runs.
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

    }

    /** A public method to modify the specified server.
             * 
             * @param server
             *            The server object holding the modified values.
             * @return An integer that represents the status of the operation.
             * @throws DBAccessException
             *                If there is any error in the DB operation.
             */
    public int modifyServer(Server server) throws DBAccessException {
        DBConnection dbConnection = null;
        long serverID = server.getID();
        // Values are escaped and then spliced between single quotes, except DeleteDate, whose
        // quotes come from dateLiteral.
        String ipAddress = DataManager.escapeSpecials(server.getIPAddress());
        // A null time zone stays null, so the SET clause below leaves the TimeZone column
        // unchanged instead of overwriting it.
        String timeZone = server.getTimeZone() == null ? null : DataManager.escapeSpecials(server.getTimeZone());
        String serverName = DataManager.escapeSpecials(server.getServerName());
        String entryDate = DataManager.escapeSpecials(server.getEntryDate());
        // dateLiteral yields an unquoted NULL for null or "null" input, so modifying a server with
        // no delete date clears an earlier soft delete.
        String deleteDate = dateLiteral(server.getDeleteDate());
        String desc = DataManager.escapeSpecials(server.getDescription());
        try {
            // For ID 7 without a time zone the statement reads: Update  Server set Name='n',
            // IPAddress = 'ip', EntryDate = 'e' , DeleteDate = NULL, Description = 'd' Where ID =
            // 7.
            StringBuffer sb = new StringBuffer();
            sb.append("Update  ");
            sb.append("Server");
            sb.append(" set ");
            sb.append("Name");
            sb.append("='");
            sb.append(serverName);
            sb.append("', ");
            sb.append("IPAddress");
            sb.append(" = '");
            sb.append(ipAddress);
            sb.append("', ");
            if (timeZone != null) {
                sb.append("TimeZone");
                sb.append(" = '");
                sb.append(timeZone);
                sb.append("', ");
            }
            sb.append("EntryDate");
            sb.append(" = '");
            sb.append(entryDate);
            sb.append("' , ");
            sb.append("DeleteDate");
            sb.append(" = ");
            sb.append(deleteDate);
            sb.append(", ");
            sb.append("Description");
            sb.append(" = '");
            sb.append(desc);
            sb.append("' ");
            sb.append("Where ");
            sb.append("ID");
            sb.append(" = ");
            sb.append(serverID);

            String sqlQuery = sb.toString();
            Logger.MANAGER.fine(" sqlquery " + sqlQuery);
            try {
                // The connection is taken only after the statement is fully built, so no pooled
                // connection is held while the string is assembled.
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            }
            catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            // A zero result means no row with this ID was updated and is reported as -3; any other
            // result counts as success and returns 1.
            int result = dbConnection.execute(sqlQuery);
            if (result != 0) {
                return 1;
            }
            Logger.MANAGER.warning("Server could not be modified because updated line is 0");
            return -3;
        }
        catch (SQLException exp) {
            // Unlike deleteServer, no rollback is attempted here, since only a single statement
            // has run.
            Logger.MANAGER.log(Level.WARNING, "Server could not be modified", exp);
            throw new DBAccessException(exp);
        }
        finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

    }

    /** A public method to register a new server in the database.
             * 
             * @param ipAddress
             *            IpAddress of the server.
             * @param serverName
             *            Name of the server to be registered.
             * @param desc
             *            Description provided for the server.
             * @param timeZone
             *            Current timezone or the server.
             * @param entryDate
             *            EntryDate of the server.
             * @param deleteDate
             *            DeleteDate of the server.
             * @return The ID of the registered server, or a status value if it could not be registered.
             * @throws DBAccessException
             *                If any error occurs while accessing database.
             */
    public long registerServer(String ipAddress, String serverName, String desc, String timeZone, String entryDate,
            String deleteDate) throws DBAccessException {
        DBConnection dbConnection = null;
        // The escaped address goes into every spliced query; the raw value is used only for the
        // bound lookup at the end.
        String ipValue = DataManager.escapeSpecials(ipAddress);

        // Stays at this value, the smallest int, when the ID lookup after the insert yields null,
        // so callers have to check for it as well as for -3.
        long serverID = -2147483648L;
        try {
            String sqlQuery = null;
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            }
            catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            // first check if the server exists in the database
            sqlQuery = "select * from Server where IPAddress = '" + ipValue
                    + "' and Deletedate is NULL";
            Logger.MANAGER.finer(sqlQuery);
            OrderedMap[] maps = dbConnection.select(sqlQuery);
            // An active server (DeleteDate null) that already holds this address stops
            // registration with -3 before anything is written.
            if (maps != null && maps.length > 0) {
                return -3L;
            }
            // delete the record with that IPAddress from the
            // server table if it ever existed.
            sqlQuery = "select * from Server where IPAddress = '" + ipValue
                    + "' and Deletedate is not NULL";
            Logger.MANAGER.finer(sqlQuery);
            maps = dbConnection.select(sqlQuery);
            // Soft-deleted rows with the same address are physically removed, so once the insert
            // below runs, the new row is the only one in this table carrying the address.
            if (maps != null && maps.length > 0) {
                sqlQuery = "delete from Server where IPAddress = '" + ipValue
                        + "' and Deletedate is not NULL";
                dbConnection.execute(sqlQuery);
            }
            // The column list and the value list have to stay aligned: TimeZone is added to both
            // only when it is non-null. Without it the result is Insert into
            // Server(IPAddress,Name,Description,EntryDate,DeleteDate) Values ('ip' ,'n' , 'd',
            // 'e', NULL).
            StringBuffer sb = new StringBuffer();
            sb.append("Insert into  ");
            sb.append("Server");
            sb.append("(");
            sb.append("IPAddress");
            sb.append(",");
            sb.append("Name");
            sb.append(",");
            sb.append("Description");
            if (timeZone != null) {
                sb.append(",");
                sb.append("TimeZone");
            }
            sb.append(",");
            sb.append("EntryDate");
            sb.append(",");
            sb.append("DeleteDate");
            sb.append(")");
            sb.append(" Values (");
            sb.append("'");
            sb.append(ipValue);
            sb.append("'");
            sb.append(" ,");
            sb.append("'");
            sb.append(DataManager.escapeSpecials(serverName));
            sb.append("'");
            sb.append(" , ");
            sb.append("'");
            sb.append(DataManager.escapeSpecials(desc));
            // With a time zone, the description's closing quote is written here, and the shared
            // "', " below then closes the time zone value instead.
            if (timeZone != null) {
                sb.append("' , '");
                sb.append(DataManager.escapeSpecials(timeZone));
            }
            sb.append("', ");
            sb.append("'");
            sb.append(DataManager.escapeSpecials(entryDate));
            sb.append("',");
            sb.append(" ");
            sb.append(dateLiteral(deleteDate));
            sb.append(")");

            sqlQuery = sb.toString();
            Logger.MANAGER.finer("query to insert server: " + sqlQuery);
            dbConnection.execute(sqlQuery);
            // The new ID is taken as the highest ID among the rows with this IP address right after
            // the insert, read on the same connection.
            sqlQuery = "select Max(ID) from Server where IPAddress = ?";
            Logger.MANAGER.finer("max query is : " + sqlQuery);
            // the insert above writes a null address as the text null
            String newID = dbConnection.selectFirst(sqlQuery, new Object[] {String.valueOf(ipAddress)});
            if (newID != null) {
                // Long.parseLong throws NumberFormatException, not SQLException, for a non-numeric
                // value, so such a failure passes the catch below without being wrapped.
                serverID = Long.parseLong(newID);
            }
        }
        catch (SQLException exp) {
            Logger.MANAGER.log(Level.FINE, "Error Registering server", exp);
            Logger.MANAGER.fine("Error Registering server");
            throw new DBAccessException(exp);
        }
        finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

        return serverID;
    }

    /**
             * Retrieves the IP associated with the server ID passed in to the method.
             * 
             * @param serverID
             *            Id for which the server ip is to be retrieved.
             * @return Ip address of the ServerID.
             * @throws DBAccessException
             *                If any error occur while reading from database.
             */
    public String getServerIPAddress(long serverID) throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch (DBConnectionNotPooledException e) {
                Logger.MANAGER.info("DBConnectionPool time out exception");
                // in case connection cannot be retrieved
                throw new DBAccessException(e);
            }
            catch (DBConnectionFailedException e) {

                throw new DBAccessException(e);
            }
            // Guards against a pool that returns null instead of throwing; the method then answers
            // null, exactly as it does for an unknown ID.
            if (dbConnection == null) {
                Logger.MANAGER.info("Unable to create DB Connection cannot get server list");
                return null;
            }
            // There is no DeleteDate filter here, so the address of a soft-deleted server is still
            // returned.
            OrderedMap[] maps = dbConnection.select("select IPAddress from Server where ID = " + serverID);
            // The loop body returns on its first pass, so only the first row is used, and an empty
            // result falls through to the final null.
            for (int i = 0; i < maps.length; i++) {
                return maps[i].get("IPAddress");
            }
        }
        catch (SQLException exp) {
            Logger.MANAGER.info("The SQL Exception" + exp);
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is " + exp);
            throw new DBAccessException(exp);
        }
        finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
        return null;
    }

    /**
             * Retrieves all Servers registred in the Database.
             * 
             * @return An object array of
             *              <ul>
             *              <li>server list
             *              <li>status of the operation
             *              </ul>
             * @throws DBAccessException
             *                 If any error occurs while accessing database.
             */
    public Object[] getServerList() throws DBAccessException {
        DBConnection dbConnection = null;
        List arrayList = null;
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            }
            catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            if (dbConnection == null) {
                Logger.MANAGER.info("Unable to create DB Connection cannot get server list");
                // A -1 status with a null list signals that no connection was obtained, as opposed
                // to a successful query that found nothing.
                return new Object[] {null,new Integer(-1)};
            }
            // There is no ORDER BY, so the list follows whatever row order the database returns.
            OrderedMap[] maps = dbConnection.select("select * from Server where DeleteDate is null");
            arrayList = new ArrayList();
            Server server = null;
            /* only servers that have not been deleted */
            for (int i = 0; i < maps.length; i++) {
                // createServer parses each row's ID, so one row with a missing or non-numeric ID
                // aborts the whole list with an unchecked exception.
                server = createServer(maps[i]);
                arrayList.add(server);
            }
        }
        catch (SQLException exp) {
            Logger.MANAGER.info("The SQL Exception" + exp);
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is " + exp);
            throw new DBAccessException(exp);
        }
        finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
        // Status 0 comes with the list, which is empty rather than null when no active server
        // exists.
        return new Object[]{arrayList,new Integer(0)};
    }

    /**
             * Retrieves all Servers registred in the Database.
             * 
             * @return An object array of
             *              <ul>
             *              <li>a list holding the server list, network list, service list and
             *              network server relation list
             *              <li>status of the operation
             *              </ul>
             * @throws DBAccessException
             *                 If any error occurs while accessing database.
             */
    public Object[] getServerRelatedList() throws DBAccessException {
        DBConnection dbConnection = null;
        // Receives four LinkedLists in fixed order: servers, networks, services, then relations.
        // Callers find each list by its position, so the order of the blocks below must not
        // change.
        ArrayList resultList = new ArrayList();
        StringBuffer sb = new StringBuffer();
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            }
            catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            // querying Server info
            Logger.MANAGER.info("select * from Server where DeleteDate is  null  order by ID");
            // Only servers are filtered by DeleteDate; networks and relations are read in full,
            // services as far as they belong to a server.
            OrderedMap[] maps = dbConnection.select("select * from Server where DeleteDate  is  null  order by ID");
            LinkedList elementList = new LinkedList();
            Server server = null;
            /* only servers that have not been deleted */
            for (int i = 0; i < maps.length; i++) {
                server = createServer(maps[i]);
                elementList.add(server);
            }
            resultList.add(elementList);
            sb.append(" Select * from ");
            sb.append("Network");
            sb.append(" order by ");
            sb.append("Network_ID");
            Logger.MANAGER.info("The query  is for networks " + sb.toString());
            // Networks are ordered by Network_ID and read in full, whether or not any relation
            // still points at them.
            maps = dbConnection.select(sb.toString());
            elementList = new LinkedList();
            Network network = null;
            OrderedMap rs = null;
            for (int i = 0; i < maps.length; i++) {
                rs = maps[i];
                network = new Network();
                // Numeric columns are parsed with Long.parseLong, so a null or non-numeric
                // Network_ID throws NumberFormatException, which is not caught here.
                network.setNetworkID(Long.parseLong(rs.get("Network_ID")));
                network.setNetworkName(rs.get("NetworkName"));
                network.setNetworkAddress(rs.get("NetworkAddress"));
                network.setSubnetMask(rs.get("SubnetMask"));
                elementList.add(network);
            }
            resultList.add(elementList);
            sb = new StringBuffer();
            sb.append(" Select * from ");
            sb.append("Service");
            // the services of servers; a switch's service has no Server_ID
            sb.append(" where Server_ID is not null order by ");
            sb.append("Server_ID");
            Logger.MANAGER.info("The query  is for Service " + sb.toString());
            maps = dbConnection.select(sb.toString());
            elementList = new LinkedList();
            Service service = null;
            for (int i = 0; i < maps.length; i++) {
                rs = maps[i];
                service = new Service();
                service.setServiceID(Long.parseLong(rs.get("Service_ID")));
                // The where clause keeps rows with a null Server_ID out of the result, and this
                // parse relies on that.
                service.setServerID(Long.parseLong(rs.get("Server_ID")));
                service.setAppType(rs.get("AppType"));
                service.setServiceType(rs.get("ServiceType"));
                service.setLogPathFile(rs.get("LogFilePath"));
                service.setInterface(rs.get("Interface"));
                elementList.add(service);
            }
            resultList.add(elementList);
            // NetworkServerRelations
            sb = new StringBuffer();
            sb.append("Select * from ");
            sb.append("NetworkServerRelation");
            sb.append(" order by ");
            sb.append("Server_ID");
            Logger.MANAGER.info("The query  is for networkserver " + sb.toString());
            maps = dbConnection.select(sb.toString());
            elementList = new LinkedList();
            NetworkServerRelation networkServerRelation = null;
            for (int i = 0; i < maps.length; i++) {
                rs = maps[i];
                networkServerRelation = new NetworkServerRelation();
                networkServerRelation.setNetworkID(Long.parseLong(rs
                        .get("Network_ID")));
                networkServerRelation.setServerID(Long.parseLong(rs
                        .get("Server_ID")));
                elementList.add(networkServerRelation);
            }
            resultList.add(elementList);
            // Status 0 accompanies the four lists; an SQL failure partway through throws instead
            // of returning only some of them.
            return new Object[]{resultList,new Integer(0)};
        }
        catch (SQLException exp) {
            Logger.MANAGER.info("The SQL Exception" + exp);
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is " + exp);
            throw new DBAccessException(exp);
        }
        finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Turns a date string into an SQL literal. Null, or "null" in any case after trimming, becomes
     * an unquoted NULL. Otherwise one surrounding pair of single quotes is stripped and the rest
     * is escaped and requoted, so abc and 'abc' both end up as a single quoted literal.
     */
    private static String dateLiteral(String value) {
        if (value == null || value.trim().equalsIgnoreCase("null")) {
            return "NULL";
        }
        String date = value.trim();
        // The length check keeps a lone quote character, which both starts and ends with a quote,
        // away from substring(1, 0), which would throw.
        if (date.length() >= 2 && date.startsWith("'") && date.endsWith("'")) {
            date = date.substring(1, date.length() - 1);
        }
        return "'" + DataManager.escapeSpecials(date) + "'";
    }

    /**
     * Maps one Server row onto a Server, passing the other columns through as read; a missing or
     * non-numeric ID throws NumberFormatException.
     */
    private Server createServer(OrderedMap rs) {
        Server server = new Server(Long.parseLong(rs.get("ID")), rs
                .get("Name"), rs.get("IPAddress"), rs
                .get("TimeZone"), rs.get("EntryDate"), rs.get("DeleteDate"),
                rs.get("Description"));
        return server;
    }

    /*
             * Returns the ID of the not deleted server with the given IP address (the last one if several match),
             * or 0 if there is none.
             */
    public long getCurrentServerID(String serverIPAddress) throws DBAccessException {
        DBConnection dbConnection = null;

        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * from ");
        sb.append("Server");
        sb.append(" where ");
        sb.append("IPAddress");
        sb.append(" LIKE ");
        sb.append("'");
        sb.append(DataManager.escapeSpecials(serverIPAddress));
        sb.append("' and ");
        sb.append("DeleteDate");
        sb.append(" is NULL");
        String sql = sb.toString();
        long serverID = 0;
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            }
            catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            Logger.MANAGER.finer(sql);
            OrderedMap[] maps = dbConnection.select(sql);
            // Each matching row overwrites serverID, so with several matches the last row in
            // result order wins, and 0 remains when none match.
            for (int i = 0; i < maps.length; i++) {
                serverID = Long.parseLong(maps[i].get("ID"));
            }
        }
        catch (SQLException exp) {
            Logger.EXCEPTION.warning("The Exception is " + exp);
            throw new DBAccessException(exp);
        }
        finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
        return serverID;

    }

    /*
             * Removes the deleted records with the given IP address, then returns the ID of the server registered
             * with that IP address, or 0 if there is none.
             */
    public long getServerID(String serverIPAddress) throws DBAccessException {
        DBConnection dbConnection = null;

        String ipValue = DataManager.escapeSpecials(serverIPAddress);
        // Built here but run only after the purge below; it has no DeleteDate filter, but by then
        // the soft-deleted rows for this address are already gone.
        String sql = "SELECT * from Server where IPAddress LIKE '" + ipValue + "'";

        long serverID = 0;
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            }
            catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            // first check if a deleted record with this IP address exists in the database
            String sqlQuery = "select * from Server where IPAddress = '" + ipValue
                    + "' and Deletedate is not NULL";
            Logger.MANAGER.finer(sqlQuery);
            OrderedMap[] maps = dbConnection.select(sqlQuery);
            if (maps != null && maps.length > 0) {
                // if the previously deleted record exists with
                // the same ipaddress the delete it
                sqlQuery = "delete from Server where IPAddress = '" + ipValue
                        + "' and Deletedate is not NULL";
                // This lookup has a side effect: soft-deleted rows for the address are removed
                // permanently, even though the rest of the method only reads.
                dbConnection.execute(sqlQuery);
            }

            Logger.MANAGER.finer(sql);
            maps = dbConnection.select(sql);
            if (maps != null && maps.length > 0) {
                // Takes the first row, unlike getCurrentServerID, which keeps the last; with no
                // ORDER BY, which row is first follows the database's row order.
                serverID = Long.parseLong(maps[0].get("ID"));
            }
        }
        catch (SQLException exp) {
            Logger.EXCEPTION.warning("The exception is " + exp);
            throw new DBAccessException(exp);
        }
        finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
        return serverID;
    }

}
