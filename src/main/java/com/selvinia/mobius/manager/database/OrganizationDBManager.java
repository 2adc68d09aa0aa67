/*
 * Reads and changes rows of the organization table, plus one relation view, by building each SQL
 * statement as a string and running it on a connection borrowed from the DBConnectionPoolManager
 * singleton. Each public method gets its own connection and closes it in a finally block, so no
 * connection or state is shared between calls. Deletion is soft: a row is marked by setting
 * organization_deletedate, and registering, renaming or modifying an organization can clear that
 * date again to reactivate the row. Results are integer status codes (1 for success, negative or 0
 * for specific outcomes) or lists built from the selected column maps, and SQL failures are mostly
 * rethrown as DBAccessException. modifyLocation is the only method that turns off auto-commit, so
 * that its updates commit or roll back as one unit.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.location.Organization;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Database access object for Organization's. It handles all the request to the database regarding Organization's
 */
public abstract class OrganizationDBManager implements DBManagerConstants
{
    /**
     * It clears all Organization's from the the database.
     *
     * @return The integer representing the different error conditions .
     */
    public int clearAllOrganization()
    {
        // Declared outside the try so the finally block can close it; it stays null when the pool
        // cannot supply a connection.
        DBConnection dbConnection = null;

        try
        {
            try
            {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch(DBConnectionNotPooledException e)
            {
                // -2 is kept for a connection that is not pooled; -1 covers a failed connection
                // and also any SQL error below, so a caller cannot tell those two apart.
                return -2;
            }
            catch(DBConnectionFailedException e)
            {
                return -1;
            }

            // Removes every row outright, soft-deleted ones included, instead of setting a delete
            // date as deleteLocation does.
            String sql = "DELETE FROM organization";

            Logger.MANAGER.fine("Sql = " + sql);
            // The logged value is isClosed(), so true in this message means the connection is
            // closed.
            Logger.MANAGER.fine("dbConnection is up = "+dbConnection.isClosed());

            dbConnection.execute(sql);

            // The affected row count is not checked, so clearing an already empty table also
            // returns 1.
            return 1;
        }
        catch (SQLException exp)
        {
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + exp);

            return -1;
        }
        finally
        {
            // Runs on every exit, including the early returns, where the connection is still null.
            if(dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * It replaces the Organization's display name with the new name.
     *
     * @param org The Organization
     * @return Integer representing the different error conditions.
     * @throws DBAccessException if any error occurs while accessing the database
     */
    public int replaceDisplayName(Organization org) throws DBAccessException
    {
        DBConnection dbConnection = null;

        try
        {
            try
            {
                // Any exception from the pool is wrapped in DBAccessException here, whereas
                // clearAllOrganization turns pool failures into return codes.
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch(Exception e)
            {
                throw new DBAccessException(e);
            }

            // The existence check runs first so that an unknown ID returns -2 without running an
            // UPDATE.
            String sql = "select * from organization where organization_id="+ org.getID();

            OrderedMap[] maps = dbConnection.select(sql);

            if(maps != null && maps.length > 0)
            {
                // Besides the display name, organization_deletedate is set to NULL, so renaming a
                // soft-deleted row also reactivates it; for example row 7 with a delete date,
                // renamed to North, comes back as an active row named North.
                sql = "update organization SET " +
                      "display_name" + " = '" + DataManager.escapeSpecials(org.getDisplayName())+ "'," +
                      "organization_deletedate" + " = " + " null" +
                      " where "+ "organization_id" + "=" + org.getID();

                Logger.MANAGER.fine("Sql = " + sql);

                Logger.MANAGER.fine("dbConnection is up = "+dbConnection.isClosed());

                dbConnection.execute(sql);

                return 1;
            }
            else
            {
                // -2 means no row has this ID, whether or not it was soft-deleted.
                return -2;
            }
        }
        catch (SQLException exp)
        {
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + exp);

            // Unlike clearAllOrganization, SQL errors here reach the caller as DBAccessException
            // rather than as a code.
            throw new DBAccessException(exp);
        }
        finally
        {
            if(dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * It registers a new Organization with the MOBius database.
     *
     * @param org The Organization
     * @return Integer representing the different error conditions.
     * @throws DBAccessException if any error occurs while accessing the database
     */
    public int registerOrganization(Organization org) throws DBAccessException
    {
        DBConnection dbConnection = null;

        try
        {
            try
            {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch(DBConnectionNotPooledException e)
            {
                throw new DBAccessException(e);
            }
            catch(DBConnectionFailedException e)
            {
                throw new DBAccessException(e);
            }


            // An ID of 0 is treated as a new organization, so no existence check is made; a
            // non-zero ID must already be in the table or the method returns -3 before the path is
            // looked at.
            if (org.getID() != 0)
            {
                /* checks whether the Organization with orgid exists
                 * if the Organization does not exist returns -3
                 */
                String checkSql = "select * from organization where organization_id=" + org.getID();

                OrderedMap[] anOrg = dbConnection.select(checkSql);
                if(anOrg == null || anOrg.length == 0)
                {
                    return -3;
                }
            }

            // The path is passed through escapeSpecialsForLike and matched with LIKE, and the loop
            // below then keeps only rows whose stored path equals org.getPath() exactly.
            String sql = "select * from organization where path LIKE '"+DataManager.escapeSpecialsForLike(org.getPath())+"'";

            // The result is read only after the INSERT text is built on the next line, so the
            // INSERT stays in force unless a row with exactly this path turns up.
            OrderedMap[] maps = dbConnection.select(sql);
            // A fresh INSERT unless a row has exactly this path.
            sql = getRegisterOrgSql(org);

            // it checks whether the Organization with the same path exists

            if(maps != null && maps.length > 0)
            {
                // The first row with an exactly equal path decides the outcome, either by breaking
                // out with an UPDATE or by returning -4.
                for (int i=0; i<maps.length; i++)
                {
                    String path =  maps[i].get("path");
                    if (path.equals(org.getPath()))
                    {
                        // if the same path exists but was deleted already
                        // do modify as register and activate the org again.
                        String deleteDate = maps[i].get("organization_deletedate");

                        // A delete date counts as set only when it is longer than one character
                        // after trimming, so a blank or one-character value is treated as an
                        // active row.
                        if(deleteDate != null && deleteDate.trim().length() > 1)
                        {
                            try
                            {
                               // The caller's org object takes the stored row's ID, so the UPDATE
                               // targets that row; for example path A\B stored deleted under ID 12
                               // gives org ID 12 and an UPDATE where organization_id = 12.
                               org.setID(Long.parseLong(maps[i].get("organization_id")));
                               // getModifySql writes org's own delete date, so the row comes back
                               // active only when org.getDeleteDate() is null or blank, which
                               // writes NULL.
                               sql = getModifySql(org);
                               break;
                            }
                            catch(NumberFormatException e)
                            {
                               // -2 means the stored ID of the matching deleted row could not be
                               // parsed as a long.
                               return -2;
                            }
                        }
                        else// the Orgn element with the same path exists and is active.
                        {
                            // -4 means an active organization already has this exact path, and
                            // nothing is written.
                            return -4;
                        }
                    }
                }

            }

            Logger.MANAGER.fine("Sql = " + sql);

            Logger.MANAGER.fine("dbConnection is up = "+dbConnection.isClosed());

            // Runs either the INSERT from getRegisterOrgSql or, for a deleted row with the same
            // path, the UPDATE from getModifySql.
            dbConnection.execute(sql);

            return 1;
        }
        catch (SQLException exp)
        {
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + exp);

            throw new DBAccessException(exp);
        }
        finally
        {
            if(dbConnection != null) {
                dbConnection.close();
            }
        }
    }


    /**
     * It returns the sql String that will be used to register a new Organization.
     *
     * @param org Organization  The Organization that is being registered
     * @return String The Sql String
     */
    private String getRegisterOrgSql(Organization org)
    {
        // Flag set to 1 once a column or value has been written, so that the next item is preceded
        // by a comma.
        int alreadySet = 0;
        StringBuffer sb = new StringBuffer();

        sb.append("INSERT INTO ");
        sb.append("organization");
        sb.append(" ( ");

        // A null or blank display name leaves the column out of the INSERT entirely, so the
        // database default applies to it.
        if(org.getDisplayName() != null && !org.getDisplayName().trim().equals(""))
        {
            if(alreadySet == 1)
            {
                sb.append(" , ");
            }

            sb.append("display_name");
            alreadySet = 1;
        }

        if(org.getPath() != null && !org.getPath().trim().equals(""))
        {
            if(alreadySet == 1)
            {
                sb.append(" , ");
            }

            sb.append("path");
            alreadySet = 1;
        }

        // The add date is always the last column, so a comma is needed whenever a name or path
        // came before it.
        if(alreadySet == 1)
        {
            sb.append(" , ");

        }

        sb.append("organization_adddate");
        // Reset before the values list so that it is built under the same conditions and in the
        // same order as the column list; for example name Sales with a blank path gives
        // (display_name , organization_adddate) VALUES ('Sales' , system date).
        alreadySet = 0;

        sb.append(") VALUES (");

        if(org.getDisplayName() != null && !org.getDisplayName().trim().equals(""))
        {
            if(alreadySet == 1)
            {
                sb.append(" , ");
            }

            sb.append("  '" + DataManager.escapeSpecials(org.getDisplayName())+ "' ");

            alreadySet = 1;
        }

        if(org.getPath() != null && !org.getPath().trim().equals(""))
        {
            if(alreadySet == 1)
            {
                sb.append(" , ");
            }

            sb.append("  '" + DataManager.escapeSpecials(org.getPath())+"' ");

            alreadySet = 1;
        }

        if(alreadySet == 1)
        {
            sb.append(" , ");
        }

        // The add date is DateUtils.getSystemDate() written as a quoted string literal.
        sb.append("  '" + DateUtils.getSystemDate() + "' ");

        alreadySet = 1;
        sb.append(")");

        return sb.toString();
    }

    /**
     * It selects the details of the Organization's in the array organization
     * If the array is null , the details of all the Organization's will be returned.
     *
     * @param orgIDs long[]
     * @return List
     * @throws DBAccessException if any error occurs while accessing the database
     */
    public List getLocations(long[] orgIDs) throws DBAccessException
    {
        Logger.MANAGER.finer("Getting user details for Organization");

        DBConnection dbConnection = null;

        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ");
        sb.append("organization");

        // A null array selects every row, soft-deleted ones included; an empty non-null array
        // still adds the WHERE clause, which gives IN ().
        if(orgIDs != null)
        {
            sb.append(" WHERE "); // WHERE clause added only if orgIDs is not null
            sb.append("organization_id");
            sb.append(" IN (");

            // IDs are written as bare numbers separated by commas; for example {3, 5} gives
            // organization_id IN (3 , 5).
            for(int i=0; i < orgIDs.length; i++)
            {
                if(i != 0)
                {
                    sb.append(" , ");
                }
                sb.append(orgIDs[i]);
            }
            sb.append(")");
        }

        String sqlstr = sb.toString();

        // The statement is built and logged before any connection is borrowed, so a pool failure
        // still leaves the SQL in the log.
        Logger.MANAGER.fine(sqlstr);

        try
        {
            try
            {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch(DBConnectionNotPooledException e)
            {
                Logger.MANAGER.info("DBConnectionNotPooled Exception while " +
                                        "While Organization selection : " + e);
                throw new DBAccessException(e);
            }
            catch(DBConnectionFailedException e)
            {
                Logger.MANAGER.info("DBConnectionFailed Exception while " +
                                    "Organization selection : " + e);
                throw new DBAccessException(e);
            }

            OrderedMap[] maps = dbConnection.select(sqlstr);

            // No matching row gives null rather than an empty list, so callers have to check for
            // null.
            if(maps == null || maps.length < 1 )
            {
               return null;
            }

            List list = new ArrayList();
            Organization org = null;

            for(int i=0; i < maps.length; i++)
            {
                OrderedMap rs = maps[i];

                org = new Organization();
                // A non-numeric ID makes parseLong throw NumberFormatException, which this method
                // does not catch.
                org.setID(Long.parseLong(rs.get("organization_id")));
                org.setPath(rs.get("path"));
                org.setAddDate(rs.get("organization_adddate"));
                org.setDeleteDate(rs.get("organization_deletedate"));
                org.setDisplayName(rs.get("display_name"));

                /* Organization with ID 1 should be the first Organization in the list
                 */
                if(org.getID() == 1)
                {
                    // Inserting at index 0 puts ID 1 ahead of rows already added, while later rows
                    // are appended, so the rest keep the order the select returned.
                    list.add(0,org);
                }
                else
                {
                    list.add(org);
                }
            }
            return list;

        }
        catch(SQLException exp)
        {
            // Only the FINE entry carries the exception; the WARNING entry has just the message.
            Logger.MANAGER.log(Level.FINE,"User Dertails could not be extarcted",exp);
            Logger.MANAGER.warning("User Dertails could not be extarcted");

            throw new DBAccessException(exp);
        }
        finally
        {
            if(dbConnection != null) {
                dbConnection.close();
            }
        }
    }


    /**
     * @param orgs List
     * @return integer
     * @throws DBAccessException if any error occurs while accessing the database
     */

    public int deleteLocation(List orgs) throws DBAccessException
    {
        DBConnection dbConnection = null;

        try
        {
            try
            {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch(DBConnectionNotPooledException e)
            {
                throw new DBAccessException(e);
            }
            catch(DBConnectionFailedException e)
            {
                throw new DBAccessException(e);
            }

            Organization org = null;

            // This ID condition is used in both the check below and the UPDATE, so the update
            // covers the same listed IDs as the check.
            StringBuffer idBuffer = null;
            StringBuffer sb = new StringBuffer();

            sb.append(" select * from ");
            sb.append("organization");
            sb.append(" where ");

            // One organization gives an unquoted comparison; several give quoted IDs joined with
            // OR, for example IDs 4 and 9 give organization_id = '4'  OR organization_id = '9'. An
            // empty list skips the loop, leaves idBuffer null, and the condition becomes (null).
            if(orgs.size() == 1)
            {
                org = (Organization)orgs.get(0);
                idBuffer =new StringBuffer();
                idBuffer = new StringBuffer("organization_id"+ " = "+org.getID());

            }
            else
            {
                for(Iterator iter=orgs.iterator(); iter.hasNext(); )
                {
                    org = (Organization)iter.next();

                    if(idBuffer == null)
                    {
                        idBuffer = new StringBuffer();
                    }
                    else
                    {
                        idBuffer.append(" OR ");
                    }

                    idBuffer.append("organization_id");
                    idBuffer.append(" = '");
                    idBuffer.append(org.getID());
                    idBuffer.append("' ");
                }
            }

            sb.append("(" + idBuffer + ")");

            // Only rows that are not yet soft-deleted are counted by the check.
            sb.append(" AND ");
            sb.append("organization_deletedate");
            sb.append(" is null");

            OrderedMap[] maps = dbConnection.select(sb.toString());

            sb = new StringBuffer();
            // If any listed organization is still active, the UPDATE stamps the system date on
            // every listed ID, because its WHERE clause has no delete-date filter, so a row that
            // was already deleted gets its date replaced.
            if(maps != null && maps.length > 0)
            {
                 sb.append("update organization set organization_deletedate = '");
                 sb.append(DateUtils.getSystemDate());
                 sb.append("' WHERE ");
                 sb.append(idBuffer);

                 Logger.MANAGER.fine(" deleteUser sql = "+sb.toString());
                 dbConnection.execute(sb.toString());

                 // 1 means at least one listed organization was active and the update ran; 0 means
                 // none was, and nothing was changed.
                 return 1 ;
            }
            return 0;
        }
        catch(SQLException exp)
        {
          Logger.EXCEPTION.warning("The Exception is" + exp);

          throw new DBAccessException(exp);
        }
        finally
        {
            if(dbConnection != null) {
                dbConnection.close();
            }
        }
    }


    /**
     * @param orgs List
     * @return List
     * @throws DBAccessException if any error occurs while accessing the database
     */

    public List existingLocationfFor(List orgs) throws DBAccessException
    {
        DBConnection dbConnection = null;
        try
        {
            try
            {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch(DBConnectionNotPooledException e)
            {
                throw new DBAccessException(e);
            }
            catch(DBConnectionFailedException e)
            {
                throw new DBAccessException(e);
            }

            Organization org = null;

            StringBuffer conditionBuffer = null;
            StringBuffer sb = new StringBuffer( "select * from ");

            sb.append("organization");
            sb.append(" where ");

            // Builds one path LIKE condition per organization, joined with OR, in the same
            // one-or-many way as deleteLocation builds its ID condition.
            if(orgs.size() == 1)
            {
                org = (Organization)orgs.get(0);
                conditionBuffer =new StringBuffer();
                conditionBuffer.append("path");
                conditionBuffer.append(" LIKE '");
                // For a null path the expression yields a null String, which StringBuffer appends
                // as the text null, so the condition becomes LIKE 'null'.
                conditionBuffer.append(org.getPath() == null ? null : DataManager.escapeSpecialsForLike(org.getPath()));
                conditionBuffer.append("'");
            }
            else
            {
                for(Iterator iter=orgs.iterator(); iter.hasNext(); )
                {
                    org = (Organization)iter.next();

                    if(conditionBuffer == null)
                    {
                        conditionBuffer = new StringBuffer();
                    }
                    else
                    {
                        conditionBuffer.append(" OR ");
                    }

                    conditionBuffer.append("path");
                    conditionBuffer.append(" LIKE '");
                    conditionBuffer.append(org.getPath() == null ? null : DataManager.escapeSpecialsForLike(org.getPath()));
                    conditionBuffer.append("' ");
                }
            }

            sb.append(conditionBuffer);

            List data = null;

            // No delete-date filter is applied, so soft-deleted rows are returned too, and callers
            // can tell them apart by their delete date.
            OrderedMap[] maps = dbConnection.select(sb.toString());

            if(maps != null && maps.length > 0)
            {
                data = new ArrayList();

                for(int i=0; i<maps.length; i++)
                {
                    OrderedMap rs = maps[i];

                    Organization loc = new Organization();
                    loc.setID(Long.parseLong(rs.get("organization_id")));
                    loc.setPath(rs.get("path"));
                    loc.setAddDate(rs.get("organization_adddate"));
                    loc.setDeleteDate(rs.get("organization_deletedate"));
                    loc.setDisplayName(rs.get("display_name"));

                    data.add(loc);
                }
            }
            // null when no path matched, otherwise one Organization per row in select order.
            return data;

        }
        catch(SQLException exp)
        {
            Logger.MANAGER.fine("SQLException occured "+ exp.getMessage());

            throw new DBAccessException(exp);
        }
        finally
        {
            if(dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Selects the ID and delete date of each row whose path is LIKE the location's path;
     * modifyLocation uses it to decide between reactivating and renaming. A null path gives LIKE
     * 'null'.
     */
    private String getCheckpathQuery(NGOLocation loc)
    {
        StringBuffer sb = new StringBuffer();

        sb.append("select ");

        sb.append("organization_id");
        sb.append(", ");
        sb.append("organization_deletedate");
        sb.append(" FROM ");
        sb.append("organization");
        sb.append(" where ");
        sb.append("path");
        sb.append(" LIKE '");
        sb.append(loc.getPath() == null ? null : DataManager.escapeSpecialsForLike(loc.getPath()));
        sb.append("'");

        return sb.toString();
    }

    /**
     * Builds an UPDATE that sets the path of one row, with the ID compared as a quoted literal.
     */
    private String getUpdateQuery(int id,String path)
    {
       StringBuffer sb = new StringBuffer();

       sb.append("update ");
       sb.append("organization");
       sb.append(" SET ");
       sb.append("path");
       sb.append(" = '");
       sb.append(DataManager.escapeSpecials(path));
       sb.append("'");
       sb.append(" where ");
       sb.append("organization_id");
       sb.append(" = '");
       sb.append(id);
       sb.append("'");

       return sb.toString();
    }

    /**
     * Builds the UPDATE that clears organization_deletedate for one ID; modifyLocation uses it to
     * reactivate a soft-deleted row.
     */
    private String getUpdateQuery(long id)
    {
       StringBuffer sb = new StringBuffer();

       sb.append("update ");
       sb.append("organization");
       sb.append(" SET ");
       sb.append("organization_deletedate");
       sb.append(" = NULL ");
       sb.append(" where ");
       sb.append("organization_id");
       sb.append(" = '");
       sb.append(id);
       sb.append("'");

       return sb.toString();
    }

    /**
     * Builds an INSERT of name, path and add date taken from the location; a null name or add date
     * becomes the quoted text 'null', not SQL NULL.
     */
    private String  insertSQLForMod(NGOLocation loc)
    {
       StringBuffer sb = new StringBuffer();

       sb.append( "INSERT INTO ");
       sb.append("organization");
       sb.append(" (");
       sb.append("display_name");
       sb.append(", ");
       sb.append("path");
       sb.append(", ");
       sb.append("organization_adddate");
       sb.append(" ) VALUES ( ");
       sb.append("'"+(loc.getDisplayName() == null ? null : DataManager.escapeSpecials(loc.getDisplayName()))+"'");
       sb.append(", ");
       sb.append("'"+DataManager.escapeSpecials(loc.getPath())+"'");
       sb.append(", ");
       sb.append("'"+ (loc.getAddDate() == null ? null : DataManager.escapeSpecials(loc.getAddDate()))+"'");
       sb.append(" )");

       return sb.toString();
    }

    /**
     * Writes the location's path onto the row with the location's own ID.
     */
    private String getUpdatePathSQL(NGOLocation loc)
    {
       StringBuffer sb = new StringBuffer();

       sb.append( "UPDATE ");
       sb.append("organization");
       sb.append(" SET ");
       sb.append("path");
       sb.append(" = '");
       sb.append(DataManager.escapeSpecials(loc.getPath()));
       sb.append("'");
       sb.append(" WHERE ");
       sb.append("organization_id");
       sb.append(" = '");
       sb.append(""+loc.getID()+"");
       sb.append("'");

       return sb.toString();
    }


    /**
     * Builds a query for the highest organization ID.
     */
    private String getLastIDSQL()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("select max(");
        sb.append("organization_id");
        sb.append(") from ");
        sb.append("organization");

        return sb.toString();
    }

    /**
     * Builds an UPDATE that moves Terminal rows from oldID to newID.
     */
    private String getUpdateTerminal(int oldID,int newID)
    {
       StringBuffer sb = new StringBuffer();

       sb.append("update ");
       sb.append("Terminal");
       sb.append(" SET ");
       sb.append("organization_id");
       sb.append(" = '");
       sb.append(newID);
       sb.append("' where ");
       sb.append("organization_id");
       sb.append(" = '");
       sb.append(oldID);
       sb.append("'");

       return sb.toString();
    }

    /**
     * Processes each location in turn and returns 1 after a single commit. If the location's path
     * is already stored, matching soft-deleted rows are reactivated and the path is left as it is.
     * Otherwise the location's row gets the new path, provided at least one organization in the
     * whole list is still active; if none is, the earlier changes are rolled back and the method
     * returns -3.
     */
    public int modifyLocation(List orgs) throws DBAccessException
    {
       DBConnection dbConnection = null;
       try
       {
          try
          {
              dbConnection = DBConnectionPoolManager.getInstance().getConnection();
          }
          catch(DBConnectionNotPooledException e)
          {
              throw new DBAccessException(e);
          }
          catch(DBConnectionFailedException e)
          {
              throw new DBAccessException(e);
          }

          try {
              // With auto-commit off, the updates made for all locations are committed or rolled
              // back together.
              dbConnection.setAutoCommit(false);
              Logger.MANAGER.info("Set autoCommit mode to false.");
          } catch (SQLException e) {
              // If auto-commit cannot be turned off, it is set back on and the connection closed
              // before the failure is raised as DBAccessException.
              try {
                  dbConnection.setAutoCommit(true);
                  Logger.MANAGER.info("Set autoCommit mode to true.");
              } catch(SQLException e1) {
                  Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + e1);
              }

              Logger.MANAGER.info("The Sql Exception");
              Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + e);
              if(dbConnection != null) {
                  dbConnection.close();
              }
              throw new DBAccessException(e);
          }

          for(Iterator iter=orgs.iterator(); iter.hasNext(); )
          {
             // The same list elements are cast to NGOLocation here and to Organization in the
             // branch below, so every element has to be of both types.
             NGOLocation loc = (NGOLocation)iter.next();

             String selectSql = getCheckpathQuery(loc);

             OrderedMap[] maps = dbConnection.select(selectSql);

             // Holds the ID of the row being examined; reactivation uses it straight away.
             long ID = -1;

             // The path already exists, so rows that are already active are left unchanged and no
             // path is rewritten.
             if(maps != null && maps.length > 0)
             {
                  // reactivate matching organizations that were deleted
                  for(int i=0; i<maps.length; i++)
                  {
                      OrderedMap rs = maps[i];

                      ID = Long.parseLong(rs.get("organization_id"));

                      String delDate = rs.get("organization_deletedate");

                      // A blank delete date, or one stored as the text null, counts as active, so
                      // only rows with a real date are reactivated.
                      if(delDate != null && !delDate.equals("")&& !delDate.equalsIgnoreCase("null"))
                      {
                          dbConnection.execute(getUpdateQuery(ID));
                      }
                  }
             }
             else
             {
                 // The path is new; the activity check that follows covers every organization in
                 // orgs, not just this location, using the same one-or-many condition as
                 // deleteLocation.
                 StringBuffer idBuffer = null;
                 StringBuffer sb = new StringBuffer();

                 sb.append(" select * from ");
                 sb.append("organization");
                 sb.append(" where ");
                 if(orgs.size() == 1)
                 {
                     Organization org = (Organization)orgs.get(0);
                     idBuffer =new StringBuffer();
                     idBuffer = new StringBuffer("organization_id"+ " = "+org.getID());

                 }
                 else
                 {
                     for(Iterator iter1=orgs.iterator(); iter1.hasNext(); )
                     {
                          Organization org = (Organization)iter1.next();

                          if(idBuffer == null)
                          {
                              idBuffer = new StringBuffer();
                          }
                          else
                          {
                              idBuffer.append(" OR ");
                          }

                         idBuffer.append("organization_id");
                         idBuffer.append(" = '");
                         idBuffer.append(org.getID());
                         idBuffer.append("' ");
                     }
                 }

                 sb.append("(" + idBuffer + ")");
                 sb.append(" AND ");
                 sb.append("organization_deletedate");
                 sb.append(" is null");

                 OrderedMap[] mapsTemp = dbConnection.select(sb.toString());

                 // If any listed organization is still active, this location's row, found by
                 // loc.getID(), takes its new path.
                 if(mapsTemp != null && mapsTemp.length > 0)
                 {
                    dbConnection.execute(getUpdatePathSQL(loc));
                 }
                 else
                 {
                     // -3 rolls back the changes made for earlier entries. The finally block then
                     // restores auto-commit and closes the connection.
                     dbConnection.rollback();
                     return -3;
                 }
           }
        }
        Logger.MANAGER.info("All Location was updated. so calls commit.");
        // Commit is reached only after every location has been handled without a -3 or an
        // exception.
        dbConnection.commit(); return 1;
       }
       catch(SQLException exp)
       {
           // Any SQL error rolls back the whole batch and restores auto-commit; if that fails too,
           // the failure is only logged and the original error is still thrown.
           try {
               dbConnection.rollback();
               dbConnection.setAutoCommit(true);
           } catch ( SQLException e )
           {
               Logger.EXCEPTION.log(Level.WARNING, "failed rollback." + e);
           }
           Logger.MANAGER.fine("SQLException occured "+ exp.getMessage());
           throw new DBAccessException(exp);
       }
       finally
       {
           if(dbConnection != null) {
               try {
                   // Auto-commit is restored on every exit path before close, so the connection is
                   // never closed with auto-commit still off.
                   dbConnection.setAutoCommit(true);
                   Logger.MANAGER.info("Set autoCommit mode to true.");
               } catch(SQLException e) {
                   Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + e);
               }
               dbConnection.close();
           }
       }
    }

    /**
     * Overwrites all four columns from org: a blank name, path or delete date becomes NULL, and a
     * blank add date becomes the system date. For example name HQ, path A\B and no dates give
     * display_name 'HQ', path 'A\B', delete date NULL and add date set to today for that ID.
     */
    private String getModifySql(Organization org)
    {
        StringBuffer sb = new StringBuffer();

        sb.append("UPDATE ");
        sb.append("organization");
        sb.append(" set ");

        if(org.getDisplayName() != null && org.getDisplayName().trim().length() != 0)
        {
            sb.append("display_name"+ "= '"+DataManager.escapeSpecials(org.getDisplayName())+"', ");
        }
        else
        {
            sb.append("display_name"+ " = NULL , ");
        }

        if(org.getPath() != null && org.getPath().trim().length() != 0)
        {
            sb.append("path"+ "= '"+DataManager.escapeSpecials(org.getPath())+"', ");
        }
        else
        {
            sb.append("path"+ " = NULL , ");
        }

        if(org.getDeleteDate() != null && org.getDeleteDate().trim().length() != 0)
        {
            sb.append("organization_deletedate"+ "= '"+DataManager.escapeSpecials(org.getDeleteDate())+"', ");
        }
        else
        {
            sb.append("organization_deletedate"+ " = NULL , ");
        }

        if(org.getAddDate() != null && org.getAddDate().trim().length() != 0)
        {
            sb.append("organization_adddate"+ "= '"+DataManager.escapeSpecials(org.getAddDate())+"'");
        }
        else
        {
            sb.append("organization_adddate"+ " = '"+DateUtils.getSystemDate()+"'");
        }

        sb.append(" where organization_id = "+ org.getID());

        return sb.toString();
    }


    /**
     * Returns null when the relation view has no rows for the given IDs; otherwise
     * GLocationDBManager.createRelationMap builds the map from the rows, keyed on the
     * organization_id column.
     */
    public Map<Long, String[]> getRelatedLocations(List orgs) throws DBAccessException
    {
        DBConnection dbConnection = null;

        try
        {
            // The connection is taken outside the try that closes it; a failure here throws before
            // there is anything to close.
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        }
        catch(DBConnectionNotPooledException e)
        {
            throw new DBAccessException(e);
        }
        catch(DBConnectionFailedException e)
        {
            throw new DBAccessException(e);
        }

        StringBuffer idBuffer = null;
        Organization org = null;
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ");
        sb.append("view_organization_relation");
        sb.append(" where ");

        if(orgs.size() == 1)
        {
            org = (Organization)orgs.get(0);
            idBuffer =new StringBuffer();
            idBuffer = new StringBuffer("organization_id"+ " = "+org.getID());
        }
        else
        {
            for(Iterator iter=orgs.iterator(); iter.hasNext(); )
            {
                org = (Organization)iter.next();

                if(idBuffer == null)
                {
                    idBuffer = new StringBuffer();
                }
                else
                {
                    idBuffer.append(" OR ");
                }

                idBuffer.append("organization_id");
                idBuffer.append(" = '");
                idBuffer.append(org.getID());
                idBuffer.append("' ");
            }
        }

        // The same one-or-many ID condition as deleteLocation, but without a delete-date filter.
        sb.append(idBuffer);

        String sql = sb.toString();

        try
        {
            OrderedMap[] maps = dbConnection.select(sql);

            if( maps == null || maps.length < 1 )
            {
               return null;
            }

            return GLocationDBManager.createRelationMap("organization_id",maps);
        }
        catch (SQLException exp)
        {
            Logger.MANAGER.warning("Failed to select organization relation view, ERROR="+ exp.getMessage() + " SQL="+sql);
            Logger.EXCEPTION.log(Level.WARNING, "While selecting organization view.", exp);

            throw new DBAccessException(exp);
        }
        finally
        {
            if(dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Returns 1 when a row with the organization's ID exists, whether active or soft-deleted, and
     * -3 when it does not.
     */
    public int checkLocation(Organization org) throws DBAccessException
    {
        DBConnection dbConnection = null;

        try
        {
            try
            {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch(Exception e)
            {
                throw new DBAccessException(e);
            }

            String sql = "select * from organization where organization_id="+ org.getID();

            OrderedMap[] maps = dbConnection.select(sql);

            if(maps != null && maps.length > 0)
            {
                return 1;
            }
            else
            {
                return -3;
            }
        }
        catch (SQLException exp)
        {
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + exp);

            throw new DBAccessException(exp);
        }
        finally
        {
            if(dbConnection != null) {
                dbConnection.close();
            }
            else {
                dbConnection = null;
            }
        }
    }
    public long getMaxLocId() throws DBAccessException
    {
       DBConnection dbConnection = null;

        try
        {
            try
            {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            }
            catch(Exception e)
            {
                throw new DBAccessException(e);
            }

            // An aggregate MAX returns a single row, even when the table is empty.
            String sql = "select MAX(organization_id)from organization";

            OrderedMap[] maps = dbConnection.select(sql);
            long locId = -1;

            // Any result other than exactly one row yields -1.
            if(maps.length != 1)
            {
                return locId;
            }

            OrderedMap rs = maps[0];

            try {
                // Reads the first column by position; a missing or non-numeric value makes
                // parseLong throw NumberFormatException, which gives -1.
                locId = Long.parseLong(rs.get(0));
            } catch ( NumberFormatException ex ) {
                return -1;
            }

            return locId;
        }
        catch (SQLException exp)
        {
          Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + exp);
          throw new DBAccessException(exp);
        }
        finally
        {
            if(dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Selects the row whose path equals srcPath, plus every row whose path starts with srcPath
     * followed by a backslash; moveOrganization rewrites all of them.
     */
    private String getMatchLocQuery(String srcPath)
    {
       StringBuffer sb = new StringBuffer();

       sb.append( "SELECT * FROM ");
       sb.append("organization");
       sb.append(" WHERE ");
       sb.append("path");
       sb.append(" = '");
       sb.append(DataManager.escapeSpecials(srcPath));
       sb.append("' OR ");
       sb.append("path");
       sb.append(" LIKE '");
       // The regex matches one backslash, so A\B splits into A and B; the tokens are then rejoined
       // below with separators escaped for LIKE.
       String []tokens = srcPath.split("\\\\");

       // path separators are written as escaped backslashes for the LIKE pattern
       if(tokens.length > 0)
       {
           for(int i=0; i<tokens.length; i++)
           {
               sb.append(DataManager.escapeSpecialsForLike(tokens[i]));

               if(i < tokens.length-1)
               {
                   // Each separator is escaped for LIKE as the dialect's literals need it. For A\B
                   // the statement holds LIKE 'A\\B%' on PostgreSQL and LIKE 'A\\\\B%' on MySQL.
                   sb.append(DataManager.escapeSpecialsForLike("\\"));
               }
           }
       }
       else
       {
           // split returns an empty array only when srcPath consists of nothing but backslashes,
           // since trailing empty strings are dropped; the path is then written once in full.
           sb.append(DataManager.escapeSpecials(srcPath));
       }

       // The source organization and the paths under it, after its separator, are selected and
       // moved together.
       sb.append(DataManager.escapeSpecialsForLike("\\") + "%' ");

       return sb.toString();
    }

    /**
     * Builds the UPDATE that writes org's path to the row with org's ID.
     */
    private String getMoveLocQuery(Organization org)
    {
       StringBuffer sb = new StringBuffer();

       sb.append("UPDATE ");
       sb.append( "organization");
       sb.append(" SET ");
       sb.append("path");
       sb.append(" ='");
       sb.append(DataManager.escapeSpecials(org.getPath()));
       sb.append("' ");
       sb.append(" WHERE ");
       sb.append( "organization_id");
       sb.append(" = ");
       sb.append(org.getID());

       return sb.toString();
    }

    /**
     * Moves srcLoc and every path below it without a transaction, so each UPDATE takes effect as
     * soon as it runs. parent is the leading part of the path to remove, and destPath is the
     * prefix to add. Returns 1 when one of the three branches runs, even if no row matched, and 0
     * when destPath and parent are both null.
     */
    public int moveOrganization(NGOLocation srcLoc, NGOLocation destLoc, String parent) throws DBAccessException
    {
       int result = 0;
       DBConnection dbConnection = null;
       try
       {
          try
          {
              dbConnection = DBConnectionPoolManager.getInstance().getConnection();
          }
          catch(DBConnectionNotPooledException e)
          {
              throw new DBAccessException(e);
          }
          catch(DBConnectionFailedException e)
          {
              throw new DBAccessException(e);
          }

          String  srcPath = srcLoc.getPath();
          String destPath = destLoc.getPath();

          if(destPath == null)
          {
              if (parent != null)
              {
                 // The parent path plus one separator character is the prefix removed from each
                 // matched path.
                 int length = parent.length();

                 List data = new ArrayList();

                 String getMatchLocations = getMatchLocQuery(srcPath);

                 OrderedMap[] maps = dbConnection.select(getMatchLocations);

                 if(maps != null && maps.length > 0)
                 {
                      data = new ArrayList();

                      for(int i=0; i<maps.length; i++)
                      {
                          OrderedMap rs = maps[i];

                          Organization org = new Organization();
                          org.setID(Long.parseLong(rs.get("organization_id")));
                          org.setPath(rs.get("path"));

                          data.add(org);
                      }
                 }

                 String path = null;

                 for(Iterator iter = data.iterator(); iter.hasNext(); )
                 {
                     Organization org = (Organization)iter.next();
                     path = org.getPath();

                     // Each matched path must start with the parent and a separator; for example
                     // parent A and rows A\B and A\B\C give length 1, so substring(2) leaves B and
                     // B\C. A path no longer than the parent throws
                     // StringIndexOutOfBoundsException.
                     path = path.substring(length+1);

                     org.setPath(path);

                     dbConnection.execute(getMoveLocQuery(org));
                 }

                 // The rows have already been updated one by one, so a failure partway through
                 // leaves the earlier moves in place.
                 result = 1;
              }
          }
          else
          {
              if(parent != null)
              {
                  int length = parent.length();
                  List data = new ArrayList();

                  String getMatchLocations = getMatchLocQuery(srcPath);

                  OrderedMap[] maps = dbConnection.select(getMatchLocations);

                  if(maps != null && maps.length > 0)
                  {
                       data = new ArrayList();

                       for(int i=0; i<maps.length; i++)
                       {
                           OrderedMap rs = maps[i];

                           Organization loc = new Organization();

                           loc.setID(Long.parseLong(rs.get("organization_id")));
                           loc.setPath(rs.get("path"));

                           data.add(loc);
                       }
                  }

                  for(Iterator iter = data.iterator(); iter.hasNext(); )
                  {
                      Organization org = (Organization)iter.next();
                      String path = org.getPath();

                      // The parent prefix is removed as above, then the path goes under the
                      // destination; for example parent A, destination X and row A\B\C give X\B\C.
                      path = path.substring(length+1);

                      path = destPath + "\\" + path;

                      org.setPath(path);

                      dbConnection.execute(getMoveLocQuery(org));
                  }

                  result = 1;
              }
              else
              {
                  List data = new ArrayList();

                  String getMatchLocations = getMatchLocQuery(srcPath);

                  OrderedMap[] maps = dbConnection.select(getMatchLocations);

                  if(maps != null && maps.length > 0)
                  {
                       data = new ArrayList();

                       for(int i=0; i<maps.length; i++)
                       {
                           OrderedMap rs = maps[i];

                           Organization loc = new Organization();

                           loc.setID(Long.parseLong(rs.get("organization_id")));
                           loc.setPath(rs.get("path"));

                           data.add(loc);
                       }
                  }

                  for(Iterator iter = data.iterator(); iter.hasNext(); )
                  {
                      Organization org = (Organization)iter.next();
                      String path = org.getPath();

                      // With no parent, the whole stored path goes under the destination; for
                      // example source B, destination X and row B\C give X\B\C.
                      path = destPath + "\\" + path;

                      org.setPath(path);

                      dbConnection.execute(getMoveLocQuery(org));
                  }

                  result = 1;
              }
          }
        }
        catch(SQLException e)
        {
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + e);
            throw new DBAccessException(e);
        }
        finally
        {
            if(dbConnection != null) {
                dbConnection.close();
            }
        }
        // Stays 0 only when destPath and parent are both null, in which case nothing was read or
        // written.
        return result;
   }
}
