/*
 * Reads and writes rows of the nlocation table through SQL text built by string concatenation.
 * Each method that touches the database borrows a DBConnection from DBConnectionPoolManager and
 * closes it in a finally block. Result rows come back as OrderedMap arrays keyed by column name
 * and are copied into NLocation objects. Deletion is soft: it sets nlocation_deletedate, and
 * registering, renaming or modifying can clear that date again. The private builders only return
 * SQL strings for the public methods to execute, and only modifyLocation turns off auto-commit to
 * commit or roll back its statements together.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.location.NLocation;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
  * DBManager has the responsibility to do persist object to database or
  * retrieving stored object from database.
 */
public abstract class NLocationDBManager implements DBManagerConstants {

  /**
     *Sets modified displayName
     */

  public int replaceDisplayName(NLocation nLoc) throws DBAccessException {
    // A SELECT first confirms that a row with this ID exists, so an unknown ID returns -3 and no
    // UPDATE runs. Otherwise one UPDATE writes the new display name and sets nlocation_deletedate
    // to NULL, so a rename also revives a soft-deleted row. The method returns 1 once execute
    // returns and does not look at how many rows changed.
    DBConnection dbConnection = null;
    String sql = null;

    try {
      try {
	      // Any failure while borrowing a connection is wrapped in DBAccessException. dbConnection
	      // then stays null, so the finally block skips close.
	      dbConnection = DBConnectionPoolManager.getInstance().getConnection();
      } catch(Exception e) {
          throw new DBAccessException(e);
      }
      sql = "select * from nlocation where nlocation_id="+nLoc.getID();
      OrderedMap[] maps = dbConnection.select(sql);
      if(maps != null && maps.length > 0) {
          sql = "update nlocation SET display_name = '"+
                    DataManager.escapeSpecials(nLoc.getDisplayName())+"',"+
                    "nlocation_deletedate"+" = "+" null"+
                     " where "+"nlocation_id"+"="+
                     nLoc.getID();

          Logger.MANAGER.fine("Sql = " + sql);
          // The logged value comes from isClosed(), so true here means the connection reports
          // itself closed.
          Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
          dbConnection.execute(sql);
          return 1;
      }
        return -3;
    }catch(SQLException exp)  {
      Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is"+exp);
      throw new DBAccessException(exp);
    } finally {
        if(dbConnection != null) {
          dbConnection.close();
        }
    }
  }

  /**
    * Stores the NLocation object to database store.
    * @return code
    * -3 if location id not exist
    * -2 if the stored location id could not be parsed.
    * -4 if location is already exist.
    * 1 if location successfully registered or undeleted
   * @throws DBAccessException
    */

    public int registerNLocation(NLocation nLoc) throws DBAccessException {
      // The ID check and the path search run as separate SELECTs before one INSERT or UPDATE is
      // executed. If a soft-deleted row has exactly this path, the method adopts that row's ID and
      // rewrites the row with getModifySql instead of inserting. That adoption changes the
      // caller's nLoc in place.
      DBConnection dbConnection = null;
      String sql = null;
      try {
          try {
              dbConnection = DBConnectionPoolManager.getInstance().getConnection();
          } catch(DBConnectionNotPooledException e){
              throw new DBAccessException(e);
          }catch(DBConnectionFailedException e){
              throw new DBAccessException(e);
          }

          // An ID of 0 skips this check. A nonzero ID is only validated here: the INSERT from
          // getRegisterNLocSql writes no nlocation_id, and a path match on a deleted row
          // overwrites the ID below.
          if(nLoc.getID() != 0){
              String checkSql = "select * from nlocation where nlocation_id="+nLoc.getID();
              OrderedMap[] nloc = dbConnection.select(checkSql);
              if(nloc == null || nloc.length == 0) {
                  return -3;
              }
          }
          sql = "select * from nlocation where path LIKE '"+DataManager.escapeSpecialsForLike(nLoc.getPath())+"'";

          OrderedMap[] maps = dbConnection.select(sql);

          if(maps != null && maps.length > 0) {
              boolean pathFound = false;
              for (int i=0; i<maps.length; i++) {
                OrderedMap rs = maps[i];
                String path = rs.get("path");
                // LIKE can return several rows, so exact String equality picks the row. The first
                // exact match ends the loop, through either break or return.
                if(path.equals(nLoc.getPath())) {
                  pathFound = true;
                  String deleteDate = rs.get("nlocation_deletedate");
                  // A delete date counts as set only when its trimmed length is more than one
                  // character. A null date, "", "  " or any one-character value all mean an active
                  // row, which gives -4.
                  if((deleteDate != null) && (deleteDate.trim().length()>1)) {
                      try{
                          // getModifySql targets the row by nLoc.getID(), so the stored ID must be
                          // copied in first. The new column values all come from nLoc, so the
                          // delete date becomes NULL only when nLoc's own delete date is blank.
                          nLoc.setID(Long.parseLong(rs.get("nlocation_id")));
                          sql = getModifySql(nLoc);
                      } catch(NumberFormatException e){
      	                 return -2;
                      }
                      // Leaving the loop keeps sql holding the UPDATE. pathFound is already true,
                      // so no INSERT replaces it.
                      break;
                  } else {
                      return -4;
                  }
                }
            }
              // LIKE may match rows whose path differs; register a new location then
              if(!pathFound) {
                  sql = getRegisterNLocSql(nLoc);
              }
          } else  {
              sql = getRegisterNLocSql(nLoc);
          }

          Logger.MANAGER.fine("Sql = " + sql);
          Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
          dbConnection.execute(sql);

          return 1;

      } catch(SQLException exp) {
          Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is"+exp);
          throw new DBAccessException(exp);
      } finally {
          if(dbConnection != null)
          dbConnection.close();
      }
    }


/**
* Creates a Sql string.
*/
public String getRegisterNLocSql(NLocation nLoc) {
  // The column list and the value list are built in two passes that must test the same conditions
  // in the same order, because values are matched to columns by position. Display name and path
  // are included only when they are non-null and not blank after trimming. nlocation_adddate is
  // always included, with DateUtils.getSystemDate() as its value. For a blank display name the
  // result has the form INSERT INTO nlocation ( path , nlocation_adddate) VALUES (  '<escaped
  // path>'  ,   '<system date>' ).
  int alreadySet = 0;
  StringBuffer sb = new StringBuffer();
  sb.append("INSERT INTO ");
  sb.append("nlocation");
  sb.append(" ( ");
  if((nLoc.getDisplayName() != null) && (!nLoc.getDisplayName().trim().equals(""))) {
    // alreadySet is always 0 here, so no comma comes before display_name. The if covers only the
    // comma append, not the column-name append on the next line.
    if(alreadySet == 1)
      sb.append(" , ");
      sb.append("display_name");
      alreadySet = 1;
  }
  if((nLoc.getPath() != null) && (!nLoc.getPath().trim().equals(""))) {
    if(alreadySet == 1)
    sb.append(" , ");
    sb.append("path");
    alreadySet = 1;
  }
    if(alreadySet == 1)
      sb.append(" , ");
    sb.append("nlocation_adddate");
    // Resetting the flag keeps the first value from being preceded by " , ".
    alreadySet = 0;
  sb.append(") VALUES (");

  if((nLoc.getDisplayName() != null) && (!nLoc.getDisplayName().trim().equals(""))) {
    if(alreadySet == 1)
    sb.append(" , ");
    sb.append("  '"+DataManager.escapeSpecials(nLoc.getDisplayName())+"' ");
    alreadySet = 1;
  }
  if((nLoc.getPath() != null) && (!nLoc.getPath().trim().equals(""))) {
    if(alreadySet == 1)
    sb.append(" , ");
    sb.append("  '"+DataManager.escapeSpecials(nLoc.getPath())+"' ");
    alreadySet = 1;
  }
    if(alreadySet == 1)
    sb.append(" , ");
    sb.append("  '"+DateUtils.getSystemDate()+"' ");
    alreadySet = 1;
  sb.append(")");
  return sb.toString();
}

 /**
  * Retrives the Logical Locations from the Database
  * @param nLocids  the array of logical location ids. Pass null for all the records otherwise
  * pass the specific id
  * @throws DBAccessException
  * @return List object consisting logical Locations.
  */
 public List getLocations(long[] nLocids) throws DBAccessException{
   // No delete-date condition is added, so soft-deleted rows are returned too. Given IDs become an
   // IN list such as nlocation_id IN (3 , 7). The SQL is built and logged before a connection is
   // borrowed. When no rows match, the method returns null, not an empty list.
   Logger.MANAGER.finer("Getting user details for NLocation");
   DBConnection dbConnection = null;
   StringBuffer sb = new StringBuffer();
   sb.append("SELECT * FROM ");
   sb.append("nlocation");

   if(nLocids != null) {
     sb.append(" WHERE ");
     sb.append("nlocation_id");
     sb.append(" IN (");
     for(int i=0;i<nLocids.length;i++) {
       if(i!=0)
         sb.append(" , ");
       sb.append(nLocids[i]);
     }
     sb.append(") ");
   }
   String sqlstr = sb.toString();
   Logger.MANAGER.fine(sqlstr);

   try {
      try {
          dbConnection = DBConnectionPoolManager.getInstance().getConnection();
      } catch(DBConnectionNotPooledException e) {
          Logger.MANAGER.info("DBConnectionNotPooled Exception while While NLocation selection : " +e);
          throw new DBAccessException(e);
      } catch(DBConnectionFailedException e){
        Logger.MANAGER.info("DBConnectionFailed Exception while NLocation selection : " +e);
        throw new DBAccessException(e);
      }
      OrderedMap[] maps = dbConnection.select(sqlstr);
      if (maps==null || maps.length<1) {
          return null;
      }

        List list = new ArrayList();
        for(int i=0; i<maps.length; i++) {
          OrderedMap rs = maps[i];
          NLocation  nLoc = new NLocation();
          // A non-numeric nlocation_id throws NumberFormatException. It is not caught here and
          // reaches the caller unwrapped, not as DBAccessException.
          nLoc.setID(Long.parseLong(rs.get("nlocation_id")));
          nLoc.setPath(rs.get("path"));
          nLoc.setAddDate(rs.get("nlocation_adddate"));
          nLoc.setDeleteDate(rs.get("nlocation_deletedate"));
          nLoc.setDisplayName(rs.get("display_name"));

          // The row with ID 1 goes to the front and the other rows keep query order. Rows returned
          // with IDs 3, 1, 2 give the list 1, 3, 2.
          if(nLoc.getID() == 1) {
         	 	list.add(0,nLoc);
		      }else{
            list.add(nLoc);
          }
        }
        return list;
  } catch(SQLException exp) {
          Logger.MANAGER.log(Level.FINE,"User Dertails could not be extarcted",exp);
          Logger.MANAGER.warning("User Dertails could not be extarcted");
          throw new DBAccessException(exp);
  } finally {
      if(dbConnection != null) {
        dbConnection.close();
      }
  }
}

 /**
  * Marks the given NLocations as deleted by setting their delete date.
  * @throws DBAccessException
  * @return delCode, -3 if none of the locations is active
  */
 public int deleteLocation(List nLocs) throws DBAccessException{
   // A SELECT first asks whether any listed ID still has a null delete date; if none does, the
   // method returns -3 and updates nothing. Otherwise one UPDATE stamps DateUtils.getSystemDate()
   // on the listed IDs. That UPDATE reuses idBuffer without the is-null test, so already-deleted
   // rows in the list also get the new date.
   DBConnection dbConnection = null;
   try {
      try {
        dbConnection = DBConnectionPoolManager.getInstance().getConnection();
      } catch(DBConnectionNotPooledException e){
        throw new DBAccessException(e);
      } catch(DBConnectionFailedException e){
        throw new DBAccessException(e);
      }
      OrderedMap[] maps = null;
      StringBuffer idBuffer = null;
      StringBuffer sb = new StringBuffer();
      sb.append(" select * from ");
      sb.append("nlocation");
      sb.append(" where ");
      // A single location gives an unquoted condition such as nlocation_id = 5. Several give
      // quoted conditions joined by OR, such as nlocation_id = '5'  OR nlocation_id = '6'.
      if(nLocs.size() == 1 ){
        NLocation  nLoc = (NLocation)nLocs.get(0);
          idBuffer = new StringBuffer();
          idBuffer = new StringBuffer(("nlocation_id" +" = "+ nLoc.getID()));
      } else {
        Iterator iter = nLocs.iterator();
        while(iter.hasNext()) {
          NLocation  nLoc = (NLocation)iter.next();
          if(idBuffer == null)
            idBuffer = new StringBuffer();
          else
            idBuffer.append(" OR ");
          idBuffer.append("nlocation_id");
          idBuffer.append(" = '");
          idBuffer.append(nLoc.getID());
          idBuffer.append("' ");
        }
      }
      // The parentheses make the following AND apply to the whole OR list. Without them, AND would
      // bind only to the last ID condition.
      sb.append("(" + idBuffer + ")");

      sb.append(" AND ");

      sb.append("nlocation_deletedate");
      sb.append(" is null");
      maps = dbConnection.select(sb.toString());
      // sb is replaced so it can hold the UPDATE. idBuffer is kept, because the UPDATE uses the
      // same ID condition.
      sb = new StringBuffer();
      if(maps != null && maps.length > 0) {
        sb.append("update nlocation set nlocation_deletedate = '"+DateUtils.getSystemDate()+"' WHERE ");
        sb.append(idBuffer);
      } else {
          return -3;
      }
      Logger.MANAGER.fine(" deleteUser sql = " +sb.toString());
      dbConnection.execute(sb.toString());
    } catch(SQLException exp) {
          Logger.EXCEPTION.warning("The Exception is"+exp);
          throw new DBAccessException(exp);
    } finally {
      if(dbConnection != null) {
        dbConnection.close();
      }
    }
    return 1;
  }


   /**
     * Retrives the Existing NLocations from the Database
     * with the same path Name
     * @param nLocs  list of nlocation objects
     * @throws DBAccessException
     * @return mathcing the location List.
     */
    public List existingLocationfFor(List nLocs)throws DBAccessException {


      // One SELECT ORs together a path LIKE test for each location, with each path passed through
      // escapeSpecialsForLike. Every matching row is returned, soft-deleted ones included. The
      // result is null when nothing matches; otherwise it holds one new NLocation per row, with
      // all five columns copied.
      DBConnection dbConnection = null;
      try{
        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        }catch(DBConnectionNotPooledException e) {
             throw new DBAccessException(e);
        }catch(DBConnectionFailedException e){
             throw new DBAccessException(e);
        }

        StringBuffer conditionBuffer = null;
        StringBuffer sb = new StringBuffer("select * from ");
        sb.append("nlocation");
        sb.append(" where ");
        if(nLocs.size() == 1) {
          NLocation  nLoc = (NLocation)nLocs.get(0);
          conditionBuffer = new StringBuffer();
	        	conditionBuffer.append("path");
          conditionBuffer.append(" LIKE '");
          conditionBuffer.append(DataManager.escapeSpecialsForLike(nLoc.getPath()));
          conditionBuffer.append("'");
        } else {
          Iterator iter = nLocs.iterator();
          for(;iter.hasNext();) {
            NLocation  nLoc = (NLocation)iter.next();
            if(conditionBuffer == null) {
              conditionBuffer = new StringBuffer();
            }
            else {
              conditionBuffer.append(" OR ");
            }
            conditionBuffer.append("path");
            conditionBuffer.append(" LIKE '");
            conditionBuffer.append(DataManager.escapeSpecialsForLike(nLoc.getPath()));
            conditionBuffer.append("' ");
          }
        }
        sb.append(conditionBuffer);

        List data=null;
        OrderedMap[] maps = dbConnection.select(sb.toString());
        if(maps != null && maps.length > 0 ) {
          data = new ArrayList();
          for(int i=0; i<maps.length;i++){
            OrderedMap rs = maps[i];
            NLocation loc = new NLocation();
          	loc.setID(Long.parseLong(rs.get("nlocation_id")));
          	loc.setPath(rs.get("path"));
          	loc.setAddDate(rs.get("nlocation_adddate"));
          	loc.setDeleteDate(rs.get("nlocation_deletedate"));
          	loc.setDisplayName(rs.get("display_name"));
            data.add(loc);
          }
        }
        return data;
      } catch(SQLException exp) {
          Logger.MANAGER.fine("SQLException occured "+exp.getMessage());
          throw new DBAccessException(exp);
      } finally {
          if(dbConnection != null) {
            dbConnection.close();
          }
      }
    }

    /**
      * Returns the sql string for checkPath
      */
     private String getCheckpathQuery(NGOLocation loc) {
     	// modifyLocation uses this query to find rows whose path matches the location's path as a
     	// LIKE pattern. It reads only the ID and the delete date of those rows.
     	StringBuffer sb= new StringBuffer();
      sb.append("select ");
      sb.append("nlocation_id");
      sb.append(", ");
      sb.append("nlocation_deletedate");
     	sb.append(" FROM ");
     	sb.append("nlocation");
     	sb.append(" where ");
     	sb.append("path");
     	sb.append(" LIKE '");
     	sb.append(DataManager.escapeSpecialsForLike(loc.getPath()));
      sb.append("'");
     	return sb.toString();
     }

    /**
     * Returns the sql string for update
     */
    private String getUpdateQuery(long id) {
      // Sets nlocation_deletedate to NULL for one ID, which revives a soft-deleted row. The ID is
      // written inside quotes.
      StringBuffer sb = new StringBuffer();
    	sb.append("update ");
    	sb.append("nlocation");
    	sb.append(" SET ");
    	sb.append("nlocation_deletedate");
    	sb.append(" = NULL ");
    	sb.append(" where ");
    	sb.append("nlocation_id");
    	sb.append(" = '");
    	sb.append(id);
    	sb.append("'");
    	return sb.toString();
     }
    /**
     * Returns the sql string for insert
     */
    private String insertSQLForMod(NGOLocation loc)
    {
      // Unlike getRegisterNLocSql, this always writes all three columns and takes the add date
      // from the location, not from the system date.
      StringBuffer sb = new StringBuffer();
    	sb.append("INSERT INTO ");
    	sb.append("nlocation");
    	sb.append(" (");
    	sb.append("display_name");
    	sb.append(", ");
    	sb.append("path");
    	sb.append(", ");
    	sb.append("nlocation_adddate");
    	sb.append(" ) VALUES ( ");
    	sb.append("'"+DataManager.escapeSpecials(loc.getDisplayName())+"'");
    	sb.append(", ");
    	sb.append("'"+DataManager.escapeSpecials(loc.getPath())+"'");
    	sb.append(", ");
    	sb.append("'"+DataManager.escapeSpecials(loc.getAddDate())+"'");
    	sb.append(" )");
    	return sb.toString();
     }

    /**
     * Returns the sql string for updating the path
     */
    private String getUpdatePathSQL(NGOLocation loc)
    {
      // Rewrites only the path of the row whose ID is loc.getID(). modifyLocation runs this when
      // no row matches the location's path.
      StringBuffer sb = new StringBuffer();

    	sb.append("UPDATE ");
    	sb.append("nlocation");
      sb.append(" SET ");
      sb.append("path");
      sb.append(" = '");
    	sb.append(DataManager.escapeSpecials(loc.getPath()));
      sb.append("'");
    	sb.append(" WHERE ");
      sb.append("nlocation_id");
      sb.append(" = '");
    	sb.append(loc.getID());
    	sb.append("'");
    	return sb.toString();
     }

    /**
     * Returns the sql string for getting max value of ID
     */
    private String getLastIDSQL() {
    	StringBuffer sb= new StringBuffer();
    	sb.append("select max(");
    	sb.append("nlocation_id");
    	sb.append(") from ");
    	sb.append("nlocation");
    	return sb.toString();
    }

    /**
     * Returns the sql string for updating the Terminal table
     */
    private String getUpdateTerminal(int oldID, int newID) {
    	// Points every Terminal row that refers to oldID at newID, with both IDs quoted. The Port,
    	// Service and CurrentTCHD builders below differ only in the table name, and Service spells
    	// the column NLocation_ID.
    	StringBuffer sb = new StringBuffer();
    	sb.append("update ");
    	sb.append("Terminal");
    	sb.append(" SET ");
    	sb.append("nlocation_id");
    	sb.append(" = '");
    	sb.append(newID);
    	sb.append("' where ");
    	sb.append("nlocation_id");
    	sb.append(" = '");
    	sb.append(oldID);
    	sb.append("'");
    	return sb.toString();
      }

    /**
     * Returns the sql string for updating the Port table
     */
    private String getUpdatePort(int oldID, int newID) {
    	StringBuffer sb = new StringBuffer();
    	sb.append("update ");
    	sb.append("Port");
    	sb.append(" SET ");
    	sb.append("nlocation_id");
    	sb.append(" = '");
    	sb.append(newID);
    	sb.append("' where ");
    	sb.append("nlocation_id");
    	sb.append(" = '");
    	sb.append(oldID);
    	sb.append("'");

    	return sb.toString();
      }

    /**
     * Returns the sql string for updating the Service table
     */
    private String getUpdateService(int oldID, int newID) {
    	StringBuffer sb = new StringBuffer();
    	sb.append("update ");
    	sb.append("Service");
    	sb.append(" SET ");
    	sb.append("NLocation_ID");
    	sb.append(" = '");
    	sb.append(newID);
    	sb.append("' where ");
    	sb.append("NLocation_ID");
    	sb.append(" = '");
    	sb.append(oldID);
    	sb.append("'");

    	return sb.toString();
      }

    /**
     * Returns the sql string for updating the CurrentTCHD table
     */
    private String getUpdateCurrentTCHD(int oldID, int newID) {
    	StringBuffer sb = new StringBuffer();
    	sb.append("update ");
    	sb.append("CurrentTCHD");
    	sb.append(" SET ");
    	sb.append("nlocation_id");
    	sb.append(" = '");
    	sb.append(newID);
    	sb.append("' where ");
    	sb.append("nlocation_id");
    	sb.append(" = '");
    	sb.append(oldID);
    	sb.append("'");
    	return sb.toString();
      }

     /**
      * Updates the DB with new data
      * @throws DBAccessException
      * @return modCode
      */
     public  int modifyLocation(List nLocs) throws DBAccessException {

       // Auto-commit is turned off first, so the statements for the whole list are committed
       // together at the end, or rolled back on -3 or on an SQLException. For each location, rows
       // that match its path are only revived. If no row matches, its path is written to its ID,
       // provided at least one ID in the whole list is still active. The finally block restores
       // auto-commit before closing the connection.
       DBConnection dbConnection = null;
       try {
          try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
          } catch(DBConnectionNotPooledException e){
            throw new DBAccessException(e);
          } catch(DBConnectionFailedException e){
            throw new DBAccessException(e);
          }

        try{
            // If auto-commit cannot be turned off, the method tries to set it back to true, closes
            // the connection and throws, so no statement runs.
            dbConnection.setAutoCommit(false);
            Logger.MANAGER.info("Set autoCommit mode to false.");
        }catch(SQLException e1){
            try{
                dbConnection.setAutoCommit(true);
                Logger.MANAGER.info("Set autoCommit mode to true.");
            }catch(SQLException e2){
                Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is"+e2);
            }
            Logger.MANAGER.info("The Sql Exception");
            Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is"+e1);
            if(dbConnection != null) {
                dbConnection.close();
            }
            throw new DBAccessException(e1);
        }

          Iterator iter = nLocs.iterator();
          while(iter.hasNext()) {
            // Each element is cast to NGOLocation here and to NLocation in the else branch, so
            // every element must pass both casts.
            NGOLocation loc = (NGOLocation)iter.next();
            String selectSql = getCheckpathQuery(loc);
             OrderedMap[] maps = dbConnection.select(selectSql);
            long ID = -1;
            String delDate = null;
            if(maps != null && maps.length > 0) {
              for(int i=0; i<maps.length;i++){
              OrderedMap rs = maps[i];
              ID = Long.parseLong(rs.get("nlocation_id"));
              delDate = rs.get("nlocation_deletedate");
              // This test differs from the one in registerNLocation. It does not trim, and the
              // text "null" in any letter case counts as not deleted. So "NULL" is left alone,
              // while a single space is treated as a delete date and cleared.
              if(delDate!=null && !delDate.equals("") && !delDate.equalsIgnoreCase("null")) {
                dbConnection.execute(getUpdateQuery(ID));
              }
              }
            } else {
              OrderedMap[] maps1 = null;
              StringBuffer idBuffer = null;
              StringBuffer sb = new StringBuffer();
              sb.append(" select * from ");
              sb.append("nlocation");
              sb.append(" where ");
              // The active check covers the whole nLocs list, not only the current loc, and uses
              // the same ID condition as deleteLocation. The size test is on nLocs, so a
              // one-element list gives an unquoted condition.
              if(nLocs.size() == 1 ){
                NLocation  nLoc = (NLocation)nLocs.get(0);
                idBuffer = new StringBuffer();
                idBuffer = new StringBuffer(("nlocation_id" +" = "+ nLoc.getID()));
              } else {
                Iterator iter1 = nLocs.iterator();
                while(iter1.hasNext()) {
                  NLocation  nLoc = (NLocation)iter1.next();
                  if(idBuffer == null)
                    idBuffer = new StringBuffer();
                  else
                    idBuffer.append(" OR ");
                  idBuffer.append("nlocation_id");
                  idBuffer.append(" = '");
                  idBuffer.append(nLoc.getID());
                  idBuffer.append("' ");
                }
              }
              sb.append("(" + idBuffer + ")");

              sb.append(" AND ");

              sb.append("nlocation_deletedate");
              sb.append(" is null");
              maps1 = dbConnection.select(sb.toString());
              sb = new StringBuffer();
              if(maps1 != null && maps1.length > 0) {
                dbConnection.execute(getUpdatePathSQL(loc));
              } else {
                  // The rollback also undoes the revives and path updates already run for earlier
                  // elements in this call. The finally block then restores auto-commit and closes
                  // the connection.
                  dbConnection.rollback();
                  return -3;
              }
            }
          }

          Logger.MANAGER.info("All Location was updated. so calls commit.");

          dbConnection.commit();

          return 1;
      } catch(SQLException exp) {
          // Rollback and the auto-commit reset share one try. If the rollback fails, the reset is
          // left to the finally block, and the original SQLException is still wrapped and thrown.
          try{
              dbConnection.rollback();
              dbConnection.setAutoCommit(true);
          }catch(SQLException e3){
                Logger.EXCEPTION.log(Level.WARNING,"failed rollback."+e3);
          }
          Logger.MANAGER.fine("SQLException occured "+exp.getMessage());
          throw new DBAccessException(exp);

      } finally {
         if(dbConnection != null){
            try{
            dbConnection.setAutoCommit(true);
            Logger.MANAGER.info("Set autoCommit mode to true.");
            }catch(SQLException e){
                Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is"+e);
                // An exception thrown from this finally block replaces any value being returned,
                // or exception being thrown, from the try and catch blocks.
                throw new DBAccessException(e);
            }
          dbConnection.close();
        }
      }
   }

   /**
      * Returns the sql string for modify
      */
      private String getModifySql(NLocation  nLoc){

      	// All four data columns of the row with nLoc's ID are written, so blank fields overwrite
      	// stored values. For ID 7 with only a display name set, the SQL has the form UPDATE
      	// nlocation set display_name= '<escaped name>', path = NULL , nlocation_deletedate = NULL
      	// , nlocation_adddate = '<system date>' where nlocation_id = 7.
      	StringBuffer sb = new StringBuffer();
      	sb.append("UPDATE ");
      	sb.append("nlocation");
      	sb.append(" set ");

	       if (nLoc.getDisplayName() != null && nLoc.getDisplayName().trim().length() != 0) {
      		     sb.append("display_name" + "= '" + DataManager.escapeSpecials(nLoc.getDisplayName()) + "', ");
	        } else {
		          sb.append("display_name" + "" + " = NULL , ");
	        }

          if (nLoc.getPath() != null && nLoc.getPath().trim().length() != 0) {
             sb.append("path" + "= '" + DataManager.escapeSpecials(nLoc.getPath()) + "', ");
          } else {
              sb.append("path" + "" + " = NULL , ");
          }

          if(nLoc.getDeleteDate() != null && nLoc.getDeleteDate().trim().length() != 0){
             sb.append("nlocation_deletedate" + "= '" + DataManager.escapeSpecials(nLoc.getDeleteDate()) + "', ");
          } else{
               sb.append("nlocation_deletedate" + "" + " = NULL , ");
          }

          // The add date is the only assignment written without a trailing comma, so it must stay
          // last.
          if(nLoc.getAddDate() != null && nLoc.getAddDate().trim().length() != 0) {
             sb.append("nlocation_adddate" + "= '" + DataManager.escapeSpecials(nLoc.getAddDate()) + "'");
          }else {
             sb.append("nlocation_adddate" + " = '"+ DateUtils.getSystemDate() + "'");
          }

        	sb.append(" where " + "nlocation_id" + " = " + nLoc.getID());
        	return sb.toString();
     }


    /*Gets the related locations*/
    public Map<Long,String[]> getRelatedLocations(List nLocs) throws DBAccessException {
      // The connection is borrowed before the try block whose finally closes it. The ID condition
      // is built as in deleteLocation and applied to view_nlocation_relation. When no rows match,
      // the method returns null. Otherwise the rows go to GLocationDBManager.createRelationMap,
      // with nlocation_id as the key column.
      DBConnection dbConnection = null;
      try{
          dbConnection = DBConnectionPoolManager.getInstance().getConnection();
      }catch(DBConnectionNotPooledException e){
          throw new DBAccessException(e);
      }catch(DBConnectionFailedException e){
          throw new DBAccessException(e);
      }

      StringBuffer idBuffer = null;
      StringBuffer sb = new StringBuffer();
      sb.append("SELECT ");
      sb.append("* FROM ");
      sb.append("view_nlocation_relation");
      sb.append(" WHERE ");

      if(nLocs.size() == 1 ){
        NLocation  nLoc = (NLocation)nLocs.get(0);
            idBuffer = new StringBuffer();
            idBuffer = new StringBuffer(("nlocation_id" +" = "+ nLoc.getID()));
      }else{
        Iterator iter = nLocs.iterator();
        while(iter.hasNext()){
          NLocation  nLoc = (NLocation)iter.next();
          if(idBuffer == null)
            idBuffer = new StringBuffer();
          else
            idBuffer.append(" OR ");
          idBuffer.append("nlocation_id");
          idBuffer.append(" = '");
          idBuffer.append(nLoc.getID());
          idBuffer.append("' ");
        }
      }
      sb.append(idBuffer);
      String sql = sb.toString();

      try {
        OrderedMap[] maps = null;
        maps = dbConnection.select(sql);
        if(maps==null || maps.length<1){
          return null;
        }

        return GLocationDBManager.createRelationMap("nlocation_id", maps);
      }catch(SQLException exp) {
        Logger.MANAGER.warning("Failed to select nlocation relation view, ERROR="+exp.getMessage()+" SQL="+sql);
        Logger.EXCEPTION.log(Level.WARNING, "While selecting nlocation view.", exp);
        throw new DBAccessException(exp);
      }finally{
        if(dbConnection != null)
          dbConnection.close();
      }
    }

    /**
     * Checks whether a location with the given ID exists
     */
    public int checkLocation(NLocation nLoc)
    throws DBAccessException {
    	// Returns 1 when any row has this ID and -3 otherwise. The delete date is not checked, so
    	// a soft-deleted row counts as existing.
    	DBConnection dbConnection = null;
    	String sql = null;

      try {
      		try{
          			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
      		} catch(Exception e){
          			throw new DBAccessException(e);
      		}
              sql = "select * from nlocation where nlocation_id="+nLoc.getID();
              OrderedMap[] maps = dbConnection.select(sql);
              if(maps != null && maps.length > 0 ) {
                 return 1;
              }
              return -3;
          }
          catch(SQLException exp) {
                Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is"+exp);
          		throw new DBAccessException(exp);
          }
          finally {
          		if(dbConnection != null) {
          			dbConnection.close();
       		   	} else {
          			dbConnection = null;
          		}
          }
    }

    /**
     * Returns the largest location ID, or -1 if it cannot be determined
     */
    public long getMaxLocId() throws DBAccessException{
  	    // Returns -1 when the result does not hold exactly one row, or when its first column does
  	    // not parse as a long. The MAX expression has no alias, so its value is read by position
  	    // with get(0).
  	    DBConnection dbConnection = null;
  	    try {
          try{
          	dbConnection = DBConnectionPoolManager.getInstance().getConnection();
          } catch(Exception e){
          	throw new DBAccessException(e);
          }
          String sql = "select MAX(nlocation_id)"+ "from nlocation";
          OrderedMap[] maps = dbConnection.select(sql);
          long locId = -1;

          if(maps.length != 1) {
            return locId;
          }
        	OrderedMap rs = maps[0];
        	try{
            	locId = Long.parseLong(rs.get(0));
            }catch(NumberFormatException e){
            	return locId;
            }
            return locId;
    	    } catch(SQLException exp){
              Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is"+exp);
    	      throw new DBAccessException(exp);
    	    } finally {
              if (dbConnection != null) {
    	  				dbConnection.close();
    	      	}
          }
  	}

    /**
     * Rewrites the path of srcLoc's row and of every row below it, as found by getMatchLocQuery.
     * Which of three cases runs depends on whether destLoc's path and parent are null. If both are
     * null, nothing runs and 0 is returned; otherwise the result is 1, even when no row matched.
     * Each UPDATE runs on its own, with no commit or rollback here.
     */
    public int moveNLocation(NGOLocation srcLoc, NGOLocation destLoc, String parent) throws DBAccessException{
      DBConnection dbConnection = null;
      int result=0;
      try {
        try {
              dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        } catch(DBConnectionNotPooledException e) {
              throw new DBAccessException(e);
        }catch(DBConnectionFailedException e){
              throw new DBAccessException(e);
        }
        String srcPath = srcLoc.getPath();
        String destPath = destLoc.getPath();

        if(destPath == null){
          if(parent != null) {
            int length = parent.length();
            List data=new ArrayList();
            String getMatchLocations = getMatchLocQuery(srcPath);
            OrderedMap[] maps = dbConnection.select(getMatchLocations);
            if(maps != null && maps.length > 0){
              data = new ArrayList();
              for(int i=0; i<maps.length;i++){
                OrderedMap rs = maps[i];
                NLocation loc = new NLocation();
                loc.setID(Long.parseLong(rs.get("nlocation_id")));
                loc.setPath(rs.get("path"));
                data.add(loc);
              }
            }
            Iterator<NLocation> iter = data.iterator();
            while(iter.hasNext()) {
              NLocation nloc = iter.next();
              String path = nloc.getPath();
              // Removes parent.length()+1 leading characters without comparing them to parent, so
              // parent plus one separator must prefix every matched path. With parent A, A\B\C
              // becomes B\C.
              path = path.substring(length+1);
              nloc.setPath(path);
              dbConnection.execute(getMoveLocQuery(nloc));
            }
            result = 1;
          }
        }else{
            if(parent != null) {
              int length = parent.length();
              List data=new ArrayList();
              String getMatchLocations = getMatchLocQuery(srcPath);
              OrderedMap[] maps = dbConnection.select(getMatchLocations);
              if(maps != null && maps.length > 0){
                data = new ArrayList();
                for(int i=0; i<maps.length;i++){
                  OrderedMap rs = maps[i];
                  NLocation loc = new NLocation();
                  loc.setID(Long.parseLong(rs.get("nlocation_id")));
                  loc.setPath(rs.get("path"));
                  data.add(loc);
                }
              }
              Iterator<NLocation> iter = data.iterator();
              while(iter.hasNext()){
                NLocation nloc = iter.next();
                String path = nloc.getPath();
                path = path.substring(length+1);
                // The parent prefix is stripped as in the branch above, then destPath and one
                // backslash are prefixed. With parent A and destPath X, A\B\C becomes X\B\C.
                path = destPath +"\\"+path;
                nloc.setPath(path);
                dbConnection.execute(getMoveLocQuery(nloc));
              }
              result = 1;
          }else{
              List data=new ArrayList();
              String getMatchLocations = getMatchLocQuery(srcPath);
              OrderedMap[] maps = dbConnection.select(getMatchLocations);
              if(maps != null && maps.length > 0){
                data = new ArrayList();
                for(int i=0; i<maps.length;i++){
                  OrderedMap rs = maps[i];
                  NLocation loc = new NLocation();
                  loc.setID(Long.parseLong(rs.get("nlocation_id")));
                  loc.setPath(rs.get("path"));
                  data.add(loc);
                }
              }
              Iterator<NLocation> iter = data.iterator();
              while(iter.hasNext()) {
                NLocation gloc = iter.next();
                String path = gloc.getPath();
                // With no parent, the whole stored path is kept and placed under destPath. With
                // destPath X, B\C becomes X\B\C.
                path = destPath +"\\"+path;
                gloc.setPath(path);
                dbConnection.execute(getMoveLocQuery(gloc));
              }
              result = 1;
          }
      }
    }catch(SQLException e){
         Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is"+e);
         throw new DBAccessException(e);
    } finally {
      if(dbConnection != null)
        dbConnection.close();
      }
      return result;
    }

    /**
     * Sets the path of one row, matched by its unquoted numeric ID.
     */
    private String getMoveLocQuery(NLocation nloc){

      StringBuffer sb = new StringBuffer();
      sb.append("UPDATE ");
      sb.append("nlocation");
      sb.append(" SET ");
      sb.append("path");
      sb.append(" ='");
      sb.append(DataManager.escapeSpecials(nloc.getPath()));
      sb.append("' ");
      sb.append(" WHERE ");
      sb.append("nlocation_id");
      sb.append(" = ");
      sb.append(nloc.getID());

      return sb.toString();
    }

    /**
     * the query returns the list of locations match in given string
     * @param srcPath is the pathName
     * @return the string
     */
    private String getMatchLocQuery(String srcPath) {
      // Matches the source path itself by equality, and the rows below it by a LIKE pattern built
      // from its backslash-separated segments. For A\B the pattern is escaped A, an escaped
      // backslash, escaped B, an escaped backslash, then %.
      StringBuffer sb= new StringBuffer();
      sb.append("SELECT * FROM ");
      sb.append("nlocation");
      sb.append(" WHERE ");
      sb.append("path");
      sb.append(" = '");
      sb.append(DataManager.escapeSpecials(srcPath));
      sb.append("' OR ");
      sb.append("path");
      sb.append(" LIKE '");
      // The Java literal "\\\\" is the regex for one backslash, so the split happens on single
      // backslashes. Trailing empty segments are dropped, so A\B\ gives the same tokens as A\B.
      String[] tokens = srcPath.split("\\\\");
      // split returns no tokens only when srcPath consists solely of backslashes. In that case the
      // whole path is passed through escapeSpecials instead.
      if(tokens.length > 0){
        for(int i=0; i<tokens.length;i++) {
          sb.append(DataManager.escapeSpecialsForLike(tokens[i]));
          if(i<tokens.length-1)
            sb.append(DataManager.escapeSpecialsForLike("\\"));
        }
      }else{
        sb.append(DataManager.escapeSpecials(srcPath));
      }
      // the paths under it, after its separator
      sb.append(DataManager.escapeSpecialsForLike("\\") + "%' ");

      return sb.toString();
    }
  }
