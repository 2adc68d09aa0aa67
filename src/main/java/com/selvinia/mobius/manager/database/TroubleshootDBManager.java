/*
 * Runs diagnostic row counts against the database, using one pooled connection per call that is
 * closed in a finally block, and also offers two further info methods that return null.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;

public class TroubleshootDBManager implements DBManagerConstants {

    /**
     * Counts the records of the given table, returned under the given column alias.
     */
    public String getRecordCount(String table, String key) throws DBAccessException {
        DBConnection dbConnection = null;//the object of connection
        StringBuffer sb = new StringBuffer();

        // The alias and table name are added to the SQL as given, with no quoting, so callers must
        // pass plain identifiers.
        sb.append("SELECT COUNT(*) AS ");
        sb.append(key);
        sb.append(" FROM ");
        sb.append(table);

        String sql = sb.toString();//query to select
        try {
            // The connection is taken only after the SQL text is built. Pool failures are rethrown
            // without logging.
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();//getting connection
        } catch (DBConnectionNotPooledException e1) {
            throw new DBAccessException(e1);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        try {
            OrderedMap[] map = dbConnection.select(sql);//executing the query and getting the array of orderedmaps
            // A null or empty result gives null rather than "0".
            if (map == null || map.length < 1) {
                return null;
            }
            // Reads the first column of the first row by position, so the key alias is not needed
            // to get the value, which comes back as text.
            return map[0].get(0);
        } catch (SQLException e) {
            Logger.MANAGER.warning("Failed to get db info. ERROR=" + e.getMessage() + " SQL=" + sql);
            Logger.EXCEPTION.log(Level.WARNING, "While getting db info.", e);
            throw new DBAccessException(e);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    public Map<String, String> getOtherInfo() throws DBAccessException {
        return null;
    }

    public String[] getOtherInfo2() throws DBAccessException {
        return null;
    }
}
