/*
 * Reads and writes terminal connection records in the CurrentTCHD table and moves them into the
 * TerminalConnectionHistoryDB table. Every SQL statement is built as text, with values passed
 * through escapeValue or DataManager.escapeSpecials, and most statements are limited to rows whose
 * ManagerID equals KOBANManager.ID. Each public method takes its own pooled DBConnection and
 * closes it in a finally block. The two release paths turn off auto-commit so that deleting from
 * the current table and inserting into the history table commit or roll back together. Selected
 * rows arrive as OrderedMap objects and are turned into TerminalConnectionHistoryData by
 * createTCHD or into CurrentTCHD by createCurrentTCHD; pool and SQL failures are rethrown as
 * DBAccessException.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.platform.station.ServerBase;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.cpam.CurrentTCHD;
import com.selvinia.mobius.tchd.TerminalConnectionHistoryData;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

/**
 * The DBManager of the Current Terminal Connection History Data Object(CurrentTCHD)
 *  
 */
public class CurrentTCHDDBManager implements DBManagerConstants {
    /**
     * Shared instance handed out by getInstance. The constructor is public, so other instances can
     * also exist, and each one has its own formatter.
     */
    private static CurrentTCHDDBManager manager = new CurrentTCHDDBManager();

    /**
     * Package-private, so only classes in this package can reach the shared instance this way.
     */
    static CurrentTCHDDBManager getInstance() {
        return manager;
    }
   
    /**
     * SimpleDateFormat keeps internal state and is not thread-safe, so this field is used only
     * through formatNow, which synchronizes on it. The pattern yields a 19-character timestamp
     * with seconds and no fraction.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Holds no state apart from the formatter field initialised above.
     */
    public CurrentTCHDDBManager() {
    }
    
    /**
     * Select a record in current TCHD DB and then create TCHD object.
     * @param cTchd
     * @return Target TCHD
     * @throws DBAccessException
     */
    public TerminalConnectionHistoryData selectCTCHD(CurrentTCHD cTchd) throws DBAccessException {
        // Wraps the single record in a one-element array and reuses the batch lookup. That lookup
        // returns null when nothing matched and otherwise returns an array of at most one element
        // here, so index 0 is the only possible result.
        TerminalConnectionHistoryData[] data = selectCTCHD(new CurrentTCHD[] {cTchd});
        if (data == null) return null;
        return data[0];
    }
    
    /**
     * Select records in current TCHD DB and then create TCHD objects.
     * @param cTchds
     * @return Target TCHDs
     * @throws DBAccessException
     */
    public TerminalConnectionHistoryData[] selectCTCHD(CurrentTCHD[] cTchds)
            throws DBAccessException {
        // Create SQL Statement.
        StringBuffer sb = new StringBuffer();
        // The template stops at "MACAddress=" so the loop below can append one quoted MAC per
        // input. ManagerID is appended unquoted, as a numeric literal.
        sb.append("SELECT * FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID");
        sb.append("=");
        sb.append(KOBANManager.ID);
        sb.append(" AND ");
        sb.append("MACAddress");
        sb.append("=");
             
        // Buffer TCHD after this.
        List<TerminalConnectionHistoryData> tchdList = new ArrayList<TerminalConnectionHistoryData>();
        
        // The template is built once and reused for every input record.
        String sqlTemplate = sb.toString();
        // Acquire DBConnection.
        DBConnection dbConnection;
        try {
            // One connection serves every per-MAC query below. Both pool exceptions are wrapped
            // without logging, and no connection is held yet, so there is nothing to close.
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        // Holds the statement currently being run, so the catch block can log and report the exact
        // query that failed.
        String query = null;
        try {
            // Runs one SELECT per input record. A null cTchds array throws NullPointerException
            // before any query is run, and the finally block still closes the connection.
            for (int i = 0; i < cTchds.length; i++) {
                // The MAC is used exactly as the caller supplied it, without changing its case.
                query = sqlTemplate + "'" + escapeValue(cTchds[i].getMacAddr()) + "'";
                
                OrderedMap[] maps = dbConnection.select(query);
                // Only a lookup that returns exactly one row is kept; zero or several matching
                // rows are skipped silently. The output can therefore be shorter than the input,
                // and its positions need not line up with it: for inputs A, B, C where only A and
                // C match, the result is [A, C].
                if(maps.length == 1){
                    TerminalConnectionHistoryData tchdData = createTCHD(maps[0]);
                    // The update time from the in-memory CurrentTCHD replaces the UpdateTime value
                    // read from the row.
                    tchdData.setUpdatedTime(cTchds[i].getUpdateTime());
                    tchdList.add(tchdData);
                }
            }
        } catch (SQLException e) {
            // The SQLException ends the whole batch; records found before the failure are
            // discarded along with it.
            Logger.MANAGER.warning("Failure selecting tchd. SQL=" + query);
            Logger.EXCEPTION.log(Level.WARNING, "While selecting Tchd.", e);
            throw new DBAccessException("Failure selecting tchd.", e, query);
        } finally 
        {
            if(dbConnection != null) {
                // Runs on success and on failure, so the pooled connection is closed on every path
                // after it was acquired.
                dbConnection.close();
            }
        }
        
        // An empty result is reported as null rather than as an empty array; release relies on
        // this null to throw NoExistTargetException.
        if (tchdList.size() < 1) {
        	return null;
        }
        
        return tchdList.toArray(new TerminalConnectionHistoryData[tchdList.size()]);
    }
    
    /**
     * Select all records in current TCHD DB and then create TCHD objects.
     * @return all TCHDs
     * @throws DBAccessException
     */
    public TerminalConnectionHistoryData[] selectAllCTCHD()
    throws DBAccessException {
        // Create SQL Statement.
        StringBuffer sb = new StringBuffer();
        // Same table and manager filter as the batch lookup, but with no MAC condition, so every
        // row of this manager is returned.
        sb.append("SELECT * FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID");
        sb.append("=");
        sb.append(KOBANManager.ID);
        
        // Buffer TCHD after this.
        List<TerminalConnectionHistoryData> tchdList = new ArrayList<TerminalConnectionHistoryData>();
        
        // Acquire DBConnection.
        DBConnection dbConnection;
        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        String query = sb.toString();
        try {
           
            OrderedMap[] maps = dbConnection.select(query);
            // Returns null when there are no rows; the return still passes through the finally
            // block, so the connection is closed.
            if(maps.length < 1){
            	return null;
            }
            for (int i = 0; i < maps.length; i++) {
                // createTCHD throws NumberFormatException on a null or non-numeric location ID.
                // That exception is not an SQLException, so it reaches the caller unwrapped.
                TerminalConnectionHistoryData tchdData = createTCHD(maps[i]);
                tchdList.add(tchdData);
            }
        } catch (SQLException e) {
            Logger.MANAGER.warning("Failure selecting tchd. SQL=" + query);
            Logger.EXCEPTION.log(Level.WARNING, "While selecting Tchd.", e);
            throw new DBAccessException("Failure selecting tchd.", e, query);
        } finally 
        {
            if(dbConnection != null) {
                dbConnection.close();
            }
        }
        
        if (tchdList.size() < 1) return null;
        return tchdList.toArray(new TerminalConnectionHistoryData[tchdList.size()]);
    }
    
    /**
     * Insert all records in this host in the TCHDDB to the TCHDHistoryDB.
     * And then all records in this host are deleted from the CurrentTCHDDB. 
     * @return the number of released records
     * @throws DBAccessException
     */
    public int releaseAll() throws DBAccessException {
        // Acquire the currently time as released time.
        long systemTime = System.currentTimeMillis();
        // One timestamp is taken before any work starts and is written as ReleasedTime on every
        // row moved by this call.
        String releaseTime = DateUtils.getTimeFromMillsForDB(systemTime);
        
        // Get db connection to start transaction.
        DBConnection dbcon = null;
        try {
            dbcon = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        // Stays 0 unless the transaction commits, so a failed release never reports a count.
        int rnum = 0;
        try {
        // The inner try handles rollback and restores auto-commit. The outer try turns any
        // SQLException, including one raised by rollback or setAutoCommit, into DBAccessException
        // and closes the connection.
        try {
            // With auto-commit off, the insert-select and the delete below form a single
            // transaction.
            dbcon.setAutoCommit(false);
            // Insert all records of this host to the TCHDDB.(* execute "insert ... select")
            String sql = getRelaseSQL(releaseTime);
            // A single INSERT ... SELECT copies every current row of this manager into the history
            // table; the return value is the number of rows inserted.
            int replaceNum = dbcon.execute(sql);
            
            // Delete the records of this host from the CurrentTCHDDB.
            int result = removeAllCTCHD(dbcon);
            // The copy and the delete must cover the same rows. If 5 rows are copied and 5
            // deleted, the transaction commits; if 5 are copied but 6 deleted, this throws and the
            // catch below rolls both statements back.
            if( result != replaceNum ) {
              throw new DBAccessException("No match the removed number and register number. REMOVE=" + result + 
              " REGISTER=" + replaceNum);  
            }
            dbcon.commit();
            // The count is recorded only after a successful commit.
            rnum = result;
        } catch (SQLException e){
            // Rolls back the insert and the delete, then rethrows so the outer catch can log and
            // wrap the error.
            dbcon.rollback();
            throw e;
        } catch (DBAccessException e) {
        	// The rollback also undoes the copy when the counts differ or the delete fails. The
        	// DBAccessException is rethrown as it is: the outer catch handles only SQLException,
        	// so it reaches the caller without further logging.
        	dbcon.rollback();
        	throw e;
        }
        finally{
            // Restores auto-commit on both success and failure, before the outer finally closes
            // the connection.
            dbcon.setAutoCommit(true);
        }
        } catch(SQLException e) {
            // Reached for SQL errors from the statements, from commit or rollback, or from
            // switching auto-commit.
            Logger.MANAGER.warning("Failure release process of tchd.");
            Logger.EXCEPTION.log(Level.WARNING, "While release process of tchd.", e);
            throw new DBAccessException("Failure release process of tchd.", e);
        } finally {
            if (dbcon != null) {
                dbcon.close();
            }
        }
         
        return rnum;
    }
    
    /**
     * Insert records to the TCHDDB.
     * And then delete this records from the CurrentTCHDDB. 
     * @param cTchds
     * @throws DBAccessException
     */
    public void release(CurrentTCHD[] cTchds, String releaseTime)
        throws DBAccessException, NoExistTargetException {
        
        // The records are read through a separate connection that selectCTCHD opens and closes, so
        // this read is not part of the transaction below.
        TerminalConnectionHistoryData[] tchds;
        try {
            tchds = selectCTCHD(cTchds);
        } catch (DBAccessException e1) {
			// Builds a new DBAccessException carrying the same message, cause and SQL text as the
			// one caught.
			throw new DBAccessException(e1.getMessage(), e1.getCause(), e1.getSQL());
		}
        // Null means that no input MAC matched exactly one row of this manager.
        if (tchds == null) {
            throw new NoExistTargetException("Tchd doesn't exist in CurrentTCHD.");
        }
        // Marks each record that was read as released, with the caller's time; these objects are
        // the ones registerTCHD inserts below.
        for(int i =0; i < tchds.length; i++){
            tchds[i].setReleasedTime(releaseTime);
            tchds[i].setConnectionStatus("released");
        }
        // Only the MACs whose records were read are deleted below.
        List<CurrentTCHD> selected = new ArrayList<CurrentTCHD>();
        // Keeps each input whose MAC matches, ignoring case, the MAC of a record that was read.
        // The break adds an input at most once even if several records match. Two inputs with the
        // same MAC are both kept, and each one issues its own delete.
        for (int i = 0; i < cTchds.length; i++) {
            for (int j = 0; j < tchds.length; j++) {
                // Inputs with a null MAC are never selected, so they are never deleted.
                if (cTchds[i].getMacAddr() != null
                        && cTchds[i].getMacAddr().equalsIgnoreCase(tchds[j].getMACAddress())) {
                    selected.add(cTchds[i]);
                    break;
                }
            }
        }
        
        // Get db connection to start transaction.
        DBConnection dbcon = null;
        try {
            dbcon = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        try {
        try {
            // Starts one transaction covering the deletes and the inserts.
            dbcon.setAutoCommit(false);
            
            // Delete tchds data from currentTCHDDB.
            removeCTCHD(selected.toArray(new CurrentTCHD[selected.size()]), dbcon);
            
            // Insert data into TCHDDB.
            registerTCHD(tchds, dbcon);
            
            // Commits only if every delete ran and every insert added a row. The count returned by
            // removeCTCHD is not checked, so deleting fewer rows than were inserted does not block
            // the commit.
            dbcon.commit();
        } catch (SQLException e){
            // Undoes the deletes and inserts made so far, then rethrows for the outer catch to log
            // and wrap.
            dbcon.rollback();
            throw e;
        } catch (DBAccessException e) {
        	// registerTCHD throws DBAccessException when an insert affects no row. Rolling back
        	// here keeps the deleted current rows from being lost without their history copy.
        	dbcon.rollback();
        	throw e;
        }
        finally{
            // Auto-commit is restored whatever the outcome, before the outer finally closes the
            // connection.
            dbcon.setAutoCommit(true);
        }
        } catch(SQLException e) {
            // Covers SQL errors from commit, rollback or setAutoCommit as well as from the
            // statements themselves.
            Logger.MANAGER.warning("Failure release process of tchd.");
            Logger.EXCEPTION.log(Level.WARNING, "While release process of tchd.", e);
            throw new DBAccessException("Failure release process of tchd.", e);
        } finally {
            if (dbcon != null) {
                dbcon.close();
            }
        }
    }
    
    /**
     * Remove all records belonged to own host manager.
     * @param dbcon
     * @return the number of removed records
     * @throws DBAccessException
     */
    private int removeAllCTCHD(DBConnection dbcon)
        throws DBAccessException {
        // Create SQL Statement.
        StringBuffer sb = new StringBuffer();
        // Works on the caller's connection and neither commits nor closes it. releaseAll relies on
        // this so the delete stays inside its transaction. Every row whose ManagerID matches is
        // removed.
        sb.append("DELETE FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID");
        sb.append("=");
        sb.append(KOBANManager.ID);
        String query = sb.toString();
        int result;
        try {
            // execute returns the affected row count, which releaseAll compares with the number of
            // rows copied.
            result = dbcon.execute(query);
        } catch (SQLException e1) {
            Logger.MANAGER.warning("Failure deleting tchd. SQL=" + query);
            Logger.EXCEPTION.log(Level.WARNING, "While deleting Tchd.", e1);
            // The failing statement goes into the exception so that callers can report it.
            throw new DBAccessException("Failure deleting tchd.", e1, query);
        }
        return result;
    }

    /**
     * Remove the select target records from CurrentTCHDB
     * @param cTchds
     * @param dbcon
     * @return the number of records removed from CurrentTCHDDB.
     * @throws DBAccessException
     */
    private int removeCTCHD(CurrentTCHD[] cTchds, DBConnection dbcon)
        throws DBAccessException {
        // Create SQL Statement.
        StringBuffer sb = new StringBuffer();
        // Works on the caller's connection without committing, so the deletes join the caller's
        // transaction.
        sb.append("DELETE FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID");
        sb.append("=");
        sb.append(KOBANManager.ID);
        sb.append(" AND ");
        sb.append("MACAddress");
        sb.append("=");
        
        String sqlTemplate = sb.toString();
        String query = null;
        // Adds up the rows deleted per MAC; for three MACs deleting 1, 0 and 1 rows the result is
        // 2.
        int counter = 0;
        try {
            for (int i = 0; i < cTchds.length; i++) {
                // The MAC is used as given, without lowercasing, whereas the insert builders
                // lowercase it.
                query = sqlTemplate + "'" + escapeValue(cTchds[i].getMacAddr()) + "'";
                int result = dbcon.execute(query);
                counter += result;
            }
        } catch (SQLException e1) {
            Logger.MANAGER.warning("Failure deleting tchd. SQL=" + query);
            Logger.EXCEPTION.log(Level.WARNING, "While deleting Tchd.", e1);
            // Stops at the first failed delete; the caller decides whether to roll back the ones
            // already run.
            throw new DBAccessException("Failure deleting tchd.", e1, query);
        }
        return counter;
    }
    
    /**
     * register submitted tchd data on db.
     * @param tchds
     * @throws DBAccessException
     */
    public void registerTCHD(TerminalConnectionHistoryData[] tchds) throws DBAccessException {
    	// Opens a connection only for this batch and starts no transaction of its own. A
    	// DBAccessException from the private overload passes straight through; there is no catch
    	// here, only the close.
    	DBConnection dbcon = null;
        try {
            dbcon = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        try {
        	registerTCHD(tchds, dbcon);
        } finally {
        	if (dbcon != null) {
           	 	dbcon.close();
            }
        }
    }
    
    /**
     * Issues one INSERT per record on the given connection and stops at the first failure. An
     * empty array runs no statement and logs NUMBER=0.
     */
    private void registerTCHD(TerminalConnectionHistoryData[] tchds, DBConnection dbcon)
            throws DBAccessException {
        String sql = null;
        try {
            for (int i = 0; i < tchds.length; i++) {
                sql = getTCHDRegisterSql(tchds[i]);
                int result = dbcon.execute(sql);
                // An insert that affects no row counts as a failure; the resulting
                // DBAccessException is not caught by the SQLException handler below.
                if(result < 1){
                    Logger.MANAGER.warning("Failure inserting tchd. RESULT=" + result + " SQL="
                        + sql);
                    throw new DBAccessException(
                        "Failure inserting tchd. RESULT="+result, sql);
                }
            }
            // Logged only after every insert succeeded, with the size of the whole batch.
            Logger.MANAGER.info("Successfully Registered tchd. NUMBER=" + tchds.length);
        } catch (SQLException e) {
            Logger.MANAGER.warning("Failed to insert tchd. ERROR=" + e.getMessage());
            Logger.EXCEPTION.log(Level.WARNING, "While inserting Tchd.", e);
            // sql still holds the insert that failed, so the exception reports it.
            throw new DBAccessException("Failed to insert tchd.", e, sql);
        }
    }
    
    /**
     * Create a TCHD object from a selected record.
     * @param rs
     * @return the created TCHD
     */
    private TerminalConnectionHistoryData createTCHD(OrderedMap rs) {
        // Text columns are copied unchanged. The three time columns lose any fractional seconds
        // through formatDate. The two location IDs go through Long.parseLong, which throws
        // NumberFormatException on null or non-numeric text.
        TerminalConnectionHistoryData tchd = new TerminalConnectionHistoryData();
        
        tchd.setMACAddress(rs.get("MACAddress"));
        tchd.setIPAddress(rs.get("IPAddress"));
        tchd.setAssignedIPAddress(rs.get("AssignedIPAddress"));
        tchd.setNetworkAddress(rs.get("NetworkAddress"));
        tchd.setSubnetMask(rs.get("SubnetMask"));
        tchd.setConnectionStatus(rs.get("ConnectionStatus"));
        tchd.setTerminalStatus(rs.get("TerminalStatus"));
        tchd.setDataSourceID(rs.get("SourceID"));
        tchd.setDataSourceType(rs.get("SourceType"));
        tchd.setDataSourceName(rs.get("SourceName"));
        tchd.setDataSourceAddress(rs.get("SourceAddress"));
        tchd.setDataSourceInterface(rs.get("SourceInterface"));
        
        // For a stored time ending in "12:34:56.0", formatDate yields one ending in "12:34:56"; a
        // null column stays null.
        tchd.setConnectedTime(formatDate(rs.get("ConnectedTime")));
        tchd.setUpdatedTime(formatDate(rs.get("UpdateTime")));
        tchd.setReleasedTime(formatDate(rs.get("ReleasedTime")));
        tchd.setGLocationID(Long.parseLong(rs.get("GLocation_ID")));
        tchd.setNLocationID(Long.parseLong(rs.get("NLocation_ID")));
        
        String val = rs.get("User_ID");
        // A NULL or zero User_ID both become 0, so a missing user and a user ID of zero look the
        // same afterwards. Non-numeric text throws NumberFormatException.
        if(val == null || Long.parseLong(val) == 0 )
        {
            tchd.setUserID(0);
            val = "0";
        }
        else
        	tchd.setUserID(Long.parseLong(val));
		
        val = rs.get("AddressType");
        // Same rule for AddressType: NULL or 0 becomes 0, and any other number is kept, so "1"
        // gives 1.
        if(val == null || Integer.parseInt(val) == 0 )
		{
			tchd.setIpAddressType(0);
			val = "0";
		}
        else
            tchd.setIpAddressType(Integer.parseInt(val));

        val = rs.get("VlanID");
        // Same rule for VlanID: a NULL column yields 0 instead of failing in the parse.
        if(val == null || Integer.parseInt(val) == 0)
		{
			tchd.setVlanID(0);
			val = "0";
		}
        else
            tchd.setVlanID(Integer.parseInt(val));
		
        return tchd;
    }
    
    /**
     * Inser the TCHD into CurrentTCHDDB
     * @param tchd
     * @throws DBAccessException
     */
    public void registerCTCHD(TerminalConnectionHistoryData tchd) throws DBAccessException {
    	DBConnection dbConnection = null;
    	// The SQL is built before a connection is taken, so a record with a null MAC fails in
    	// toLowerCase without holding a connection.
    	String sql = getCurrentTCHDRegisterSql(tchd);
    	try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
    	try {
        	int result = dbConnection.execute(sql);
        	// The server property is set right after execute and before the result is checked, so
        	// it is also updated when the insert affects no row and the method then throws.
        	ServerBase.setServerProperty("TCHD_UPDATE_TIME", formatNow());
            // Zero affected rows is treated as a failed insert and reported with the statement
            // text.
            if (result <= 0) {
                Logger.MANAGER.warning("Failure inserting tchd. RESULT=" + result + " SQL=" + sql);
                throw new DBAccessException("Failure inserting tchd. RESULT=" + result, sql);
            }
            Logger.MANAGER.fine("Successfully Registered tchd");
    	} catch (SQLException exp) {
    		Logger.MANAGER.warning("Failed inserting tchd. ERROR=" + exp.getMessage());
            Logger.EXCEPTION.log(Level.WARNING, "While inserting Tchd.", exp);
            throw new DBAccessException("Failure inserting tchd.", exp, sql);
		} finally {
            if (dbConnection != null) {
           	 	// Closes the connection on success, on the DBAccessException above and on the
           	 	// wrapped SQLException.
           	 	dbConnection.close();
            }
        }
    }
    /**
     * Create Sql sentence for registering the CurrentTCHD into CurrentTCHDDB. 
     * @param tchd
     * @return the insert SQL
     */
    private String getCurrentTCHDRegisterSql(TerminalConnectionHistoryData tchd) {
        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO ");
        sb.append("CurrentTCHD");
        sb.append(" ( ");
        // MACAddress, AddressType, VlanID, ManagerID, GLocation_ID and NLocation_ID are always
        // present; all other columns depend on their values.
        sb.append("MACAddress");
        sb.append(", AddressType");
        if(tchd.getIPAddress() != null && tchd.getIPAddress().trim().length()!=0){
            sb.append(", ");
            sb.append("IPAddress");
        }
       
        if(tchd.getAssignedIPAddress() != null && tchd.getAssignedIPAddress().trim().length()!=0){
            sb.append(", ");
            sb.append("AssignedIPAddress");
        }
        if(tchd.getNetworkAddress() != null && tchd.getNetworkAddress().trim().length()!=0){
            sb.append(", ");
            sb.append("NetworkAddress");
        }
         if(tchd.getSubnetMask() != null && tchd.getSubnetMask().trim().length()!=0){
            sb.append(", ");
            sb.append("SubnetMask");
        }

         if(tchd.getConnectionStatus() != null && tchd.getConnectionStatus().trim().length()!=0){
            sb.append(", ");
            sb.append("ConnectionStatus");
        }
        // The value written to TerminalStatus comes from getTerminalStatusBit, and the same getter
        // is tested again when the values are built.
        if(tchd.getTerminalStatusBit() != null && tchd.getTerminalStatusBit().trim().length()!=0){
            sb.append(", ");
            sb.append("TerminalStatus");
  
        }
        
        if(tchd.getDataSourceID() != null && tchd.getDataSourceID().trim().length()!=0){
            sb.append(", ");
            sb.append("SourceID");
        }
        if(tchd.getDataSourceType() != null && tchd.getDataSourceType().trim().length()!=0){
            sb.append(", ");
            sb.append("SourceType");
        }
        if(tchd.getDataSourceInterface() != null && tchd.getDataSourceInterface().trim().length()!=0){
            sb.append(", ");
            sb.append("SourceInterface");
        }
        if(tchd.getDataSourceName() != null && tchd.getDataSourceName().trim().length()!=0){
            sb.append(" , ");
            sb.append("SourceName");
        }
        if(tchd.getDataSourceAddress() != null && tchd.getDataSourceAddress().trim().length()!=0){
            sb.append(" , ");
            sb.append("SourceAddress");
        }
        
        // VlanID is never left out, so a VLAN ID of 0 is written as 0.
        sb.append(" , ");
        sb.append("VlanID");
        
        if(tchd.getConnectedTime() != null && tchd.getConnectedTime().trim().length()!=0){
            sb.append(", ");
            sb.append("ConnectedTime");
        }
        
        if(tchd.getUpdatedTime() != null && tchd.getUpdatedTime().trim().length()!=0){
            sb.append(", ");
            sb.append("UpdateTime");
        }
        
        // A user ID of 0 leaves User_ID out of the insert, so the table's default applies to that
        // column.
        if (tchd.getUserID() != 0) {
	      	sb.append(", ");
	        sb.append("User_ID");
        } 
        
        sb.append(" , ");
        sb.append("ManagerID");
        sb.append(" , ");
        sb.append("GLocation_ID");
        sb.append(" , ");
        sb.append("NLocation_ID");
        sb.append(" ) ");     
       
        sb.append(" VALUES (");
        
        // The MAC is stored lowercased; getMACAddress must not be null here.
        sb.append(" '" + escapeValue(tchd.getMACAddress().toLowerCase()) + "'");
        sb.append(" , ");
        // AddressType and, further on, VlanID are written unquoted as numbers.
        sb.append(tchd.getIpAddressType());
        if( tchd.getIPAddress() != null && tchd.getIPAddress().trim().length() != 0 ){
        	sb.append(" , ");           
        	sb.append( "  '" +  escapeValue(tchd.getIPAddress()) + "' ");	
        }
        if(tchd.getAssignedIPAddress() != null && tchd.getAssignedIPAddress().trim().length() != 0){
            sb.append(" , ");           
            sb.append("  '" +  escapeValue(tchd.getAssignedIPAddress()) + "' ");
        }
        if(tchd.getNetworkAddress() != null && tchd.getNetworkAddress().trim().length() != 0){
            
            sb.append(" , ");           
            sb.append("   '" +  escapeValue(tchd.getNetworkAddress()) + "' ");
        }
        if(tchd.getSubnetMask() != null && tchd.getSubnetMask().trim().length() != 0){
            sb.append(" , ");
            sb.append(" '" +  escapeValue(tchd.getSubnetMask()) + "' ");
        }
        
        if(tchd.getConnectionStatus() != null && tchd.getConnectionStatus().trim().length() != 0){
            
            sb.append(" , ");           
            sb.append("  '" +  escapeValue(tchd.getConnectionStatus()) + "' ");
        }
        if( (tchd.getTerminalStatusBit() != null) && (tchd.getTerminalStatusBit().trim().length() != 0)){
        
            sb.append(" , ");
            sb.append(" '" +  escapeValue(tchd.getTerminalStatusBit()) + "' ");
        }
        if(tchd.getDataSourceID() != null && tchd.getDataSourceID().trim().length() != 0){
            sb.append(" , ");
            sb.append(" '" + escapeValue(tchd.getDataSourceID()) + "' ");
        }
        if(tchd.getDataSourceType() != null && tchd.getDataSourceType().trim().length() != 0){
            sb.append(" , ");
        	// These three values call DataManager.escapeSpecials directly instead of escapeValue.
        	// The block runs only for non-null values, and escapeValue calls the same method for
        	// those, so the result is identical.
        	sb.append(" '" + DataManager.escapeSpecials(tchd.getDataSourceType()) + "' ");
        }
        if( tchd.getDataSourceInterface() != null && tchd.getDataSourceInterface().trim().length() != 0 ){
        	sb.append(" , ");
        	sb.append(" '" + DataManager.escapeSpecials(tchd.getDataSourceInterface()) + "' ");
        }
        if( tchd.getDataSourceName() != null && tchd.getDataSourceName().trim().length() != 0 ){
        	// The comma and the opening quote are written in one append; the column half adds " ,
        	// SourceName" under the same test.
        	sb.append(" ,'" + DataManager.escapeSpecials(tchd.getDataSourceName()) + "' ");
        }
        if( tchd.getDataSourceAddress() != null && tchd.getDataSourceAddress().trim().length() != 0 ){
        	sb.append(" , ");
        	sb.append(" '" + escapeValue(tchd.getDataSourceAddress()) +"' ");
        }
        sb.append(" , ");
        sb.append(tchd.getVlanID());
        
        if( tchd.getConnectedTime() != null && tchd.getConnectedTime().trim().length() != 0 ){
        	sb.append(" , ");
        	sb.append(" '" + escapeValue(tchd.getConnectedTime()) +"' ");
        }
        if( tchd.getUpdatedTime() != null && tchd.getUpdatedTime().trim().length() != 0 ){
        	sb.append(" , ");
        	sb.append(" '" + escapeValue(tchd.getUpdatedTime()) +"' ");
        }
        if( tchd.getUserID() != 0 )
        {
          sb.append(" , ");
          // The user ID is written as a quoted literal even though it is numeric.
          sb.append(" '" +  tchd.getUserID() +"' ");
        }
        
        // ManagerID is quoted here, while the WHERE clauses in this class append it unquoted.
        sb.append(", '" + KOBANManager.ID + "'");
        sb.append(", "+ tchd.getGLocationID());
        // The closing parenthesis goes with the last value; the column list was closed earlier
        // with " ) ".
        sb.append(", "+ tchd.getNLocationID() +" )");

        return sb.toString();
    }
    
    /**
     * Create SQL sentence for release process.
     * Target records which are selected by the KobanManager are inserted to the TCHDDB.
     * @param releasetime
     * @return the insert-select SQL
     */
    protected String getRelaseSQL(String releasetime) {
        // Create the SQL of inserting all records belong to this host into TCHDDB.
        StringBuffer sb = new StringBuffer();
        // The INSERT column list and the SELECT list match position by position. Changing one
        // without the other would shift data into the wrong columns.
        sb.append("INSERT INTO ");
        sb.append("TerminalConnectionHistoryDB");
        sb.append(" (");
        sb.append("MACAddress").append(", AddressType");
        sb.append(", ");
        sb.append("IPAddress");
        sb.append(", ");
        sb.append("AssignedIPAddress");
        sb.append(", ");
        sb.append("NetworkAddress");
        sb.append(", ");
        sb.append("SubnetMask");
        sb.append(", ");
        sb.append("ConnectionStatus");
        sb.append(", ");
        sb.append("TerminalStatus");
        sb.append(", ");
        sb.append("SourceID");
        sb.append(", ");
        sb.append("SourceType");
        sb.append(", ");
        sb.append("SourceInterface");
        sb.append(", ");
        sb.append("SourceAddress");
        sb.append(", ");
        sb.append("SourceName");
        sb.append(", ");
        sb.append("VlanID");
        sb.append(", ");
        sb.append("ConnectedTime");
        sb.append(", ");
        sb.append("UpdateTime");
        sb.append(", ");
        sb.append("ReleasedTime");
        sb.append(", ");
        sb.append("User_ID");
        sb.append(", ");
        sb.append("ManagerID");
        sb.append(", ");
        sb.append("GLocation_ID");
        sb.append(", ");
        sb.append("NLocation_ID");
        sb.append(") ");
        sb.append("SELECT ");
        sb.append("MACAddress").append(", AddressType");
        sb.append(", ");
        sb.append("IPAddress");
        sb.append(", ");
        sb.append("AssignedIPAddress");
        sb.append(", ");
        sb.append("NetworkAddress");
        sb.append(", ");
        sb.append("SubnetMask");
        sb.append(", ");
        // In the ConnectionStatus position a literal replaces the stored status, so every copied
        // row is recorded as released.
        sb.append("'released'");
        sb.append(", ");
        sb.append("TerminalStatus");
        sb.append(", ");
        sb.append("SourceID");
        sb.append(", ");
        sb.append("SourceType");
        sb.append(", ");
        sb.append("SourceInterface");
        sb.append(", ");
        sb.append("SourceAddress");
        sb.append(", ");
        sb.append("SourceName");
        sb.append(", ");
        sb.append("VlanID");
        sb.append(", ");
        sb.append("ConnectedTime");
        sb.append(", ");
        sb.append("UpdateTime");
        sb.append(", ");
        // The release time is placed into the SELECT as a quoted constant. A null time becomes the
        // text 'null', because StringBuffer appends a null String as "null".
        sb.append("'")
          .append(escapeValue(releasetime)).append("' AS ").append("ReleasedTime");
        sb.append(", ");
        sb.append("User_ID");
        sb.append(", ");
        sb.append("ManagerID");
        sb.append(", ");
        sb.append("GLocation_ID");
        sb.append(", ");
        sb.append("NLocation_ID");
        sb.append(" FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID");
        sb.append("=");
        // Copies every current row of this manager; releaseAll compares this count with the count
        // from removeAllCTCHD.
        sb.append(KOBANManager.ID);
        return sb.toString();
    }
    
    /**
     * Create Sql sentence for registering the TCHD into TCHDDB. 
     * @param tchd
     * @return the insert SQL
     */
    private String getTCHDRegisterSql(TerminalConnectionHistoryData tchd){
               
        // Builds the same conditional column and value lists as getCurrentTCHDRegisterSql, but for
        // the history table, and adds ReleasedTime as the last column and value. The two halves
        // must stay in the same order.
        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO ");
        sb.append("TerminalConnectionHistoryDB");
        sb.append(" ( ");
        sb.append("MACAddress");
        sb.append(", AddressType");
        if(tchd.getIPAddress() != null && tchd.getIPAddress().trim().length()!=0){
            sb.append(", ");
            sb.append("IPAddress");
        }
       
        if(tchd.getAssignedIPAddress() != null && tchd.getAssignedIPAddress().trim().length()!=0){
            sb.append(", ");
            sb.append("AssignedIPAddress");
        }
        if(tchd.getNetworkAddress() != null && tchd.getNetworkAddress().trim().length()!=0){
            sb.append(", ");
            sb.append("NetworkAddress");
        }
         if(tchd.getSubnetMask() != null && tchd.getSubnetMask().trim().length()!=0){
            sb.append(", ");
            sb.append("SubnetMask");
        }

         if(tchd.getConnectionStatus() != null && tchd.getConnectionStatus().trim().length()!=0){
            sb.append(", ");
            sb.append("ConnectionStatus");
        }
        if(tchd.getTerminalStatusBit() != null && tchd.getTerminalStatusBit().trim().length()!=0){
            sb.append(", ");
            sb.append("TerminalStatus");
  
        }
        
        if(tchd.getDataSourceID() != null && tchd.getDataSourceID().trim().length()!=0){
            sb.append(", ");
            sb.append("SourceID");
        }
        if(tchd.getDataSourceType() != null && tchd.getDataSourceType().trim().length()!=0){
            sb.append(", ");
            sb.append("SourceType");
        }
        if(tchd.getDataSourceInterface() != null && tchd.getDataSourceInterface().trim().length()!=0){
            sb.append(", ");
            sb.append("SourceInterface");
        }
        if(tchd.getDataSourceName() != null && tchd.getDataSourceName().trim().length()!=0){
            sb.append(" ,");
            sb.append("SourceName");
        }
        if(tchd.getDataSourceAddress() != null && tchd.getDataSourceAddress().trim().length()!=0){
            sb.append(" , ");
            sb.append("SourceAddress");
        }
        
        sb.append(" , ");
        sb.append("VlanID");
        
        if(tchd.getConnectedTime() != null && tchd.getConnectedTime().trim().length()!=0){
            sb.append(", ");
            sb.append("ConnectedTime");
        }
        
        if(tchd.getUpdatedTime() != null && tchd.getUpdatedTime().trim().length()!=0){
            sb.append(", ");
            sb.append("UpdateTime");
        }
        
        if (tchd.getUserID() != 0) {
	      	sb.append(" , ");
	        sb.append("User_ID");
        } 
        
        sb.append(", ");
        sb.append("ManagerID");
        sb.append(", ");
        sb.append("GLocation_ID");
        sb.append(", ");
        sb.append("NLocation_ID");
        sb.append(" , ");
        // ReleasedTime is always included, so it must be set before this SQL is built; release
        // sets it just before inserting.
        sb.append("ReleasedTime");
        sb.append(" ) ");     
       
        sb.append(" VALUES (");
        
        // The MAC is lowercased here as well; a null MAC throws NullPointerException.
        sb.append(" '" + escapeValue(tchd.getMACAddress().toLowerCase()) + "'");
        sb.append(" , ");
        sb.append(tchd.getIpAddressType());
        if( tchd.getIPAddress() != null && tchd.getIPAddress().trim().length() != 0 ){
        	sb.append(" , ");           
        	sb.append( "  '" +  escapeValue(tchd.getIPAddress()) + "' ");	
        }
        if(tchd.getAssignedIPAddress() != null && tchd.getAssignedIPAddress().trim().length() != 0){
            sb.append(" , ");           
            sb.append("  '" +  escapeValue(tchd.getAssignedIPAddress()) + "' ");
        }
        if(tchd.getNetworkAddress() != null && tchd.getNetworkAddress().trim().length() != 0){
            
            sb.append(" , ");           
            sb.append("   '" +  escapeValue(tchd.getNetworkAddress()) + "' ");
        }
        if(tchd.getSubnetMask() != null && tchd.getSubnetMask().trim().length() != 0){
            sb.append(" , ");
            sb.append(" '" +  escapeValue(tchd.getSubnetMask()) + "' ");
        }
        
        if(tchd.getConnectionStatus() != null && tchd.getConnectionStatus().trim().length() != 0){
            
            sb.append(" , ");           
            sb.append("  '" +  escapeValue(tchd.getConnectionStatus()) + "' ");
        }
        if( (tchd.getTerminalStatusBit() != null) && (tchd.getTerminalStatusBit().trim().length() != 0)){
        
            sb.append(" , ");
            sb.append(" '" +  escapeValue(tchd.getTerminalStatusBit()) + "' ");
        }
        if(tchd.getDataSourceID() != null && tchd.getDataSourceID().trim().length() != 0){
            sb.append(" , ");
            sb.append(" '" + escapeValue(tchd.getDataSourceID()) + "' ");
        }
        if(tchd.getDataSourceType() != null && tchd.getDataSourceType().trim().length() != 0){
            sb.append(" , ");
        	sb.append(" '" + DataManager.escapeSpecials(tchd.getDataSourceType()) + "' ");
        }
        if( tchd.getDataSourceInterface() != null && tchd.getDataSourceInterface().trim().length() != 0 ){
        	sb.append(" , ");
        	sb.append(" '" + DataManager.escapeSpecials(tchd.getDataSourceInterface()) + "' ");
        }
        if( tchd.getDataSourceName() != null && tchd.getDataSourceName().trim().length() != 0 ){
        	sb.append(" ,'" + DataManager.escapeSpecials(tchd.getDataSourceName()) + "' ");
        }
        if( tchd.getDataSourceAddress() != null && tchd.getDataSourceAddress().trim().length() != 0 ){
        	sb.append(" , ");
        	sb.append(" '" + escapeValue(tchd.getDataSourceAddress()) +"' ");
        }
        sb.append(" , ");
        sb.append(tchd.getVlanID());
        
        if( tchd.getConnectedTime() != null && tchd.getConnectedTime().trim().length() != 0 ){
        	sb.append(" , ");
        	sb.append(" '" + escapeValue(tchd.getConnectedTime()) +"' ");
        }
        if( tchd.getUpdatedTime() != null && tchd.getUpdatedTime().trim().length() != 0 ){
        	sb.append(" , ");
        	sb.append(" '" + escapeValue(tchd.getUpdatedTime()) +"' ");
        }
        if( tchd.getUserID() != 0 )
        {
          sb.append(" , ");
          sb.append(" '" +  tchd.getUserID() +"' ");
        }
        // After the optional User_ID value come, in fixed order, the quoted ManagerID, the two
        // location IDs and the release time.
        sb.append(" , ");
        sb.append("'" + KOBANManager.ID + "'");
        sb.append(", "+ tchd.getGLocationID());
        sb.append(", "+ tchd.getNLocationID());
        // A null release time becomes the literal 'null', because concatenation turns the null
        // returned by escapeValue into that text.
        sb.append(", '"+escapeValue(tchd.getReleasedTime())+"')");

        return sb.toString();
    }
    
    /**
     * Update a CurrentTCHD in DB. If no record matched, the user id stored
     * in DB is taken over and the update is retried.
     */
    public void mergeCTCHD(CurrentTCHD cTchd) throws DBAccessException, NoExistTargetException {
        try
        {
        	// The first attempt uses the caller's user ID both to set the column and to match the
        	// row.
        	updateCTCHD(cTchd);
        }catch(NoExistTargetException e)
        {
        	// No row matched that MAC, user ID and manager together, so the stored row is read by
        	// MAC alone.
        	CurrentTCHD newTchd;
			try {
				newTchd = selectCTCHD(cTchd.getMacAddr());
			} catch (DBAccessException e1) {
				throw new DBAccessException(e1.getMessage(), e1.getCause(), e1.getSQL());
			}
            // No row with this MAC exists for this manager, so the retry is skipped.
            if ( newTchd == null)
            {
               	throw new NoExistTargetException(cTchd.getMacAddr() + " terminal doesn't exist in db.");
            }else
        	{       	   	       		
	        	// Takes the stored user ID over, so that the retried update's WHERE clause matches
	        	// the stored row.
	        	cTchd.setUserID(newTchd.getUserID());
	        		 
				if(cTchd.getUserID() > 0)
				{
					// With a user assigned, bit 0x10 of the terminal status is cleared while the
					// other bits stay as they are: a status of 0x13 becomes 0x03.
					int status = cTchd.getTerminalStatus() & ~0x10;
					cTchd.setTerminalStatus(status);					
				}
				
	        	// If this retry also matches nothing, its NoExistTargetException goes to the
	        	// caller.
	        	updateCTCHD(cTchd);
        	}       	
        }
    }

    /**
     * Update a CurrentTCHD to DB.
     * @param cTchd
     * @throws DBAccessException
     * @throws NoExistTargetException
     */
    public void updateCTCHD(CurrentTCHD cTchd)
        throws DBAccessException, NoExistTargetException {
  
        DBConnection dbConnection = null;
        // The SET clause always writes ConnectionStatus, TerminalStatus, SourceID, User_ID,
        // NetworkAddress, SubnetMask, AddressType, IPAddress and VlanID. UpdateTime is written
        // only when it is non-null, and the four source text fields only when they are non-blank,
        // so blank values keep what is stored.
        StringBuffer sb = new StringBuffer();

        sb.append("UPDATE ");
        sb.append("CurrentTCHD");
        sb.append(" SET ");
        sb.append("ConnectionStatus");
        sb.append("=");
        sb.append("" + "'" + escapeValue(cTchd.getConnectionStatus()) + "'");
        sb.append(", ");
        sb.append("TerminalStatus");
        sb.append("=");
        // TerminalStatus comes from getTerminalBitStatus, written as a quoted string.
        sb.append("" + "'" + escapeValue(cTchd.getTerminalBitStatus()) + "'");
        sb.append(", ");
        sb.append("SourceID");
        sb.append("=");
        // SourceID is appended unquoted as a number.
        sb.append(cTchd.getSourceID());
        if(cTchd.getUpdateTime() != null){
            sb.append(", ");
            sb.append("UpdateTime");
            sb.append("=");
            sb.append("" + "'" + escapeValue(cTchd.getUpdateTime()) + "'");
        }
        // A user ID of 0 is stored as NULL, matching how a NULL User_ID is read back as 0.
        if (cTchd.getUserID() == 0)
        {
          sb.append(", ");
          sb.append("User_ID");
          sb.append("=NULL");
        }
        else
        {
          sb.append(", ");
          sb.append("User_ID"); 
          sb.append("=");
          sb.append(" '" + cTchd.getUserID() + "'");
        }
        
        if(cTchd.getSourceType() != null && cTchd.getSourceType().trim().length() != 0){
            sb.append(", ");
            sb.append("SourceType");
            sb.append("=");
            sb.append("" + "'" + DataManager.escapeSpecials(cTchd.getSourceType()) + "'");
            
        }
        if(cTchd.getSourceName() != null && cTchd.getSourceName().trim().length() != 0){
            sb.append(", ");
            sb.append("SourceName");
            sb.append("=");
            sb.append(" '" + DataManager.escapeSpecials(cTchd.getSourceName()) + "'");
            
        }
        if(cTchd.getSourceAddress() != null && cTchd.getSourceAddress().trim().length() != 0){
            sb.append(", ");
            sb.append("SourceAddress");
            sb.append("=");
            sb.append(" " + "'" + escapeValue(cTchd.getSourceAddress()) + "'");
        }           
        if(cTchd.getSourceInterface() != null && cTchd.getSourceInterface().trim().length() != 0){
            sb.append(", ");
            sb.append("SourceInterface");
            sb.append("=");
            sb.append(" " + "'" + DataManager.escapeSpecials(cTchd.getSourceInterface()) + "'");
            
        }
        sb.append(",");
        sb.append("NetworkAddress");
        sb.append("=");
        // A null network address clears the column instead of keeping the stored value.
        if (cTchd.getSourceNetwork() != null) {
			sb.append("'");
			sb.append(escapeValue(cTchd.getSourceNetwork()));
			sb.append("' ");
		} else {
			sb.append("NULL ");
		}
		
		sb.append(",");
        sb.append("SubnetMask");
        sb.append("=");
        // The subnet mask follows the same rule: null writes NULL.
        if (cTchd.getSourceSubnet() != null)
        {
        	 sb.append("'");
             sb.append(escapeValue(cTchd.getSourceSubnet()));
             sb.append("' ");
        }else{
             sb.append("NULL ");
        }
        
        sb.append(", ");
        sb.append("AddressType");
        sb.append("=");
        sb.append(cTchd.getIPAddressType());

        sb.append(", ");
        sb.append("IPAddress");
        sb.append("=");
        // IPAddress is always quoted, so a null IP is stored as the text 'null'.
        sb.append("'"+escapeValue(cTchd.getIPAddr())+"'");
        
        sb.append(", ");
        sb.append("VlanID");
        sb.append("=");
        sb.append(cTchd.getVlanID());
        
        sb.append(" WHERE ");
        sb.append("MACAddress");
        sb.append(" = ");
        
        
        // The MAC is matched as given, not lowercased.
        sb.append(" '" +  escapeValue(cTchd.getMacAddr()) + "'");
        
        sb.append(" AND ");
        
            // The row is updated only if its stored user matches the caller's user ID. The zero
            // case uses IS NULL because an equality test against NULL never matches in SQL. A user
            // mismatch gives zero rows, which mergeCTCHD resolves.
            if (cTchd.getUserID() == 0)
            {
             	sb.append("User_ID");
                sb.append(" is NULL ");
            }else
            {
               sb.append("User_ID");
               sb.append(" = ");
               sb.append(" '" + cTchd.getUserID() + "'");
            }
        
        sb.append(" AND ");
        sb.append("ManagerID="+KOBANManager.ID);
        
        String sql = sb.toString();

        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }

        try {
            int result = dbConnection.execute(sql);
            
            // Zero affected rows becomes NoExistTargetException, logged only at fine level;
            // mergeCTCHD catches it to retry.
            if(result <= 0){
                Logger.EVENT.fine(cTchd.getMacAddr() + "-" + cTchd.getIPAddr() + 
                                " was not updated"+ 
                                " because of its data was already updated or doesn't exist."); 

                Logger.MANAGER.fine(cTchd.getMacAddr() + "-" + cTchd.getIPAddr() + 
                " was not updated"+ 
                " because of its data was already updated or doesn't exist."); 

                throw new NoExistTargetException(cTchd.getMacAddr() + "-" + cTchd.getIPAddr() + 
                                                   " was not updated");   
            }
            // Here the update-time property is set only after a successful update.
            ServerBase.setServerProperty("TCHD_UPDATE_TIME", formatNow());
            Logger.MANAGER.fine(cTchd.getMacAddr() + '-' + cTchd.getIPAddr() + " was updated successfully.");
            
        } catch (SQLException exp) {
            Logger.MANAGER.warning("Failure updating tchd. SQL="+sql);
            Logger.EXCEPTION.log(Level.WARNING, "While updating Tchd.", exp);
            throw new DBAccessException("Failure updating tchd.", exp, sql);
        } finally {
            if (dbConnection != null){
                dbConnection.close();
            }
        }
    }
    
    
    /**
     * Update the tchd attribute related to owner.
     * @param cTchd
     * @return the number of updated records
     * @throws DBAccessException
     */
	public int updateTCHDwithOwner(CurrentTCHD cTchd)
			throws DBAccessException {
		
		// Opens a connection and hands it to the update method of
		// DataManager.getUnRegisteredTerminalDBManager(); that method's row count is logged and
		// returned.
		DBConnection dbConnection = null;
		
	    try {
	        dbConnection = DBConnectionPoolManager.getInstance().getConnection();
	    } catch (DBConnectionNotPooledException e) {
	        throw new DBAccessException(e);
	    } catch (DBConnectionFailedException e) {
	        throw new DBAccessException(e);
	    }
	    
    	try {
        	int result = DataManager.getUnRegisteredTerminalDBManager().updateTCHD(cTchd, dbConnection);
        	Logger.MANAGER.info("Succeed the updating tchd with user id. UPRECORD=" + result);
        	return result;
    	} catch (SQLException exp) {
    		Logger.MANAGER.warning("Failure updating tchd with user id. ERROR=" + exp.getMessage());
            Logger.EXCEPTION.log(Level.WARNING, "While updating Tchd with userid.", exp);
            throw new DBAccessException("Failure updating tchd with user id.", exp);
		} finally {
            if (dbConnection != null) {
           	 	dbConnection.close();
            }
        }
	}
    
    /**
     * Looks up one current record by MAC for this manager and returns it as a CurrentTCHD, or null
     * if none is found. If several rows match, only the first is used.
     */
    public CurrentTCHD selectCTCHD(String mac)
    throws DBAccessException {
    	 
        DBConnection dbConnection = null;
        
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID");
        sb.append(" = ");
        sb.append(KOBANManager.ID);
        sb.append(" AND ");
        sb.append("MACAddress");
        sb.append("=");
        // The MAC is compared exactly as given.
        sb.append("'" + escapeValue(mac) + "'");

        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
       
        try {
            OrderedMap[] maps = dbConnection.select(sb.toString());
            
            // Handles both a null and an empty result; the finally still closes the connection.
            if (maps == null || maps.length < 1) return null;
            return createCurrentTCHD(maps[0]);
        } catch (SQLException e) {
            Logger.MANAGER.warning("Unable to create DB Connection cannot get TCHD list. ERROR=" +e.getMessage()+ " SQL=" + sb.toString());
            Logger.EXCEPTION.log(Level.WARNING, "While initiarize TCHD", e);
            throw new DBAccessException("Unable to create DB Connection cannot get TCHD list", e, sb.toString());
        } finally {
            if (dbConnection != null){
                dbConnection.close();
            }
        }
    }
    
    /**
     * Select the tchd information based on macaddress from
     * TCHDCurrentDB and then create TCHD instance.
     * @param mac
     * @return an array of TCHDs
     * @throws DBAccessException
     */
    public TerminalConnectionHistoryData[] selectTCHDFromMac(String mac) throws DBAccessException {
        // Create SQL Statement.
        StringBuffer sb = new StringBuffer();
        // Returns every current row with this MAC for this manager, or null when none exist.
        sb.append("SELECT * FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID");
        sb.append(" = ");
        sb.append(KOBANManager.ID);
        sb.append(" AND ");
        sb.append("MACAddress");
        sb.append("=");
        sb.append("'" + escapeValue(mac) + "'");
        
        TerminalConnectionHistoryData[] data = selectTCHDs(sb.toString());
        // The log shows 0 when the lookup returned null.
        int count = (data == null)? 0 : data.length;
        Logger.TCHD.info(count + " tchds were found from mac as " + mac);
        return data;
    }
    
    /**
     * Select the tchd information based on IP number from TCHDCurrentDB and
     * then create TCHD instance.
     * @param ip Target IPAddress
     * @return an array of TCHDs
     * @throws DBAccessException
     */
    public TerminalConnectionHistoryData[] selectTCHDFromIP(String ip)
        throws DBAccessException {
    	 // Create SQL Statement.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID");
        sb.append(" = ");
        sb.append(KOBANManager.ID);
        sb.append(" AND ");
        // Only rows whose AddressType is 1 are considered for an IP match.
        sb.append("AddressType");
        sb.append("=1 AND ");
        sb.append("IPAddress");
        sb.append("=");
        sb.append("'" + escapeValue(ip) + "'");
        
        TerminalConnectionHistoryData[] data = selectTCHDs(sb.toString());
        int count = (data == null)? 0 : data.length;
        Logger.TCHD.info(count + " tchds were found from ip address as " + ip);
        return data;

    }
    
    /**
     * Select the actual tchd information based on IP number from TCHDHistoryDB and
     * then create TCHD instance.
     * @param ip Target IPAddress
     * @param time the time the connection must cover
     * @return an array of TCHDs
     * @throws DBAccessException
     */
    public TerminalConnectionHistoryData[] selectTCHDFromIP(String ip, String time) throws DBAccessException {
    	 // Create SQL Statement.
        StringBuffer sb = new StringBuffer();
        // Searches the history table for connections that covered the given time: ConnectedTime <=
        // time < ReleasedTime. A row connected at 10:00:00 and released at 11:00:00 matches
        // 10:00:00 or 10:30:00, but not 11:00:00. The time text must use the same format as the
        // stored columns.
        sb.append("SELECT * FROM ");
        sb.append("TerminalConnectionHistoryDB");
        sb.append(" WHERE ");
        sb.append("ManagerID");
        sb.append(" = ");
        sb.append(KOBANManager.ID);
        sb.append(" AND ");
        sb.append("AddressType");
        sb.append("=1 AND ");
        sb.append("IPAddress");
        sb.append("=");
        sb.append("'" + escapeValue(ip) + "' AND ");
        sb.append("ConnectedTime");
        sb.append("<='");
        sb.append(escapeValue(time));
        sb.append("' AND ");
        sb.append("ReleasedTime");
        sb.append(">'");
        sb.append(escapeValue(time));
        sb.append("'");
        
        // The history rows are mapped with the same createTCHD conversion as current rows.
        TerminalConnectionHistoryData[] data = selectTCHDs(sb.toString());
        int count = (data == null)? 0 : data.length;
        Logger.TCHD.info(count + " tchds (current) were found from ip address as " + ip);
        return data;
    }
    
    /**
     * Select object from main DB according to the given sql and then return its result.
     * @param sql
     * @return the selected TCHDs, or null if none
     * @throws DBAccessException
     */
    private TerminalConnectionHistoryData[] selectTCHDs(String sql) throws DBAccessException {
        
        // Runs the given SELECT on its own connection and converts every row with createTCHD. It
        // returns null for no rows, never an empty array.
        DBConnection dbConnection = null;
        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        try {
            OrderedMap[] maps = dbConnection.select(sql);

            if (maps == null || maps.length < 1) return null;
            TerminalConnectionHistoryData[] data = new TerminalConnectionHistoryData[maps.length];
            for(int i = 0; i < maps.length; i++)
            	data[i] = createTCHD(maps[i]);
            return data;
        } catch (SQLException e) {
            Logger.MANAGER.warning("Unable to create DB Connection cannot get TCHD list. ERROR=" +e.getMessage()+ " SQL=" + sql);
            Logger.EXCEPTION.log(Level.WARNING, "While initiarize TCHD", e);
            throw new DBAccessException("Unable to create DB Connection cannot get TCHD list", e, sql);
        } finally {
            if (dbConnection != null){
                dbConnection.close();
            }
        }
    }
    
    /**
     * Select object from history DB according to the given sql and then return its result.
     * @param sql
     * @return the selected TCHDs, or null if none
     * @throws DBAccessException
     */
    private TerminalConnectionHistoryData[] selectHistoryTCHDs(String sql) throws DBAccessException {
        
        // Follows the same steps as selectTCHDs: own connection, createTCHD per row, null when
        // empty, close in finally.
        DBConnection dbConnection = null;
        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        try {
            OrderedMap[] maps = dbConnection.select(sql);

            if (maps == null || maps.length < 1) return null;
            TerminalConnectionHistoryData[] data = new TerminalConnectionHistoryData[maps.length];
            for(int i = 0; i < maps.length; i++)
            	data[i] = createTCHD(maps[i]);
            return data;
        } catch (SQLException e) {
            Logger.MANAGER.warning("Unable to create DB Connection cannot get TCHD list. ERROR=" +e.getMessage()+ " SQL=" + sql);
            Logger.EXCEPTION.log(Level.WARNING, "While initiarize TCHD", e);
            throw new DBAccessException("Unable to create DB Connection cannot get TCHD list", e, sql);
        } finally {
            if (dbConnection != null){
                dbConnection.close();
            }
        }
    }
    
    /**
     * Create current TCHD object from map data.
     * @param map
     * @return an instance of CurrentTCHD
     */
    private CurrentTCHD createCurrentTCHD(OrderedMap map){
    	 // User_ID and VlanID that are NULL or zero become 0. AddressType, SourceID and the two
    	 // location IDs are parsed directly, so a NULL in any of them throws
    	 // NumberFormatException.
    	 String val = map.get("User_ID");
         long userID = 0;
         if(val == null || Long.parseLong(val) == 0)
         {
         	userID = 0;
         }
         else
         	userID = Long.parseLong(val);

         val = map.get("VlanID");
         int vlanid = 0;
         if(val == null || Integer.parseInt(val) == 0)
 		{
         	vlanid = 0;
 		}
         else
         	vlanid = Integer.parseInt(val);
        
        // Arguments are positional, so their order must match the CurrentTCHD constructor. The
        // time columns are passed as stored, without the fraction stripping that createTCHD
        // applies.
        CurrentTCHD cTchd = new CurrentTCHD(map.get("MACAddress"),
        									Integer.parseInt(map.get("AddressType")),
        									map.get("IPAddress"),
        									map.get("AssignedIPAddress"),
        									map.get("ConnectionStatus"),
        									map.get("TerminalStatus"),
        									map.get("SourceType"),
        									map.get("SourceAddress"),
        									map.get("SourceName"),
        									map.get("SourceInterface"),
        									map.get("ConnectedTime"),
        									map.get("UpdateTime"),
        									userID);
        cTchd.setVlanID(vlanid);
        cTchd.setSourceID(Long.parseLong(map.get("SourceID")));
        cTchd.setGLocationID(Long.parseLong(map.get("GLocation_ID")));
        cTchd.setNLocationID(Long.parseLong(map.get("NLocation_ID")));
        // Network address and subnet mask are set after construction; updateCTCHD writes them
        // back, or NULL when they are null.
        cTchd.setSourceNetwork(map.get("NetworkAddress"));
        cTchd.setSourceSubnet(map.get("SubnetMask"));
        
        return cTchd;
    }
    
    /**
     * Initialize CurrentTCHD on the DB. This initialization is executed when the main serve starts up.
     * @return an array of records on the CurrentTCHDDB
     */
    public CurrentTCHD[] initCurrentTCHDs() throws DBAccessException {

        // Loads every current row of this manager as CurrentTCHD objects. An empty table gives an
        // empty array, not null, unlike selectAllCTCHD.
        DBConnection dbConnection = null;
        
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID");
        sb.append(" = ");
        sb.append(KOBANManager.ID);

        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        
        // A null connection from the pool is turned into DBAccessException before any query is
        // run.
        if (dbConnection == null) throw new DBAccessException("Unable to create DB Connection cannot get TCHD list");
        try {
            OrderedMap[] maps = dbConnection.select(sb.toString());
            
            CurrentTCHD[] cTchds = new CurrentTCHD[maps.length];  
            for(int i =0; i<maps.length; i++){
            	
            	// A non-numeric User_ID, AddressType or VlanID throws NumberFormatException in
            	// these parses. That exception is not an SQLException, so it propagates unwrapped,
            	// though the finally still closes the connection.
            	String val = maps[i].get("User_ID");
                long userID = 0;
                if(val == null || Long.parseLong(val) == 0)
                {
                	userID = 0;
                }
                else
                	userID = Long.parseLong(val);
        		
                val = maps[i].get("AddressType");
                int iptype = 0;
                if(val == null || Integer.parseInt(val) == 0)
         		{           
                	iptype = 0;
         		}
                else
                	iptype = Integer.parseInt(val);

                val = maps[i].get("VlanID");
                int vlanid = 0;
                if(val == null || Integer.parseInt(val) == 0)
         		{
                	vlanid = 0;
         		}
                else
                	vlanid = Integer.parseInt(val);
                
               // The object is built from the map by createCurrentTCHD, which reads and converts
               // the columns on its own.
               cTchds[i] = createCurrentTCHD(maps[i]);
            }
            return cTchds;
        } catch (SQLException e) {
            Logger.MANAGER.warning("Unable to create DB Connection cannot get TCHD list. ERROR=" +e.getMessage()+ " SQL=" + sb.toString());
            Logger.EXCEPTION.log(Level.WARNING, "While initiarize TCHD", e);
            throw new DBAccessException("Unable to create DB Connection cannot get TCHD list", e, sb.toString());
        } finally {
            if (dbConnection != null){
                dbConnection.close();
            }
        }
    
    }
   
    /*
    *  Get the current TCHD list matching the given ip, or the given mac if no ip is given.
    */
     
    public CurrentTCHD[] getCurrentTCHDsIps(String ip,String mac)
    throws DBAccessException {
    	 
        // Only an empty ip string switches to the MAC filter; a null ip still takes the IP branch
        // and matches the text 'null'. With ip "" and mac "aa:bb" the condition is ManagerID = id
        // AND (CurrentTCHD.macaddress LIKE 'aa:bb' ).
        DBConnection dbConnection = null;
        
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID");
        sb.append(" = ");
        sb.append(KOBANManager.ID);
        sb.append(" AND (");
        if(!"".equals(ip))
        {
        	sb.append("CurrentTCHD");
        	sb.append(".");
            sb.append("IPAddress");
            // LIKE is used rather than =, so wildcard characters in the value act as patterns if
            // they survive escaping.
            sb.append(" LIKE '");
            sb.append(escapeValue(ip));
            // The IP branch closes the parenthesis before adding AddressType=1, so the type test
            // applies next to the manager filter, not inside the grouped match.
            sb.append("' ) AND ");
            sb.append("AddressType");
            sb.append("=1 ");
        }
        else
        {
        	sb.append("CurrentTCHD");
        	sb.append(".");
            sb.append("macaddress");
            sb.append(" LIKE '");
            sb.append(escapeValue(mac));
            sb.append("' )");
        }

        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        
        if (dbConnection == null) throw new DBAccessException("Unable to create DB Connection cannot get TCHD list");
        try {
            OrderedMap[] maps = dbConnection.select(sb.toString());
            
            // No match yields an empty array, not null.
            CurrentTCHD[] cTchds = new CurrentTCHD[maps.length];  
            for(int i =0; i<maps.length; i++){
            	
            	String val = maps[i].get("User_ID");
                long userID = 0;
                if(val == null || Long.parseLong(val) == 0)
                {
                	userID = 0;
                }
                else
                	userID = Long.parseLong(val);
        		
                val = maps[i].get("AddressType");
                int iptype = 0;
                if(val == null || Integer.parseInt(val) == 0)
         		{           
                	iptype = 0;
         		}
                else
                	iptype = Integer.parseInt(val);

                val = maps[i].get("VlanID");
                int vlanid = 0;
                if(val == null || Integer.parseInt(val) == 0)
         		{
                	vlanid = 0;
         		}
                else
                	vlanid = Integer.parseInt(val);
                
               // As in initCurrentTCHDs, the returned objects come from createCurrentTCHD, with
               // its null and zero rules.
               cTchds[i] = createCurrentTCHD(maps[i]);
            }
            return cTchds;
        } catch (SQLException e) {
            Logger.MANAGER.warning("Unable to create DB Connection cannot get TCHD list. ERROR=" +e.getMessage()+ " SQL=" + sb.toString());
            Logger.EXCEPTION.log(Level.WARNING, "While initiarize TCHD", e);
            throw new DBAccessException("Unable to create DB Connection cannot get TCHD list", e, sb.toString());
        } finally {
            if (dbConnection != null){
                dbConnection.close();
            }
        }
    }
    
    // Formats the current time with the shared formatter, one caller at a time.
    private String formatNow() {
        // Synchronizing on the shared formatter stops concurrent calls from corrupting its
        // internal state.
        synchronized (formatter) {
            return formatter.format(new Date());
        }
    }
    
    // Escapes a value for use inside a quoted SQL literal; null stays null.
    private static String escapeValue(Object value) {
        // Any value is turned into a string before escaping. A null result that callers
        // concatenate inside quotes becomes the literal text 'null'.
        return value == null ? null : DataManager.escapeSpecials(value.toString());
    }
    
    // Strips the fractional seconds from a "yyyy-MM-dd HH:mm:ss.S" value.
    private String formatDate(String date){
    	// Splits on colons and then splits the third piece on a dot; "12:34:56.0" becomes
    	// "12:34:56". A value with no fraction, or a null value, is returned unchanged. A non-null
    	// value with fewer than three colon-separated parts throws ArrayIndexOutOfBoundsException.
    	String mydate = null;
    	String[] ipt = null;
    	if( date != null)
    		ipt = date.split("[:]");
    	if(ipt != null) {
    		String[] l = ipt[2].split("[.]");
    		// Only the first three colon-separated pieces are rebuilt; anything after a third
    		// colon is dropped.
    		if(l.length > 1){
    			ipt[2] = l[0];
    			mydate = ipt[0]+":"+ipt[1]+":"+ipt[2];
    			return mydate;
    		}
    	}
    	return date;
    	
    }
}
