/*
 * Reads and writes rows of the glocation table, plus one relation view, for locations identified
 * by id and by a backslash-separated path. Each public method takes its own connection from
 * DBConnectionPoolManager and builds SQL text by concatenation, passing values through DataManager
 * escaping helpers. It runs the SQL and closes the connection in a finally block; the class has no
 * fields, so methods share no state and need no call order. Writes report an int status, 1 for
 * success and negative codes such as -3 for a missing row, while reads turn OrderedMap rows into
 * GLocation objects or an id-to-module map. Only modifyLocation groups its statements in a
 * transaction; moveGLocation rewrites the path of a location and of every path beneath it, one
 * statement at a time.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.location.GLocation;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Database operations for the glocation table.
 */
public abstract class GLocationDBManager implements DBManagerConstants {
    /**
     * Replaces the display name of an existing location and clears its delete
     * date.
     * 
     * @param gLoc
     *            location whose display name is written.
     */
    public int replaceDisplayName(GLocation gLoc) throws DBAccessException
    {
        // Declared outside the try so the finally block can close the connection on every exit,
        // including the early returns and thrown exceptions.
        DBConnection dbConnection = null;

        try {

            try {
                // Any failure from the pool, checked or not, is wrapped in DBAccessException
                // before any SQL runs; dbConnection then stays null and the finally block skips
                // close.
                dbConnection = DBConnectionPoolManager.getInstance()
                        .getConnection();

            } catch (Exception e) {
                throw new DBAccessException(e);
            }
            // Existence check by id only; a row counts whether or not it carries a delete date, so
            // a deleted location can be renamed here.
            String sql = "select * from glocation where glocation_id="
                    + gLoc.getID();
            OrderedMap[] maps = dbConnection.select(sql);
            if (maps != null && maps.length > 0) {
                // Setting glocation_deletedate to null in the same statement means renaming also
                // revives a deleted row. The name is escaped and quoted, while the id is written
                // as a bare number.
                sql = "update glocation SET display_name = '"
                        + DataManager.escapeSpecials(gLoc.getDisplayName())
                        + "'," + "glocation_deletedate" + " = "
                        + " null" + " where " + "glocation_id"
                        + "=" + gLoc.getID();
                Logger.MANAGER.fine("Sql = " + sql);
                // The logged value is the result of isClosed(), so it reads true when the
                // connection is already closed.
                Logger.MANAGER.fine("dbConnection is up = "
                        + dbConnection.isClosed());
                dbConnection.execute(sql);
                // 1 means the update ran; -3 below means no row has this id and nothing was
                // written.
                return 1;
            } else {
                return -3;
            }

        } catch (SQLException exp) {
            // Logged, then rethrown wrapped, so callers only ever see DBAccessException.
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            } else {
                dbConnection = null;
            }
        }
    }

    /**
     * Inserts a new location, or revives a deleted row that has exactly the same path. Returns 1
     * after the statement runs, -3 when a nonzero id matches no row, -4 when a live row already
     * has the path, and -2 when the matching row's id is not a number. On revive the caller's gLoc
     * takes that row's id.
     */
    public int registerGLocation(GLocation gLoc) throws DBAccessException {
        DBConnection dbConnection = null;

        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance()
                        .getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            // An id of 0 is taken as a location not yet stored; any other id must already exist,
            // else -3 is returned before the path is even looked at.
            if (gLoc.getID() != 0) {
                String checkSql = "select * from glocation where glocation_id="
                        + gLoc.getID();
                OrderedMap[] gloc = dbConnection.select(checkSql);
                if (gloc == null || gloc.length == 0) {
                    return -3;
                }
            }
            // The LIKE query only gathers candidates; the loop below keeps just rows whose path
            // equals gLoc's path under String.equals, which compares case as well.
            String sql = "select * from glocation where path LIKE '"
                    + DataManager.escapeSpecialsForLike(gLoc.getPath()) + "'";
            OrderedMap[] maps = dbConnection.select(sql);
            // a new location unless a row has exactly this path
            sql = getRegisterGLocSql(gLoc);
            // With no candidate rows, sql stays the insert built by getRegisterGLocSql.
            if (maps != null && maps.length > 0) {

                for (int i = 0; i < maps.length; i++) {
                    String path = maps[i].get("path");
                    if (path.equals(gLoc.getPath())) {
                        String deleteDate = maps[i].get("glocation_deletedate");
                        // a deleted location with the same path is revived
                        if (deleteDate != null && deleteDate.trim().length() > 1) {
                            try {
                                // The caller's object takes the existing id, so getModifySql below
                                // targets that row and the caller can read the id afterwards.
                                gLoc.setID(Long.parseLong(maps[i].get("glocation_id")));
                                // getModifySql writes every column from gLoc, so the row is
                                // revived only when gLoc's own delete date is blank, which is
                                // written as NULL; a blank add date there becomes the current
                                // system date.
                                sql = getModifySql(gLoc);
                            } catch (NumberFormatException e) {
                                return -2;
                            }
                            // The first deleted exact match is reused and rows after it are not
                            // examined, so a live row with the same path later in the result does
                            // not stop the revive.
                            break;
                        }
                        // A live row already has this path; nothing is written.
                        return -4;
                    }
                }

            }

            Logger.MANAGER.fine("Sql = " + sql);
            Logger.MANAGER.fine("dbConnection is up = "
                    + dbConnection.isClosed());
            // Runs either the insert or the revive update, whichever sql holds at this point.
            dbConnection.execute(sql);

            return 1;
        } catch (SQLException exp) {
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            } else {
                dbConnection = null;
            }
        }
    }

    /**
     * Builds the INSERT for a new row. A blank display name or path is left out of both the column
     * list and the value list, so the two lists stay aligned; the add date is always included.
     * Example with display name Lab and a null path: INSERT INTO glocation ( display_name ,
     * glocation_adddate) VALUES (  'Lab'  ,  '<system date>' ).
     */
    private String getRegisterGLocSql(GLocation gLoc) {
        // Records that a column has been written, so the next one is preceded by a comma
        // separator.
        int alreadySet = 0;
        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO ");
        sb.append("glocation");
        sb.append(" ( ");
        if (gLoc.getDisplayName() != null
                && !gLoc.getDisplayName().trim().equals("")) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("display_name");
            alreadySet = 1;
        }
        if (gLoc.getPath() != null && !gLoc.getPath().trim().equals("")) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("path");
            alreadySet = 1;
        }
        
        // The add date column always follows, so a comma is needed only if one of the optional
        // columns came before it.
        if (alreadySet == 1) {
            sb.append(" , ");
        }
        sb.append("glocation_adddate");
        // Reset so the VALUES list repeats the same separator logic from scratch.
        alreadySet = 0;
        sb.append(") VALUES (");
        // These blank tests must match the column list above, in the same order, or columns and
        // values would pair up wrongly.
        if (gLoc.getDisplayName() != null
                && !gLoc.getDisplayName().trim().equals("")) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '"
                    + DataManager.escapeSpecials(gLoc.getDisplayName()) + "' ");
            alreadySet = 1;
        }
        if (gLoc.getPath() != null && !gLoc.getPath().trim().equals("")) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '" + DataManager.escapeSpecials(gLoc.getPath()) + "' ");
            alreadySet = 1;
        }

        if (alreadySet == 1) {
            sb.append(" , ");
        }
        // The add date is the current system date text, quoted as a string literal.
        sb.append("  '" + DateUtils.getSystemDate() + "' ");
        alreadySet = 1;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Selects locations from the database.
     * 
     * @param gLocids
     *            ids of the locations to be fetched, or null for all.
     */
    public List getLocations(long[] gLocids) throws DBAccessException
    {
        Logger.MANAGER.finer("Getting user details for GLocation");
        DBConnection dbConnection = null;
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance()
                        .getConnection();
            } catch (DBConnectionNotPooledException e) {
                Logger.MANAGER
                        .info("DBConnectionNotPooled Exception while While GLocation selection : "
                                + e);
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                Logger.MANAGER
                        .info("DBConnectionFailed Exception while GLocation selection : "
                                + e);
                throw new DBAccessException(e);
            }

            StringBuffer sb = new StringBuffer();
            sb.append("SELECT * FROM ");
            sb.append("glocation");
            // A null array selects every row, deleted ones included; otherwise the ids become an
            // IN list, e.g. {3, 7} gives WHERE glocation_id IN (3 , 7) .
            if (gLocids != null) {
                sb.append(" WHERE ");
                sb.append("glocation_id");
                sb.append(" IN (");
                for (int i = 0; i < gLocids.length; i++) {
                    if (i != 0) {
                        sb.append(" , ");
                    }
                    sb.append(gLocids[i]);
                }
                sb.append(") ");
            }

            String sqlstr = sb.toString();
            Logger.MANAGER.fine(sqlstr);

            OrderedMap[] maps = dbConnection.select(sqlstr);
            // No rows gives null rather than an empty list, so callers must test for null.
            if (maps == null || maps.length < 1) {
                return null;
            } else {
                List list = new ArrayList();
                for (int i = 0; i < maps.length; i++) {
                    OrderedMap rs = maps[i];
                    GLocation gLoc = new GLocation();
                    // A non-numeric id throws NumberFormatException straight out of the method; it
                    // is not wrapped in DBAccessException.
                    gLoc.setID(Long.parseLong(rs.get("glocation_id")));
                    gLoc.setPath(rs.get("path"));
                    gLoc.setAddDate(rs.get("glocation_adddate"));
                    gLoc.setDeleteDate(rs.get("glocation_deletedate"));
                    gLoc.setDisplayName(rs.get("display_name"));
                    // location with id 1 always comes first
                    if (gLoc.getID() == 1) {
                        // Inserting at index 0 puts id 1 ahead of rows already added; every other
                        // row keeps the order the select returned.
                        list.add(0, gLoc);
                    } else {
                        list.add(gLoc);
                    }
                }
                return list;
            }

        } catch (SQLException exp) {
            // The stack trace goes to the exception log at FINE, and a one-line warning to the
            // manager log.
            Logger.EXCEPTION.log(Level.FINE,
                    "User Dertails could not be extarcted", exp);
            Logger.MANAGER.warning("User Dertails could not be extarcted");
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            } else {
                dbConnection = null;
            }
        }
    }

    /**
     * Marks the given locations as deleted.
     * 
     * @param gLocs
     *            locations to be deleted.
     */
    public int deleteLocation(List gLocs) throws DBAccessException
    {
        DBConnection dbConnection = null;
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance()
                        .getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            StringBuffer idBuffer = null;

            StringBuffer sb = new StringBuffer();
            sb.append(" select * from ");
            sb.append("glocation");
            sb.append(" where ");
            // One location gives an unquoted test, e.g. glocation_id = 5; several give quoted
            // tests joined by OR, e.g. glocation_id = '5'  OR glocation_id = '8' . The same
            // idBuffer is reused as the WHERE clause of the update below.
            if (gLocs.size() == 1) {
                GLocation gLoc = (GLocation) gLocs.get(0);
                idBuffer = new StringBuffer();
                idBuffer = new StringBuffer("glocation_id" + " = "
                        + gLoc.getID());
            } else {
                Iterator iter = gLocs.iterator();
                while (iter.hasNext()) {
                    GLocation gLoc = (GLocation) iter.next();
                    if (idBuffer == null)
                        idBuffer = new StringBuffer();
                    else
                        idBuffer.append(" OR ");
                    idBuffer.append("glocation_id");
                    idBuffer.append(" = '");
                    idBuffer.append(gLoc.getID());
                    idBuffer.append("' ");
                }

            }

            // The select counts only rows among the given ids that are not yet deleted.
            sb.append("(" + idBuffer + ")");
            sb.append(" AND ");
            sb.append("glocation_deletedate");
            sb.append(" is null");

            OrderedMap[] maps = dbConnection.select(sb.toString());
            sb = new StringBuffer();
            // If at least one listed row is live, the update's WHERE uses the id tests alone, so
            // every listed row, already deleted or not, gets the current system date as its delete
            // date.
            if (maps != null && maps.length > 0) {
                sb.append("update " + "glocation" + " set "
                        + "glocation_deletedate" + " = '"
                        + DateUtils.getSystemDate() + "'" + " WHERE ");
                sb.append(idBuffer);
                Logger.MANAGER.fine(" deleteUser sql = " + sb.toString());

                dbConnection.execute(sb.toString());

                return 1;
            } else {
                // -3 means none of the listed rows is live, and nothing is written.
                return -3;
            }

        } catch (SQLException exp) {
            Logger.EXCEPTION.warning("The Exception is" + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            } else {
                dbConnection = null;
            }
        }

    }

    /**
     * Returns every row whose path matches one of the given locations' paths by LIKE, deleted rows
     * included, as new GLocation objects, or null when nothing matches.
     */
    public List existingLocationfFor(List gLocs) throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance()
                        .getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }

            StringBuffer conditionBuffer = null;
            StringBuffer sb = new StringBuffer("select * from ");
            sb.append("glocation");
            sb.append(" where ");

            // One location gives a single LIKE test; several give LIKE tests joined by OR, e.g.
            // paths A and B give path LIKE 'A'  OR path LIKE 'B' .
            if (gLocs.size() == 1) {
                GLocation gLoc = (GLocation) gLocs.get(0);
                conditionBuffer = new StringBuffer();
                conditionBuffer.append("path");
                conditionBuffer.append(" LIKE '");

                conditionBuffer.append(DataManager.escapeSpecialsForLike(gLoc.getPath()));
                conditionBuffer.append("'");

            } else {
                Iterator iter = gLocs.iterator();
                while (iter.hasNext()) {
                    GLocation gLoc = (GLocation) iter.next();
                    if (conditionBuffer == null)
                        conditionBuffer = new StringBuffer();
                    else
                        conditionBuffer.append(" OR ");
                    conditionBuffer.append("path");
                    conditionBuffer.append(" LIKE '");
                    conditionBuffer.append(DataManager.escapeSpecialsForLike(gLoc.getPath()));
                    conditionBuffer.append("' ");
                }

            }

            sb.append(conditionBuffer);
            // Stays null when the select finds nothing.
            List data = null;
            OrderedMap[] maps = dbConnection.select(sb.toString());
            if (maps != null && maps.length > 0) {
                data = new ArrayList();
                for (int i = 0; i < maps.length; i++) {
                    OrderedMap rs = maps[i];
                    GLocation loc = new GLocation();
                    // As in getLocations, a non-numeric id throws NumberFormatException unwrapped.
                    loc.setID(Long.parseLong(rs.get("glocation_id")));
                    loc.setPath(rs.get("path"));
                    loc.setAddDate(rs.get("glocation_adddate"));
                    loc.setDeleteDate(rs.get("glocation_deletedate"));
                    loc.setDisplayName(rs.get("display_name"));
                    data.add(loc);
                }
            }
            return data;
        } catch (SQLException exp) {
            Logger.MANAGER.fine("SQLException occured " + exp.getMessage());
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            } else {
                dbConnection = null;
            }

        }

    }

    /**
     * Builds the query selecting id and delete date of the locations whose
     * path matches the path of the given location.
     */
    private String getCheckpathQuery(NGOLocation loc) throws DBAccessException {

        StringBuffer sb = new StringBuffer();
        sb.append("select ");
        sb.append("glocation_id");
        sb.append(", ");
        sb.append("glocation_deletedate");
        sb.append(" FROM ");
        sb.append("glocation");
        sb.append(" where ");
        sb.append("path");
        sb.append(" LIKE '");
        sb.append(DataManager.escapeSpecialsForLike(loc.getPath()));
        sb.append("'");
        return sb.toString();

    }

    /**
     * Builds the statement that clears the delete date of one row, reviving it; modifyLocation
     * runs it for each deleted row whose path matches. The id is written as a quoted literal.
     */
    private String getUpdateQuery(long id) {
        StringBuffer sb = new StringBuffer();
        sb.append("update ");
        sb.append("glocation");
        sb.append(" SET ");
        sb.append("glocation_deletedate");
        sb.append(" = NULL ");
        sb.append(" where ");
        sb.append("glocation_id");
        sb.append(" = '");
        sb.append(id);
        sb.append("'");
        return sb.toString();
    }

    /**
     * Builds an INSERT with all three columns always present. Display name and path are escaped,
     * while the add date from loc is quoted as it stands, so a null add date becomes the text
     * null.
     */
    private String insertSQLForMod(NGOLocation loc) {

        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO ");
        sb.append("glocation");
        sb.append(" (");
        sb.append("display_name");
        sb.append(", ");
        sb.append("path");
        sb.append(", ");
        sb.append("glocation_adddate");
        sb.append(" ) VALUES ( ");
        sb.append("'" + DataManager.escapeSpecials(loc.getDisplayName()) + "'");
        sb.append(", ");
        sb.append("'" + DataManager.escapeSpecials(loc.getPath()) + "'");
        sb.append(", ");
        sb.append("'" + loc.getAddDate() + "'");
        sb.append(" )");
        return sb.toString();
    }

    /**
     * Builds the statement that writes loc's path into the row with loc's id; modifyLocation runs
     * it when the path is not already stored.
     */
    private String getUpdatePathSQL(NGOLocation loc) {

        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE ");
        sb.append("glocation");
        sb.append(" SET ");
        sb.append("path");
        sb.append(" = '");
        sb.append(DataManager.escapeSpecials(loc.getPath()));
        sb.append("'");
        sb.append(" WHERE ");
        sb.append("glocation_id");
        sb.append(" = '");
        sb.append(loc.getID());
        sb.append("'");
        return sb.toString();
    }

    /**
     * Builds a query for the highest glocation_id.
     */
    private String getLastIDSQL() {
        StringBuffer sb = new StringBuffer();
        sb.append("select max(");
        sb.append("glocation_id");
        sb.append(") from ");
        sb.append("glocation");
        return sb.toString();
    }

    /**
     * Builds a statement that moves every Terminal row from oldID to newID; both ids are written
     * as quoted literals.
     */
    private String getUpdateTerminal(int oldID, int newID) {
        StringBuffer sb = new StringBuffer();
        sb.append("update ");
        sb.append("Terminal");
        sb.append(" SET ");
        sb.append("glocation_id");
        sb.append(" = '");
        sb.append(newID);
        sb.append("' where ");
        sb.append("glocation_id");
        sb.append(" = '");
        sb.append(oldID);
        sb.append("'");
        return sb.toString();
    }

    /**
     * Same pattern as getUpdateTerminal, for the Port table.
     */
    private String getUpdatePort(int oldID, int newID) {
        StringBuffer sb = new StringBuffer();
        sb.append("update ");
        sb.append("Port");
        sb.append(" SET ");
        sb.append("glocation_id");
        sb.append(" = '");
        sb.append(newID);
        sb.append("' where ");
        sb.append("glocation_id");
        sb.append(" = '");
        sb.append(oldID);
        sb.append("'");
        return sb.toString();
    }

    /**
     * Same pattern as getUpdateTerminal, for the CurrentTCHD table.
     */
    private String getUpdateCurrentTCHD(int oldID, int newID) {
        StringBuffer sb = new StringBuffer();
        sb.append("update ");
        sb.append("CurrentTCHD");
        sb.append(" SET ");
        sb.append("glocation_id");
        sb.append(" = '");
        sb.append(newID);
        sb.append("' where ");
        sb.append("glocation_id");
        sb.append(" = '");
        sb.append(oldID);
        sb.append("'");
        return sb.toString();
    }

    /**
     * Applies path changes for a list of locations in one transaction. Returns 1 after commit, -3
     * after rollback when the id check for a new path fails, and -1 when auto-commit cannot be
     * turned off. Each element is cast both to NGOLocation and to GLocation, so elements must be
     * of both types.
     */
    public int modifyLocation(List gLocs) throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance()
                        .getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
        
            // all updates run in one transaction
            try {
                // Turned off so the statements below are committed or rolled back as one unit.
                dbConnection.setAutoCommit(false);
                Logger.MANAGER.info("Set autoCommit mode to false.");
            } catch (SQLException e1) {
                // Auto-commit is switched back on before the connection is closed; nothing has
                // been written yet at this point.
                try {
                    dbConnection.setAutoCommit(true);
                    Logger.MANAGER.info("Set autoCommit mode to true.");
                } catch (SQLException e2) {
                    Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is"
                            + e2);
                }
                Logger.MANAGER.info("The Sql Exception");
                Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is"
                        + e1);
                if (dbConnection != null) {
                    dbConnection.close();
                    // Set to null so the finally block does not touch the closed connection.
                    dbConnection = null;
                }
                return -1;
            }
        
            Iterator iter = gLocs.iterator();
            while (iter.hasNext()) {
                NGOLocation loc = (NGOLocation) iter.next();
                String selectSql = getCheckpathQuery(loc);
                // Looks up rows with the same path, live or deleted.
                OrderedMap[] maps = dbConnection.select(selectSql);
                long ID = -1;
                if (maps != null && maps.length > 0) {
                    // path already exists: undelete the matching records
                    for (int i = 0; i < maps.length; i++) {
                        OrderedMap rs = maps[i];
                        ID = Long.parseLong(rs.get("glocation_id"));
                        String delDate = rs.get("glocation_deletedate");
                        // An empty string or the literal text null counts as no delete date, so
                        // only rows with a real date are revived.
                        if (delDate != null && !delDate.equals("")
                                && !delDate.equalsIgnoreCase("null"))
                            dbConnection.execute(getUpdateQuery(ID));
                    }
                    // A location whose path already exists is done; its own id and display name
                    // are not written.
                    continue;
                } else {
                    StringBuffer idBuffer = null;
                    StringBuffer sb = new StringBuffer();
                    sb.append(" select * from ");
                    sb.append("glocation");
                    sb.append(" where ");
                    // The id check is built from the whole list, not just the current location, so
                    // it passes when any listed id is a live row. With one element the test is
                    // unquoted; with several the tests are quoted and joined by OR, as in
                    // deleteLocation.
                    if (gLocs.size() == 1) {
                        GLocation gLoc1 = (GLocation) gLocs.get(0);
                        idBuffer = new StringBuffer();
                        idBuffer = new StringBuffer("glocation_id" + " = "
                                + gLoc1.getID());
                    } else {
                        Iterator iter2 = gLocs.iterator();
                        while (iter2.hasNext()) {
                            GLocation gLoc1 = (GLocation) iter2.next();
                            if (idBuffer == null)
                                idBuffer = new StringBuffer();
                            else
                                idBuffer.append(" OR ");
                            idBuffer.append("glocation_id");
                            idBuffer.append(" = '");
                            idBuffer.append(gLoc1.getID());
                            idBuffer.append("' ");
                        }

                    }

                    sb.append("(" + idBuffer + ")");
                    sb.append(" AND ");
                    sb.append("glocation_deletedate");
                    sb.append(" is null");
                    OrderedMap[] mapsTemp = dbConnection.select(sb.toString());
                    if (mapsTemp != null && mapsTemp.length > 0) {
                        // Writes loc's path into its own row.
                        dbConnection.execute(getUpdatePathSQL(loc));
                    }else{
                        // Undoes any revives and path updates already done in this call before
                        // returning -3; the finally block then restores auto-commit.
                        dbConnection.rollback();
                        return -3;
                    }

                }

            }

            Logger.MANAGER.info("All Location was updated. so calls commit.");
            // Reached only when every location in the list was handled.
            dbConnection.commit();
            return 1;

        } catch (SQLException exp) {
            // Rolls back and restores auto-commit; if either call fails, that exception is thrown
            // instead of the original one.
            try {
                dbConnection.rollback();
                dbConnection.setAutoCommit(true);
            } catch (SQLException e) {
                Logger.EXCEPTION.log(Level.WARNING, "failed rollback."
                        + e);
                throw new DBAccessException(e);
            }
            Logger.MANAGER.fine("SQLException occured " + exp.getMessage());
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                try {
                    // Auto-commit is restored on every exit before the connection is closed, so it
                    // is not left in manual-commit mode.
                    dbConnection.setAutoCommit(true);
                    Logger.MANAGER.info("Set autoCommit mode to true.");
                } catch (SQLException e) {
                    Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is"
                            + e);
                    throw new DBAccessException(e);
                }

                dbConnection.close();
            }
        }

    }

    /**
     * Builds an UPDATE that writes all four columns for gloc's id: a blank display name, path or
     * delete date becomes NULL, and a blank add date becomes the current system date. Example:
     * name A, path X, no dates, id 12 gives UPDATE glocation set display_name= 'A', path= 'X',
     * glocation_deletedate = NULL , glocation_adddate = '<system date>' where glocation_id = 12.
     */
    private String getModifySql(GLocation gloc) {
        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE ");
        sb.append("glocation");
        sb.append(" set ");
        if (gloc.getDisplayName() != null
                && gloc.getDisplayName().trim().length() != 0) {
            sb.append("display_name" + "= '"
                    + DataManager.escapeSpecials(gloc.getDisplayName()) + "', ");
        } else {
            sb.append("display_name" + " = NULL"
                    + " , ");
        }
        if (gloc.getPath() != null && gloc.getPath().trim().length() != 0) {
            sb.append("path" + "= '"
                    + DataManager.escapeSpecials(gloc.getPath()) + "', ");
        } else {
            sb.append("path" + " = NULL" + " , ");
        }

        if (gloc.getDeleteDate() != null
                && gloc.getDeleteDate().trim().length() != 0) {
            sb.append("glocation_deletedate" + "= '"
                    + DataManager.escapeSpecials(gloc.getDeleteDate()) + "', ");
        } else {
            sb.append("glocation_deletedate" + " = NULL"
                    + " , ");
        }

        // The last assignment ends without a comma because the WHERE clause follows.
        if (gloc.getAddDate() != null && gloc.getAddDate().trim().length() != 0) {
            sb.append("glocation_adddate" + "= '"
                    + DataManager.escapeSpecials(gloc.getAddDate()) + "'");
        } else {
            sb.append("glocation_adddate" + " = '" + DateUtils.getSystemDate()
                    + "'");
        }
        sb.append(" where " + "glocation_id" + " = " + gloc.getID());
        return sb.toString();

    }
    
    /**
     * Looks up the given ids in view_glocation_relation and turns the rows into a map from id to
     * the names of the modules referring to it; returns null when no row or no reference is found.
     */
    public Map<Long, String[]> getRelatedLocations(List gLocs)
            throws DBAccessException {
        DBConnection dbConnection = null;
        
        try {
            // The connection is taken before the try that owns the finally, so that finally guards
            // only the select.
            dbConnection = DBConnectionPoolManager.getInstance()
                    .getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        
        StringBuffer idBuffer = null;

        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ");
        
        sb.append("view_glocation_relation");
        sb.append(" WHERE ");
        // One location gives glocation_id = 5; several give unquoted tests joined by OR, e.g.
        // glocation_id = 5 OR glocation_id = 8.
        if (gLocs.size() == 1) {
            GLocation gLoc = (GLocation) gLocs.get(0);
            
            idBuffer = new StringBuffer();
            idBuffer = new StringBuffer("glocation_id"+" = "
                    + gLoc.getID());
        } else {
            Iterator iter = gLocs.iterator();
            while (iter.hasNext()) {
                GLocation gLoc = (GLocation) iter.next();
                if (idBuffer == null)
                    idBuffer = new StringBuffer();
                else
                    idBuffer.append(" OR ");
                idBuffer.append("glocation_id");
                idBuffer.append(" = ");
                idBuffer.append(gLoc.getID());
            }

        }
        sb.append(idBuffer);
        
        String sql = sb.toString();
        try {
            
            OrderedMap[] maps = dbConnection.select(sql);
            if (maps == null || maps.length < 1) {
                return null;
            } else {
                return createRelationMap("glocation_id",maps);
                }
        } catch (SQLException exp) {
            Logger.MANAGER.warning("Failed to select glocation relation view, ERROR="
                    + exp.getMessage() + " SQL=" + sql);
            Logger.EXCEPTION.log(Level.WARNING,"While selecting glocation view.",exp);
            throw new DBAccessException(exp);
        } finally {
            if(dbConnection != null) {
                dbConnection.close();
            } else {
                dbConnection = null;
            }
        }
    }

    /**
     * Maps each id to the names of the modules that refer to it, or returns
     * null when there are none.
     */
    static Map<Long, String[]> createRelationMap(String idcolumn, OrderedMap[] maps) {
        if(maps == null || maps.length < 1)
            return null;
        Map<Long, String[]> relationMap = new HashMap<Long, String[]>();
        for (OrderedMap map : maps) {
            // Rows without an id are skipped rather than failing in parseLong.
            if(map.get(idcolumn)==null)
                continue;
            long id = Long.parseLong(map
                    .get(idcolumn));
            List<String> moduleList = new ArrayList<String>();
            // Each column that is non-null in the row adds one fixed label, in this order; e.g. a
            // row with Server and Port set yields {SENSOR, PORT}.
            if (map.get("Server") != null)
                moduleList.add("SENSOR");
            if (map.get("Service") != null)
                moduleList.add("INTERFACE");
            if (map.get("Switch") != null)
                moduleList.add("SWITCH");
            if (map.get("Port") != null)
                moduleList.add("PORT");
            if (map.get("Users") != null)
                moduleList.add("USER");
            if (map.get("Terminal") != null)
                moduleList.add("TERMINAL");
            if (map.get("PermittedLocations") != null)
                moduleList.add("PERMITTEDTERMINAL");
            
            // An id with no referring module is left out. If the same id appears in several rows,
            // the last row with a reference wins, since HashMap.put replaces the earlier array.
            if(moduleList.size()>=1)
                relationMap.put(id, moduleList.toArray( new String[moduleList.size()]));
        }
        // An empty map is returned as null, so callers test for null rather than emptiness.
        if(relationMap.size()<1)
            return null;
        else
            return relationMap;
    }

    /**
     * Returns 1 when a row with gLoc's id exists, deleted or not, and -3 when it does not; nothing
     * is written.
     */
    public int checkLocation(GLocation gLoc) throws DBAccessException
    {
        DBConnection dbConnection = null;

        try {

            try {
                dbConnection = DBConnectionPoolManager.getInstance()
                        .getConnection();

            } catch (Exception e) {
                throw new DBAccessException(e);
            }
            String sql = "select * from glocation where glocation_id="
                    + gLoc.getID();
            OrderedMap[] maps = dbConnection.select(sql);
            if (maps != null && maps.length > 0) {

                return 1;
              
            } else {
                return -3;
            }

        } catch (SQLException exp) {
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + exp);
            throw new DBAccessException(exp);
        } finally {

            if (dbConnection != null) {
                dbConnection.close();
            } else {
                dbConnection = null;
            }

        }
    }
    
    /**
     * Returns the highest glocation_id, or -1 when the result is not exactly one row or its value
     * is not a number.
     */
    public long getMaxLocId() throws DBAccessException
    {
        DBConnection dbConnection = null;

        try {

            try {
                dbConnection = DBConnectionPoolManager.getInstance()
                        .getConnection();

            } catch (Exception e) {
                throw new DBAccessException(e);
            }
            String sql = "select MAX(glocation_id)from glocation";
            OrderedMap[] maps = dbConnection.select(sql);
            long locId = -1;
            if (maps.length != 1)
            {
                return locId;
            }
            OrderedMap rs = maps[0];
            try {
				// The value is read by column index because the MAX column has no alias. A value
				// Long.parseLong rejects, including null, gives -1.
				locId = Long.parseLong(rs.get(0));
			} catch (NumberFormatException e) {
				locId=-1; 
				return locId;
			}
            
            return locId;
        } catch (SQLException exp) {
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + exp);
            throw new DBAccessException(exp);
        } finally {

            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Rewrites the path of srcLoc and of every row beneath it. With parent set, the parent prefix
     * and one separator are stripped; with a destination path, that path and a backslash are put
     * in front. When both destination path and parent are null, nothing runs and 0 is returned;
     * otherwise 1 is returned even if no row matched. Each update is executed as soon as it is
     * built, and no transaction is set up here.
     */
    public int moveGLocation(NGOLocation srcLoc, NGOLocation destLoc,String parent)
            throws DBAccessException {

        DBConnection dbConnection = null;
        int result = 0;
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance()
                        .getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            
            String srcPath = srcLoc.getPath();
            String destPath = destLoc.getPath();
            if(destPath==null){
                //moving child level to top level.
                if(parent!=null){
                    int length = parent.length();
                    
                    List data = new ArrayList();
                    // getMatchLocQuery matches srcPath itself and every path that starts with
                    // srcPath followed by a backslash.
                    String getMatchLocations = getMatchLocQuery(srcPath);
                    
                    OrderedMap[] maps = dbConnection.select(getMatchLocations);
                    if (maps != null && maps.length > 0) 
                    {
                        data = new ArrayList();
                        for (int i = 0; i < maps.length; i++) 
                        {
                            OrderedMap rs = maps[i];
                            GLocation loc = new GLocation();
                            loc.setID(Long.parseLong(rs.get("glocation_id")));
                            loc.setPath(rs.get("path"));
                            data.add(loc);
                           
                        }
                    }
                    
                    for(Iterator<GLocation> iter=data.iterator();iter.hasNext();)
                    {
                        GLocation gloc = iter.next();
                        String path = gloc.getPath();
                        // substring(length+1) drops the parent and the one separator after it,
                        // e.g. parent A and path A\B\C give B\C. Each matched path must therefore
                        // start with the parent and one separator character.
                        path = path.substring(length+1);
                        gloc.setPath(path);
                        String query = getMoveLocQuery(gloc);
                        dbConnection.execute(query);
                    }
                    result=1;
                }
            }else{
                if(parent!=null){
                    int length = parent.length();
                    List data = new ArrayList();
                    String getMatchLocations = getMatchLocQuery(srcPath);
                    
                    OrderedMap[] maps = dbConnection.select(getMatchLocations);
                    if (maps != null && maps.length > 0) 
                    {
                        data = new ArrayList();
                        for (int i = 0; i < maps.length; i++) 
                        {
                            OrderedMap rs = maps[i];
                            GLocation loc = new GLocation();
                            loc.setID(Long.parseLong(rs.get("glocation_id")));
                            loc.setPath(rs.get("path"));
                            data.add(loc);
                           
                        }
                    }
                    
                    for(Iterator<GLocation> iter=data.iterator();iter.hasNext();)
                    {
                        GLocation gloc = iter.next();
                        String path = gloc.getPath();
                        path = path.substring(length+1);
                        // Example: parent A, destination D, matched paths A\B and A\B\C become D\B
                        // and D\B\C.
                        path=destPath+"\\"+path;
                        gloc.setPath(path);
                        String query = getMoveLocQuery(gloc);
                        dbConnection.execute(query);
                    }
                    
                    result = 1;
                }else{
                    List data = new ArrayList();
                    String getMatchLocations = getMatchLocQuery(srcPath);
                    
                    OrderedMap[] maps = dbConnection.select(getMatchLocations);
                    if (maps != null && maps.length > 0) 
                    {
                        data = new ArrayList();
                        for (int i = 0; i < maps.length; i++) 
                        {
                            OrderedMap rs = maps[i];
                            GLocation loc = new GLocation();
                            loc.setID(Long.parseLong(rs.get("glocation_id")));
                            loc.setPath(rs.get("path"));
                            data.add(loc);
                           
                        }
                    }
                    
                    for(Iterator<GLocation> iter=data.iterator();iter.hasNext();)
                    {
                        GLocation gloc = iter.next();
                        String path = gloc.getPath();
                        // Without a parent the whole path is kept, e.g. source B moved under
                        // destination D gives D\B and D\B\C.
                        path=destPath+"\\"+path;
                        gloc.setPath(path);
                        String query = getMoveLocQuery(gloc);
                        dbConnection.execute(query);
                    }
                    
                    result = 1;
                }
            }
            
        } catch (SQLException e) {
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + e);
            throw new DBAccessException(e);
        } finally {
            if (dbConnection != null) {

                dbConnection.close();
            }
        }
        
        
        // 0 only when both destination path and parent are null; an SQL error throws
        // DBAccessException instead.
        return result;
    }

    /**
     * Builds the statement that writes gloc's escaped path into the row with gloc's id; the id is
     * written unquoted.
     */
    private String getMoveLocQuery(GLocation gloc) {
        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE ");
        sb.append("glocation");
        sb.append(" SET ");
        sb.append("path");
        sb.append(" ='");
        sb.append(DataManager.escapeSpecials(gloc.getPath()));
        sb.append("' ");
        sb.append(" WHERE ");
        sb.append("glocation_id");
        sb.append(" = ");
        sb.append(gloc.getID());
        return sb.toString();
    }

    /**
     * Builds a select matching the exact path with = or any deeper path with LIKE. The exact part
     * uses escapeSpecials, while the LIKE part is assembled token by token with
     * escapeSpecialsForLike.
     */
    private String getMatchLocQuery(String srcPath) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ");
        sb.append("glocation");
        sb.append(" WHERE ");
        sb.append("path");
        sb.append(" = '");
        sb.append(DataManager.escapeSpecials(srcPath));
        sb.append("' OR ");
        sb.append("path");
        sb.append(" LIKE '");
        
        // each backslash separator is written escaped for the LIKE pattern
        String tokens[] = srcPath.split("\\\\");
        // The Java literal \\\\ is the regex \\, which matches one backslash. split drops trailing
        // empty tokens, so A\ gives just A, and a path made only of backslashes gives no tokens at
        // all.
        if(tokens.length>0){
            for(int i=0;i<tokens.length;i++){
                sb.append(DataManager.escapeSpecialsForLike(tokens[i]));
                if(i<tokens.length-1){
                    sb.append(DataManager.escapeSpecialsForLike("\\"));
                }
            }
        }else{
            // Reached when split returned no tokens, as for a path made only of backslashes.
            sb.append(DataManager.escapeSpecials(srcPath));
        }
        
       // the paths under it, after its separator
       sb.append(DataManager.escapeSpecialsForLike("\\") + "%' ");
        return sb.toString();
    }
}
