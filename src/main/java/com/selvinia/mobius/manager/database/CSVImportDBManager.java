/*
 * Imports CSV-parsed lists into the database. Each public register method walks one CSVDataList,
 * reads each CSVDataObject's flag and value, and runs SQL text built by concatenation on the
 * single connection held in dbConnection. The constructor takes that connection from the pool with
 * auto-commit off, so every register call on one instance joins one transaction until the caller
 * runs commit or rollback. Both of those restore auto-commit, close the connection and clear the
 * field. A failing entry gets an error code on its CSVDataObject and is thrown inside a
 * DBAccessException, which ends the loop at that entry. registerTerminal then appends history
 * files through writeTerminalRegDel.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.csvimport.CSVDataList;
import com.selvinia.mobius.csvimport.CSVDataObject;
import com.selvinia.mobius.location.GLocation;
import com.selvinia.mobius.location.NLocation;
import com.selvinia.mobius.location.Organization;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.routines.RegisterTerminalWriter;
import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.switches.Port;
import com.selvinia.mobius.switches.Switch;
import com.selvinia.mobius.userterminal.CurrentPermittedTerminal;
import com.selvinia.mobius.userterminal.PermittedTerminal;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Database data manager class. Manager of the CSV Data source
 * handles the registering, modification, deletion, and inquery.
 * <P>
 */
public class CSVImportDBManager implements DBManagerConstants {

	///////////////////////////////////////////////////////////////
	// Variables
	///////////////////////////////////////////////////////////////
	/*
	 * Must be set before registerUserAccountInfo runs; it is dereferenced for every row whose flag
	 * is not 'I'. An empty list issues no statement.
	 */
	/** DBコネクション */
	protected DBConnection dbConnection = null;

	/**
	 * Set only by registerTerminal, just before it calls writeTerminalRegDel. That method iterates
	 * this list with no null test, so the field must be set before writeTerminalRegDel runs. It
	 * stays null until a terminal list has been imported in full, and it is replaced by the next
	 * registerTerminal call.
	 */
	private CSVDataList csvDataList = null;

	protected boolean isCancel;

	///////////////////////////////////////////////////////////////
	// Methods
	///////////////////////////////////////////////////////////////
	public void cancel(){
		isCancel = true;
	}
	
	/**
	 * コンストラクタ.<br>
	 * @throws DBAccessException	
	 */
	public CSVImportDBManager() throws DBAccessException {
		// Auto-commit is switched off on the pooled connection at once, so the instance owns one
		// open transaction from here on. Pool failures are wrapped as DBAccessException while no
		// connection is held yet. If only the auto-commit switch fails, the connection already
		// taken is closed first so it goes back to the pool, and the SQLException is wrapped the
		// same way.
		try {
			dbConnection = DBConnectionPoolManager.getInstance()
					.getConnection();
			dbConnection.setAutoCommitModeOff();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		} catch (SQLException e) {
			Logger.MANAGER.warning("Failed to set AutoCommitMode to OFF. ERROR="
					+ e.getMessage());
			dbConnection.close();
			throw new DBAccessException(e);
		}
	}

	/**
	 * Invoke DBMS commit method.<br>
	 * 
	 * @throws DBAccessException
	 */
	public void commit() throws DBAccessException {
		try {
			Logger.MANAGER.info("Calls commit.");
			dbConnection.commit();
		} catch (SQLException e) {
			Logger.MANAGER.warning("Failed to commit. ERROR=" + e.getMessage());
			try {
				// A failed commit is followed by a rollback, so the connection does not go back to
				// the pool with pending work. A failure of that rollback is only logged, and the
				// commit's own exception is the one that is thrown.
				dbConnection.rollback();
			} catch (SQLException e1) {
				Logger.MANAGER.warning("Failed to rollback. ERROR=" + e1.getMessage()); 
			}
			throw new DBAccessException(e);
		} finally {
			// This block runs on success and on failure alike: auto-commit is turned back on, the
			// connection is closed and the field is cleared. After that every register method
			// would dereference null. One instance therefore serves one transaction, and the next
			// import needs a new CSVImportDBManager.
			if (dbConnection != null) {
				try {
					dbConnection.setAutoCommitModeOn();
				} catch (SQLException e) {
					Logger.MANAGER.warning("Faild to set AutoCommitMode ERROR="
							+ e.getMessage());
				}
				dbConnection.close();
			}
			dbConnection = null;
		}
	}

	/**
	 * Invoke DBMS rollback method.<br>
	 *
	 * @throws DBAccessException
	 */
	public void rollback() throws DBAccessException {
		// Callers use this after a register method has thrown. It discards every statement issued
		// since the constructor, including those of entries that succeeded before the failing one.
		// The finally block does the same cleanup as commit, so the instance is finished
		// afterwards whether the rollback succeeds or throws.
		try {
			Logger.MANAGER.info("Because the error is happened, Calls rollback.");
			dbConnection.rollback();
		} catch (SQLException e) {
			Logger.MANAGER.warning("Failed to rollback. ERROR=" + e.getMessage());
			throw new DBAccessException(e);
		} finally {
			if (dbConnection != null) {
				try {
					dbConnection.setAutoCommitModeOn();
				} catch (SQLException e) {
					Logger.MANAGER.warning("Faild to set AutoCommitMode ERROR="
							+ e.getMessage());
				}
				dbConnection.close();
			}
			dbConnection = null;
		}
	}

	/**
	 * Insert DafaultRouter.<br>
	 * 
	 * @param networkid
	 * @param routers
	 * @throws SQLException
	 * @throws DBAccessException
	 */
	private void registerDefaultRouter(long networkid, String[] routers)
	throws SQLException, DBAccessException{
		// A null array writes nothing, and so does an empty one. Each router gets its own INSERT.
		// The first failure ends the loop, and the router rows already inserted stay in the open
		// transaction until the caller rolls back.
		if(routers == null)
			return;

		for(String router:routers){
			StringBuffer sb = new StringBuffer();
			sb.append("INSERT INTO ");
			sb.append("DEFAULTRouter");
			sb.append(" ( ");
			sb.append("network_id");
			sb.append(", ");
			sb.append("ipaddress");
			sb.append(" ) VALUES ( ");
			sb.append(networkid);
			sb.append(", '");
			sb.append(router);
			sb.append("' )");

			String sql = sb.toString();
			int result = 0;
			try {
				// An SQLException is logged with its statement and rethrown unchanged. A count
				// below 1 instead becomes a DBAccessException that carries the statement but no
				// CSV entry. The callers in registerNetwork catch both kinds and attach the
				// failing entry themselves.
				result = dbConnection.execute(sql);
			} catch (SQLException e) {
				Logger.MANAGER.warning("Failed to insert DefaultRouter. ERROR="
						+ e.getMessage() + " SQL=" + sql);
				throw e;
			}
			// One inserted row is expected per router. A count of 0 is reported with the statement
			// text so the failing address can be read from the log.
			if (result < 1) {
				Logger.MANAGER.warning("Failed to insert DefaultRouter. RESULT:"
						+ result + " SQL=" + sql);
				throw new DBAccessException(
						"Failed to insert DefaultRouter. RESULT:" + result, sql);
			}
		}
	}

	/**
	 * Imports the networks of the list according to each entry's flag.<br>
	 * 
	 * @param netList
	 * @throws DBAccessException 
	 */
	public void registerNetwork(CSVDataList netList) throws DBAccessException{
		// Entries are handled in list order. 'D' removes the network's default routers and then
		// the network, and 'I' is skipped. 'M' replaces the routers around an update of the
		// network. Any other flag inserts the network and its routers after checking that its
		// address and mask are not stored yet. The list's tag picks the key for the 'D' network
		// delete and for the 'M' update. The first failure marks its entry and throws, and
		// statements run for earlier entries stay in the transaction.
		Logger.MANAGER.info("Execute Importing Network SIZE=" 
							+ netList.size() + " KEY=" + netList.getTag());
		String sql = null;
		int result = 0;
		StringBuffer sb;

		Iterator iter = netList.iterator();
		while(iter.hasNext()){
			CSVDataObject csvData = (CSVDataObject)iter.next();
			Network network = (Network) csvData.getValue();
			// The flag alone decides the action. Every branch except 'I' reads the network object
			// from getValue, so for any other flag it must be present.
			char flag = csvData.getFlag();
			switch (flag) {
			// Routers are removed first by the entry's network ID, whatever the tag is, and their
			// count is not checked. A network with no routers therefore goes on to the network
			// delete. A failure here sets error 3 with the database message and stops before the
			// Network row is touched.
			case 'D':
				//Delete DefaultRouter
				sb = new StringBuffer();
				sb.append("DELETE FROM ");
				sb.append("DefaultRouter");
				sb.append(" WHERE ");
				sb.append("network_id");
				sb.append("=");
				sb.append(network.getNetworkId());
				sql = sb.toString();
				try {
					result = dbConnection.execute(sql);
				} catch (SQLException e) {
					Logger.MANAGER.warning("Failed to delete Default gateway. ERROR="
							+ e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}

				//Delete Network
				sb = new StringBuffer();
				sb.append("delete from Network where ");
				if (netList.getTag().equalsIgnoreCase("NetworkName")){
					sb.append("NetworkName");
					sb.append("='");
					sb.append(DataManager.escapeSpecials(network.getNetworkName()));
					sb.append("'");
				}else if(netList.getTag().equalsIgnoreCase("NetworkAddress")){
					sb.append("NetworkAddress");
					sb.append("='");
					sb.append(DataManager.escapeSpecials(network.getNetworkAddress()));
					sb.append("' AND ");
					sb.append("SubnetMask");
					sb.append("='");
					sb.append(DataManager.escapeSpecials(network.getSubnetMask()));
					sb.append("'");
				}else{
					sb.append("Network_ID");
					sb.append("='");
					sb.append(network.getNetworkId());
					sb.append("'");
				}
				sql = sb.toString();
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning("Failed to delete Network. ERROR=" 
										+ e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData,e);
				}
				// No deleted row sets error 1 and no database message, while an SQL failure above
				// sets 3. The router rows already removed for this entry stay removed in the open
				// transaction until the caller rolls back.
				if (result < 1){
					Logger.MANAGER.warning("Failed to delete Network. RETURN="
										+ result + " SQL=" + sql);
					csvData.setError(1);
					throw new DBAccessException(csvData, "Failed to delete Network. RETURN=" 
															+ result);
				}
				break;

			// An 'I' entry touches no table and sets no error, so the loop moves straight to the
			// next entry.
			case 'I':
				break;

			// The update is wrapped by a delete of all router rows for the ID and a re-insert of
			// the entry's routers afterwards. The stored set therefore ends up equal to the
			// entry's list, and an entry whose router array is null is left with no routers at
			// all.
			case 'M':
				sb = new StringBuffer();
				sb.append("DELETE FROM ");
				sb.append("DefaultRouter");
				sb.append(" WHERE ");
				sb.append("network_id");
				sb.append("=");
				sb.append(network.getNetworkId());
				sql = sb.toString();
				try {
					result = dbConnection.execute(sql);
				} catch (SQLException e) {
					Logger.MANAGER.warning("Failed to delete Default gateway. ERROR="
							+ e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}

				// getNetworkModifySql writes name, address and mask, then picks its WHERE column
				// from the same tag. There the "NetworkAddress" key compares the address alone,
				// without the subnet mask that the delete branch above also tests.
				sql = this.getNetworkModifySql(network, netList.getTag());
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning("Failed to update Network. ERROR=" + e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				// No updated row sets error 1, the same code the delete branch uses for a network
				// that is not found, rather than the 3 used for SQL errors.
				if (result < 1){
					Logger.MANAGER.warning("Failed to delete Network. RETURN=" + result + " SQL=" + sql);
					csvData.setError(1);
					throw new DBAccessException(csvData, "Failed to update Network. RETURN=" + result);
				}

				// Both kinds of failure from registerDefaultRouter set error 3 and the exception
				// message on the entry. A raw SQLException is wrapped together with the entry. A
				// DBAccessException built there without an entry gets one through setSource.
				// Either way, the thrown exception carries the failing CSVDataObject.
				try{
					this.registerDefaultRouter(network.getNetworkId(), network.getDefaultGateWay());
				}catch (SQLException e){
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData , e);
				}catch (DBAccessException e){
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					e.setSource(csvData);
					throw e;
				}

				break;

			// The duplicate test matches any Network row with the same address and mask, whatever
			// its name or ID, and a match sets error 2 before anything is written. That
			// DBAccessException is thrown inside the try but is not an SQLException, so it passes
			// the catch below unchanged and keeps error 2.
			default:
				sb = new StringBuffer();
				sb.append("SELECT * FROM ");
				sb.append("Network");
				sb.append(" WHERE ");
				sb.append("NetworkAddress");
				sb.append("='");
				sb.append(DataManager.escapeSpecials(network.getNetworkAddress()));
				sb.append("' AND ");
				sb.append("SubnetMask");
				sb.append("='");
				sb.append(DataManager.escapeSpecials(network.getSubnetMask()));
				sb.append("'");
				sql = sb.toString();
				try {
					OrderedMap[] map = dbConnection.select(sql);
					if (map.length > 0) {
						Logger.MANAGER.warning("Network ["	+ network.getNetworkAddress() + "/"
								+ network.getSubnetMask() + "] already exist in db.");
						csvData.setError(2);
						throw new DBAccessException(csvData,
								"Network [" + network.getNetworkAddress()
								+ "/" + network.getSubnetMask()
								+ "] already exist in db.");
					}
				} catch (SQLException e) {
					Logger.MANAGER.warning("Failed to select Network. ERROR="
							+ e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}

				//Register Network
				sql = this.getRegisterNetworkSql(network);
				// getRegisterNetworkSql writes the Network_ID taken from the entry, so the CSV
				// supplies the key, and the router rows inserted next refer to that same ID. An
				// insert that counts no rows sets error 3, not the 1 used for a failed delete.
				try {
					result = dbConnection.execute(sql);
				} catch (SQLException e) {
					Logger.MANAGER.warning("Failed to insert Network. ERROR="
							+ e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if (result < 1) {
					Logger.MANAGER.warning("Failed to insert Network. RETURN="
							+ result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData,
							"Failed to insert Network. RETURN=" + result);
				}

				//Insert DefaultRouter
				try{
					// Routers are inserted only after the Network row exists, because they refer
					// to its ID. If a router insert fails, the new Network row stays in the
					// transaction until the caller rolls back.
					this.registerDefaultRouter(network.getNetworkId(), network.getDefaultGateWay());
				} catch (SQLException e) {
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				} catch (DBAccessException e) {
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					e.setSource(csvData);
					throw e;
				}

				break;
			}
		}
	}

	/**
	 * Imports the global locations of the list according to each entry's flag.<br>
	 * 
	 * @param glocList
	 * @throws DBAccessException 
	 */
	public void registerGLocation(CSVDataList glocList) throws DBAccessException{
		// Works like registerNetwork on the glocation table, with one difference: 'D' is a soft
		// delete that stamps glocation_deletedate with the system date and keeps the row. 'M'
		// rewrites every column through getGlocModifySql, 'I' is skipped, and any other flag
		// inserts after a path check. The tags GLocID, DisplayName and Path, compared ignoring
		// case, pick the key column of the delete.
		Logger.MANAGER.info("Execute Importing GLocation SIZE=" + glocList.size() + " KEY=" + glocList.getTag());
		String sql = null;
		int result = 0;
		StringBuffer sb;

		Iterator iter = glocList.iterator();
		while(iter.hasNext()){
			CSVDataObject csvData = (CSVDataObject)iter.next();
			GLocation gloc = (GLocation) csvData.getValue();
			char flag = csvData.getFlag();
			switch (flag){
			case 'D':
				sb = new StringBuffer();
				sb.append("UPDATE ");
				sb.append("glocation");
				sb.append(" SET ");
				sb.append("glocation_deletedate");
				sb.append("='");
				sb.append(DateUtils.getSystemDate());
				sb.append("'");
				sb.append(" WHERE ");
				// GLocID matches the numeric ID written inside quotes, while DisplayName and Path
				// match text passed through escapeSpecials. Example: tag "path" and path Main give
				// UPDATE glocation SET glocation_deletedate='<system date>' WHERE path = 'Main'.
				if(glocList.getTag().equalsIgnoreCase("GLocID")){
					sb.append("glocation_id");
					sb.append(" = '");
					sb.append(gloc.getID());
					sb.append("'");
				}else if(glocList.getTag().equalsIgnoreCase("DisplayName")){
					sb.append("display_name");
					sb.append(" = '");
					sb.append(DataManager.escapeSpecials(gloc.getDisplayName()));
					sb.append("'");
				}else if(glocList.getTag().equalsIgnoreCase("Path")){
					sb.append("path");
					sb.append(" = '");
					sb.append(DataManager.escapeSpecials(gloc.getPath()));
					sb.append("'");
				}
				sql = sb.toString();
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning("Failed to update GLocation. ERROR=" + e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				// No updated row sets error 3. In this method a key that matches nothing and an
				// SQL failure therefore share one code, unlike the error 1 used for networks.
				if (result < 1){
					Logger.MANAGER.warning("Failed to update GLocation. RETURN=" + result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData, "Failed to update GLocation. RETURN=" + result);
				}
				break;
				
			case 'I':
				break;

			// getGlocModifySql turns a blank name or path into NULL, and it also rewrites the
			// delete date, to NULL when the entry has none. Its WHERE has no delete-date test, so
			// an 'M' entry can bring a soft-deleted location back.
			case 'M':
				sql = this.getGlocModifySql(gloc, glocList.getTag());
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning("Failed to update GLocation. ERROR=" + e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if (result < 1){
					Logger.MANAGER.warning("Failed to update GLocation. RETURN=" + result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData, "Failed to update GLocation. RETURN=" + result);
				}
				break;
				
			// The check uses LIKE with the path passed through escapeSpecialsForLike, and it does
			// not look at glocation_deletedate. A soft-deleted location with the same path
			// therefore still blocks the insert with error 2.
			default:
				sb = new StringBuffer();
				sb.append("SELECT * FROM ");
				sb.append("glocation");
				sb.append(" WHERE ");
				sb.append("path");
				sb.append(" LIKE '");
				sb.append(DataManager.escapeSpecialsForLike(gloc.getPath()));
				sb.append("'");
				sql = sb.toString();
				try {
					OrderedMap[] map = dbConnection.select(sql);
					if (map.length > 0) {
						Logger.MANAGER.warning("GLocation ["
								+ gloc.getPath()
								+ "] already exist in db.");
						csvData.setError(2);
						throw new DBAccessException(csvData,
								"GLocation [" + gloc.getPath()
								+ "] already exist in db.");
					}
				} catch (SQLException e) {
					Logger.MANAGER.warning("Failed to select GLocation. ERROR="
							+ e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}

				// getRegisterGLocSql includes glocation_id only for a positive ID and leaves out a
				// blank name or path. It always stamps the add date with the system date, so an
				// add date given in the entry is not used on insert.
				sql = this.getRegisterGLocSql(gloc);
				try {
					result = dbConnection.execute(sql);
				} catch (SQLException e) {
					Logger.MANAGER.warning("Failed to insert GLocation. ERROR="
							+ e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if (result < 1) {
					Logger.MANAGER.warning("Failed to insert GLocation. RETURN="
							+ result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData,
							"Failed to insert GLocation. RETURN=" + result);
				}
				break;
			}
		}
	}

	/**
	 * Imports the network locations of the list according to each entry's flag.<br>
	 * 
	 * @param nlocList
	 * @throws DBAccessException 
	 */
	public void registerNLocation(CSVDataList nlocList) throws DBAccessException{
		// Same steps as registerGLocation, applied to the nlocation table and its nlocation_
		// columns with the tags NLocID, DisplayName and Path. The error codes are the same: 3 for
		// SQL errors and failed counts, 2 for a path that is already stored.
		Logger.MANAGER.info("Execute Importing NLocation SIZE=" + nlocList.size() + " KEY=" + nlocList.getTag());
		String sql = null;
		int result = 0;
		StringBuffer sb;

		Iterator iter = nlocList.iterator();
		while(iter.hasNext()){
			CSVDataObject csvData = (CSVDataObject)iter.next();
			NLocation nloc = (NLocation) csvData.getValue();
			char flag = csvData.getFlag();
			switch (flag){
			case 'D':
				sb = new StringBuffer();
				sb.append("UPDATE ");
				sb.append("nlocation");
				sb.append(" SET ");
				sb.append("nlocation_deletedate");
				sb.append("='");
				sb.append(DateUtils.getSystemDate());
				sb.append("'");
				sb.append(" WHERE ");
				if(nlocList.getTag().equalsIgnoreCase("NLocID")){
					sb.append("nlocation_id");
					sb.append(" = '");
					sb.append(nloc.getID());
					sb.append("'");
				}else if(nlocList.getTag().equalsIgnoreCase("DisplayName")){
					sb.append("display_name");
					sb.append(" = '");
					sb.append(DataManager.escapeSpecials(nloc.getDisplayName()));
					sb.append("'");
				}else if(nlocList.getTag().equalsIgnoreCase("Path")){
					sb.append("path");
					sb.append(" = '");
					sb.append(DataManager.escapeSpecials(nloc.getPath()));
					sb.append("'");
				}
				sql = sb.toString();
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning("Failed to update NLocation. ERROR=" + e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if (result < 1){
					Logger.MANAGER.warning("Failed to update NLocation. RETURN=" + result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData, "Failed to update NLocation. RETURN=" + result);
				}
				break;
				
			case 'I':
				break;

			// getNlocModifySql writes a blank name or path as NULL, and writes the delete date as
			// NULL when the entry has none. It matches rows by the same tag used here.
			case 'M':
				sql = this.getNlocModifySql(nloc, nlocList.getTag());
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning("Failed to update NLocation. ERROR=" + e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if (result < 1){
					Logger.MANAGER.warning("Failed to update NLocation. RETURN=" + result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData, "Failed to update NLocation. RETURN=" + result);
				}
				break;
				
			// As for global locations, the path check uses LIKE through escapeSpecialsForLike and
			// ignores the delete date. Any stored row with the path, deleted or not, gives error
			// 2.
			default:
				sb = new StringBuffer();
				sb.append("SELECT * FROM ");
				sb.append("nlocation");
				sb.append(" WHERE ");
				sb.append("path");
				sb.append(" LIKE '");
				sb.append(DataManager.escapeSpecialsForLike(nloc.getPath()));
				sb.append("'");
				sql = sb.toString();
				try {
					OrderedMap[] map = dbConnection.select(sql);
					if (map.length > 0) {
						Logger.MANAGER.warning("NLocation ["
								+ nloc.getPath()
								+ "] already exist in db.");
						csvData.setError(2);
						throw new DBAccessException(csvData,
								"NLocation [" + nloc.getPath()
								+ "] already exist in db.");
					}
				} catch (SQLException e) {
					Logger.MANAGER.warning("Failed to select NLocation. ERROR="
							+ e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}

				sql = this.getRegisterNLocSql(nloc);
				try {
					result = dbConnection.execute(sql);
				} catch (SQLException e) {
					Logger.MANAGER.warning("Failed to insert NLocation. ERROR="
							+ e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if (result < 1) {
					Logger.MANAGER.warning("Failed to insert NLocation. RETURN="
							+ result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData,
							"Failed to insert NLocation. RETURN=" + result);
				}
				break;
			}
		}
	}

/*
 * Writes CSV import lists of organizations, ports, permitted locations and users to the
 * database. Each entry's flag selects delete ('D'), skip ('I'), modify ('M') or insert (any other).
 */
    public void registerOrganization(CSVDataList orgList) throws DBAccessException {

        // The tag is read for every 'D' and 'M' entry, so it must not be null when the list holds
        // such entries. The 'D' branch and getOrgModifySql both compare it ignoring case against
        // OrgID, DisplayName and Path.
        Logger.MANAGER.info("Execute Importing Organization " + "SIZE=" + orgList.size() + " KEY=" + orgList.getTag());

        String sql = null;
        int result = 0;
        StringBuffer sb = null;

        for (Iterator iter = orgList.iterator(); iter.hasNext();) {
            CSVDataObject csvData = (CSVDataObject) iter.next();
            Organization org = (Organization) csvData.getValue();
            char flag = csvData.getFlag();
            switch (flag) {
                case 'I':
                    break;
                // Deletion is soft: organization_deletedate gets the system date and the row
                // stays. Example: tag "OrgID" and ID 5 give UPDATE organization SET
                // organization_deletedate='<system date>' WHERE organization_id = '5'. No updated
                // row sets error 3.
                case 'D':
                    sb = new StringBuffer();
                    sb.append("UPDATE ");
                    sb.append("organization");
                    sb.append(" SET ");
                    sb.append("organization_deletedate");
                    sb.append("='");
                    sb.append(DateUtils.getSystemDate());
                    sb.append("'");
                    sb.append(" WHERE ");
                    if (orgList.getTag().equalsIgnoreCase("OrgID")) {
                        sb.append("organization_id");
                        sb.append(" = '");
                        sb.append(org.getID());
                        sb.append("'");
                    } else if (orgList
                            .getTag().equalsIgnoreCase("DisplayName")) {
                        sb.append("display_name");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(org.getDisplayName()));
                        sb.append("'");
                    } else if (orgList.getTag().equalsIgnoreCase("Path")) {
                        sb.append("path");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(org.getPath()));
                        sb.append("'");
                    }
                    sql = sb.toString();
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to update Organization. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to update Organization. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData, "Failed to update Organization. RETURN=" + result);
                    }
                    break;
                // getOrgModifySql rewrites name, path, delete date and add date. It sends blanks
                // to NULL and a blank add date to the system date, and matches on the tag's column
                // with no delete-date condition.
                case 'M':
                    sql = getOrgModifySql(org, orgList.getTag());
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to update Organization. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to update NLocation. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData, "Failed to update NLocation. RETURN=" + result);
                    }
                    break;
                // The insert path checks the path with LIKE, as the location methods do. A stored
                // organization with the same path, deleted or not, sets error 2. This is the last
                // branch of the switch, so ending it without a break has no effect.
                default:
                    sb = new StringBuffer();
                    sb.append("SELECT * FROM ");
                    sb.append("organization");
                    sb.append(" WHERE ");
                    sb.append("path");
                    sb.append(" LIKE '");
                    sb.append(DataManager.escapeSpecialsForLike(org.getPath()));
                    sb.append("'");
                    sql = sb.toString();
                    try {
                        OrderedMap[] map = dbConnection.select(sql);
                        if (map.length > 0) {
                            Logger.MANAGER.warning("Organization [" + org.getPath() + "] already exist in db.");
                            csvData.setError(2);
                            throw new DBAccessException(csvData,
                                    "Organization [" + org.getPath() + "] already exist in db.");
                        }
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to select Organization. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    // getRegisterOrgSql writes organization_id only for a positive ID, skips a
                    // blank name or path, and stamps the add date with the system date.
                    sql = getRegisterOrgSql(org);
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to insert Organization. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to insert Organization. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData, "Failed to insert Organization. RETURN=" + result);
                    }
            }
        }
    }

    /**
     * Ports ignore the list tag. Deletes and updates key on port_id, and the insert's duplicate
     * test keys on switch and port number. Each failure marks its entry and throws, as in the
     * other register methods.
     */
    public void registerPort(CSVDataList portlist) throws DBAccessException {
        Logger.MANAGER.info("Execute Importing Port " + "SIZE=" + portlist.size() + " KEY=Default");
        String sql = null;
        int result = 0;
        StringBuffer sb = null;
        for (Iterator iter = portlist.iterator(); iter.hasNext();) {
            CSVDataObject csvData = (CSVDataObject) iter.next();
            Port port = (Port) csvData.getValue();
            char flag = csvData.getFlag();
            switch (flag) {
                case 'I':
                    break;
                // Before the port row is removed, the Service rows bound to it are deleted. These
                // are the rows whose Switch_ID is the port's switch and whose LogFilePath holds
                // the port ID as text; registerService fills that column from param1 and, for
                // SwiMon, checks param1 as a port_id. Their count is not checked. Example: switch
                // 3 and port 17 give DELETE FROM Service WHERE Switch_ID = 3 AND LogFilePath='17'.
                case 'D':
                    sb = new StringBuffer();
                    sb.append("DELETE FROM ");
                    sb.append("Service");
                    sb.append(" WHERE ");
                    sb.append("Switch_ID");
                    sb.append(" = ");
                    sb.append(port.getSwitch_id());
                    sb.append(" AND ");
                    sb.append("LogFilePath");
                    sb.append("='");
                    sb.append(port.getPort_id());
                    sb.append("'");
                    sql = sb.toString();
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to delete Service. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    // The port is deleted by its numeric port_id, written unquoted. Only this
                    // statement's count is checked: zero sets error 1, and the Service rows
                    // removed just before stay removed in the transaction.
                    sql = "delete from Port where port_id = " + port.getPort_id();
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to delete Port. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to delete Port. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(1);
                        throw new DBAccessException(csvData, "Failed to update Port. RETURN=" + result);
                    }
                    break;
                // getSQLToUpdatePort matches on port_id and rewrites the port. A non-positive VLAN
                // or number becomes 0, and a blank name becomes the number 0. Blank media and
                // security types and a non-positive network become NULL, and non-positive location
                // IDs fall back to 1.
                case 'M':
                    sql = getSQLToUpdatePort(port);
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to update Port. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to update Port. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData, "Failed to update Port. RETURN=" + result);
                    }
                    break;
                // A port already stored with the same switch and port number sets error 2. The
                // port_id given in the entry plays no part in this check.
                default:
                    sb = new StringBuffer();
                    sb.append("SELECT * FROM ");
                    sb.append("Port");
                    sb.append(" WHERE ");
                    sb.append("switch_id");
                    sb.append(" = ");
                    sb.append(port.getSwitch_id());
                    sb.append(" AND ");
                    sb.append("portnumber");
                    sb.append("=");
                    sb.append(port.getPortNumber());
                    sql = sb.toString();
                    try {
                        OrderedMap[] map = dbConnection.select(sql);
                        if (map.length > 0) {
                            Logger.MANAGER.warning("Port [SWITCH:" + port.getSwitch_id() + "/PORT_NO:"
                                    + port.getPortNumber() + "] already exist in db.");
                            csvData.setError(2);
                            throw new DBAccessException(csvData,
                                    "Port [SWITCH:" + port.getSwitch_id() + "/PORT_NO:" + port.getPortNumber()
                                            + "] already exist in db.");
                        }
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to select Port. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    // getRegisterPortSql writes the entry's port_id. It includes the VLAN only
                    // when it is 0 or more and the network only when it is not -1, and it defaults
                    // both location IDs to 1.
                    sql = getRegisterPortSql(port);
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to insert Port. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to insert Port. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData, "Failed to insert Port. RETURN=" + result);
                    }
            }
        }
    }

    /**
     * PermittedLocations rows pair a MAC address with a GLocation ID, and every flag uses that
     * pair as the key; the list tag is never read. The error codes are the usual ones: 3 for SQL
     * failures and counts below 1 on update or insert, 2 for a pair that is already stored, and 1
     * for a delete that removed nothing.
     */
    public void registerPermittedLocations(CSVDataList permterm) throws DBAccessException {
        Logger.MANAGER.info("Execute Importing PermittedLocation " + "SIZE=" + permterm.size() + " KEY=Nothing");
        String sql = null;
        int result = 0;
        StringBuffer sb = null;
        for (Iterator iter = permterm.iterator(); iter.hasNext();) {
            CSVDataObject csvData = (CSVDataObject) iter.next();
            PermittedTerminal pt = (PermittedTerminal) csvData.getValue();
            char flag = csvData.getFlag();
            switch (flag) {
                case 'I':
                    break;
                // The location ID is written unquoted and the MAC as a quoted literal, in the same
                // way as the SELECT of the insert path, so both branches match the same row.
                case 'D':

                    sb = new StringBuffer();
                    sb.append(" DELETE FROM ");
                    sb.append("PermittedLocations");
                    sb.append(" WHERE ");
                    sb.append("GLocation_ID");
                    sb.append("=");
                    sb.append(pt.getGLocationID());
                    sb.append(" AND ");
                    sb.append("MACAddress");
                    sb.append("=");
                    sb.append(" '" + pt.getMacAddress() + "'");
                    sql = sb.toString();
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning(
                                "Failed to delete PermittedLocation. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to delete PermittedLocation. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(1);
                        throw new DBAccessException(csvData,
                                "Failed to update PermittedLocation. RETURN=" + result);
                    }
                    break;
                // SET and WHERE use the same two values, so a matching row is rewritten with what
                // it already holds. The count then serves as an existence test, and a pair that is
                // not stored gives error 3.
                case 'M':
                    sb = new StringBuffer();
                    sb.append(" UPDATE   ");
                    sb.append("PermittedLocations");
                    sb.append(" SET ");
                    sb.append("MACAddress= '" + pt.getMacAddress() + "', ");
                    sb.append("GLocation_ID= '" + pt.getGLocationID() + "'");
                    sb.append(" WHERE ");
                    sb.append("GLocation_ID");
                    sb.append("=");
                    sb.append("'" + pt.getGLocationID() + "'");
                    sb.append(" AND ");
                    sb.append("MACAddress");
                    sb.append("=");
                    sb.append("'" + pt.getMacAddress() + "'");

                    sql = sb.toString();
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning(
                                "Failed to update PermittedLocation. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to update PermittedLocation. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData,
                                "Failed to update PermittedLocation. RETURN=" + result);
                    }
                    break;
                // The SELECT and the INSERT use the same pair, so an entry is inserted only when
                // that pair is absent. A pair that is already stored sets error 2 before anything
                // is written.
                default:
                    sb = new StringBuffer();
                    sb.append(" SELECT ");
                    sb.append(" * ");
                    sb.append(" FROM ");
                    sb.append("PermittedLocations");
                    sb.append(" WHERE ");
                    sb.append("GLocation_ID");
                    sb.append("=");
                    sb.append(pt.getGLocationID());
                    sb.append(" AND ");
                    sb.append("MACAddress");
                    sb.append("=");
                    sb.append(" '" + pt.getMacAddress() + "'");
                    sql = sb.toString();
                    try {
                        OrderedMap[] map = dbConnection.select(sql);
                        if (map.length > 0) {
                            Logger.MANAGER.warning("PermittedTerminal [GLocationID:" + pt.getGLocationID()
                                    + "/MACAddress:" + pt.getMacAddress() + "] already exist in db.");
                            csvData.setError(2);
                            throw new DBAccessException(csvData,
                                    "PermittedTerminal [GLocationID:" + pt.getGLocationID() + "/MACAddress:"
                                            + pt.getMacAddress() + "] already exist in db.");
                        }
                    } catch (SQLException e) {
                        Logger.MANAGER.warning(
                                "Failed to select PermittedTerminal. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    // No column list is given, so the values must follow the table's column order:
                    // MAC first, then the location ID, here quoted. Example: MAC aa:bb:cc:dd:ee:ff
                    // and location 7 give, spacing aside, INSERT INTO PermittedLocations
                    // VALUES('aa:bb:cc:dd:ee:ff','7').
                    sb = new StringBuffer();
                    sb.append(" INSERT  ");
                    sb.append(" INTO ");
                    sb.append("PermittedLocations");
                    sb.append(" VALUES( ");
                    sb.append("'" + pt.getMacAddress() + "',");
                    sb.append("'" + pt.getGLocationID() + "')");
                    sql = sb.toString();
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning(
                                "Failed to insert PermittedTerminal. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to insert PermittedTerminal. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData,
                                "Failed to insert PermittedTerminal. RETURN=" + result);
                    }
            }
        }
    }

    public void registerUsers(CSVDataList userList) throws DBAccessException {
        Logger.MANAGER.info("Execute Importing User " + "SIZE=" + userList.size() + " KEY=" + userList.getTag());
        String sql = null;
        int result = 0;
        StringBuffer sb = null;
        for (Iterator iter = userList.iterator(); iter.hasNext();) {
            CSVDataObject csvData = (CSVDataObject) iter.next();
            User user = (User) csvData.getValue();
            char flag = csvData.getFlag();
            switch (flag) {
                case 'I':
                    break;
                case 'D':
                    // A user that still has terminals is not deleted
                    sql = getSQLToGetTerminal(user, userList.getTag());
                    // getSQLToGetTerminal takes the same tag as the delete below, so the terminals
                    // it finds belong to the same user the delete will match. Any match sets error
                    // 2, and nothing is updated for this entry.
                    try {
                        OrderedMap[] map = dbConnection.select(sql);
                        if (map.length > 0) {
                            Logger.MANAGER.warning("Related Terminal exists in db.");
                            csvData.setError(2);
                            throw new DBAccessException(csvData, "Related Terminal exists in db.");
                        }
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to select Terminal. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    // The delete only stamps User_DeleteDate and keeps the row. Lookups that test
                    // User_DeleteDate IS NULL, such as those in registerUserAccountInfo and
                    // getUserModifySql, no longer see the user afterwards.
                    sb = new StringBuffer();
                    sb.append("UPDATE ");
                    sb.append("Users");
                    sb.append(" SET ");
                    sb.append("User_DeleteDate");
                    sb.append("='");
                    sb.append(DateUtils.getSystemDate());
                    sb.append("'");
                    sb.append("WHERE ");
                    // Each tag maps to one column: ID to User_ID, UserID to Identification,
                    // UserName to User_Name and MailAddress to User_Email. Each branch opens the
                    // quoted literal, and the single append after the chain closes it. Example:
                    // tag "username" and name Guest end the statement with WHERE User_Name =
                    // 'Guest'.
                    if (userList.getTag().equalsIgnoreCase("ID")) {
                        sb.append("User_ID");
                        sb.append(" = '");
                        sb.append(user.getUserID());
                    } else if (userList.getTag().equalsIgnoreCase("UserID")) {
                        sb.append("Identification");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(user.getIdentification()));
                    } else if (userList.getTag().equalsIgnoreCase("UserName")) {
                        sb.append("User_Name");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(user.getName()));
                    } else if (userList.getTag().equalsIgnoreCase("MailAddress")) {
                        sb.append("User_Email");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(user.getMailAddress()));
                    }
                    sb.append("'");
                    sql = sb.toString();
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to delete User. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    // No updated row sets error 1, as in the other deletes that match nothing.
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to delete User. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(1);
                        throw new DBAccessException(csvData, "Failed to update User. RETURN=" + result);
                    }
                    break;
                // getUserModifySql rewrites identification, name, kana, mail, address, phone and
                // info, sending blanks to NULL, and it matches live rows only. A user that is
                // already soft-deleted counts zero rows and gives error 3.
                case 'M':
                    sql = getUserModifySql(user, userList.getTag());
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to update User. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to update User. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData, "Failed to update User. RETURN=" + result);
                    }
                    break;
                default:
                    // Unlike the other insert paths, no SELECT comes first, so any rejection of
                    // the new row arrives from the database as an SQLException and sets error 3.
                    // getRegisterUserSql writes the user ID unquoted and leaves out every blank
                    // optional column.
                    sql = getRegisterUserSql(user);
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to insert PermittedTerminal. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to insert PermittedTerminal. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData, "Failed to insert PermittedTerminal. RETURN=" + result);
                    }
            }
        }
    }

	/**
	 * Registers the UserOption data.
	 * @param userAccountList target data to be registered.
	 * @exception DBAccessException a data access error occured.
	 */
	public void registerUserAccountInfo(CSVDataList userAccountList)
		throws DBAccessException {
		
		// Each row's value is a String array. Index 0 is the user ID, 3 the value stored under the
		// ACCOUNT attribute in UserOptions, 4 the user type and 5 the password in Users. The add
		// path attaches these to a live user, 'D' removes the user's options and clears the
		// password, and 'M' overwrites them. Error codes 5 to 8 appear only in this method, while
		// 3 still means an SQL or count failure.
		Logger.MANAGER.info("Execute Importing UserOption SIZE=" 
		+ userAccountList.size() + " KEY=" + userAccountList.getTag());
		
		// Holds the last statement built, so each failure log shows the statement that failed.
		String sql = null;

		int result = 0;
		
		Iterator iter = userAccountList.iterator();
		
		while(iter.hasNext()){
			CSVDataObject csvData = (CSVDataObject)iter.next();
			
			// The add and 'M' paths read indexes 0, 3, 4 and 5, so those rows need at least six
			// elements. The 'D' path reads only index 0.
			String[] user = (String[])csvData.getValue();

			// A new buffer and result array are made for each row, while sql and result carry over
			// between rows. Each is reassigned before it is read, so no earlier row's statement or
			// count is used for a later row.
			char flag = csvData.getFlag();
			
			StringBuffer sb = null;
			
			OrderedMap[] maps = null;
			
			switch(flag){
			// Any flag not listed below, including an unexpected one, takes this add path. All
			// checks run before the first write, so a row rejected by a check writes nothing.
			default:
				// Data duplicate check
				boolean isExistsUserType = true;
				
				// check user account table
				sb = new StringBuffer();
				sb.append("SELECT * FROM ");
				sb.append("Users");
				sb.append(" WHERE ");
				sb.append("User_ID");
				sb.append(" = ");
				sb.append("'");
				// Values here go through escapeSQLLiteral, which doubles single quotes, rather
				// than the DataManager.escapeSpecials used elsewhere in the class. Example: user
				// ID 42 gives SELECT * FROM Users WHERE User_ID = '42' AND User_DeleteDate IS
				// NULL.
				sb.append(escapeSQLLiteral(user[0]));
				sb.append("'");
				sb.append(" AND ");
				sb.append("User_DeleteDate");
				sb.append(" IS NULL");
				
				sql = sb.toString();
				
				try{
					maps = dbConnection.select(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning(
						"Failed to add User account. ERROR=" + e.getMessage()
						+ " SQL=" + sql
					);

					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					
					throw new DBAccessException(csvData, e);
				}
				
				// Error 5 means there is no user row with a null User_DeleteDate for this ID.
				if(maps.length < 1){
					Logger.MANAGER.warning(
						"Failed to add User account. RETURN=" + 
						" SQL=" + sql
					);

					csvData.setError(5);
										
					throw new DBAccessException(csvData,
					"Failed to add User account because the user data does not exist.");
				}

				// A null or blank User_Type lets the add path set the type later. An existing type
				// is never overwritten here.
				if(	maps[0].get("User_Type") == null || 
					(maps[0].get("User_Type").trim()).length() < 1){
					isExistsUserType = false;
				}
				
				// An account value counts as given only when it is non-null and not all
				// whitespace; blank values skip the checks and the insert below.
				if(user[3] != null && user[3].trim().length() > 0){
					// check user option table
					sb = new StringBuffer();
					sb.append("SELECT * FROM ");
					sb.append("UserOptions");
					sb.append(" WHERE ");
					sb.append("User_ID");
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[0]));
					sb.append("'");
					sb.append(" AND ");
					sb.append("Attribute");
					sb.append(" = ");
					sb.append("'");
					sb.append("ACCOUNT");
					sb.append("'");
					
					sql = sb.toString();
					
					try{
						// This looks for any ACCOUNT option of this user, whatever its value. A
						// stored row equal to the new value counts too, so adding the same account
						// to a user a second time gives error 6 rather than passing.
						maps = dbConnection.select(sql);
					}catch(SQLException e){
						Logger.MANAGER.warning(
							"Failed to add User account. ERROR=" + e.getMessage()
							+ " SQL=" + sql
						);

						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						
						throw new DBAccessException(csvData, e);
					}
					
					// Error 6 means this user already has an ACCOUNT option.
					if(maps.length > 0){
						Logger.MANAGER.warning(
							"Failed to add User account. RETURN=" + 
							" SQL=" + sql
						);

						csvData.setError(6);
						
						throw new DBAccessException(csvData,
						"Failed to add User account because the user account already registered.");
					}
					
					// check another user account duplicate
					sb = new StringBuffer();
					sb.append("SELECT * FROM ");
					sb.append("UserOptions");
					sb.append(" WHERE ");
					sb.append("Attribute");
					sb.append(" = ");
					sb.append("'");
					sb.append("ACCOUNT");
					sb.append("'");
					sb.append(" AND ");
					sb.append("Value");
					sb.append(" = ");
					sb.append("'");
					// Because the check above passed, this user has no ACCOUNT row, so any match
					// belongs to another user and gives error 7.
					sb.append(escapeSQLLiteral(user[3]));
					sb.append("'");
					
					sql = sb.toString();
					
					try{
						// The DBAccessException for error 7 is thrown inside this try but is not
						// an SQLException. It leaves through the catch untouched and keeps code 7.
						maps = dbConnection.select(sql);

						if(maps.length > 0){
							Logger.MANAGER.warning(
								"Failed to add User account because of account duplicate. RETURN=" + 
								" SQL=" + sql
							);

							csvData.setError(7);
							
							throw new DBAccessException(csvData,
							"Failed to add User account because account duplicate.");
						}
					}catch(SQLException e){
						Logger.MANAGER.warning(
							"Failed to add User option. ERROR=" + e.getMessage()
							+ " SQL=" + sql
						);

						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						
						throw new DBAccessException(csvData, e);
					}
				}
				
				// A password is accepted only if the stored one is still null. A user with a
				// password, or with no live row, gets error 8.
				if(user[5] != null && user[5].trim().length() > 0){
					sb = new StringBuffer();
					sb.append("SELECT * FROM ");
					sb.append("Users");
					sb.append(" WHERE ");
					sb.append("User_ID");
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[0]));
					sb.append("'");
					sb.append(" AND ");
					sb.append("User_Password");
					sb.append(" IS NULL");
					sb.append(" AND ");
					sb.append("User_DeleteDate");
					sb.append(" IS NULL");
					
					sql = sb.toString();
					
					try{
						maps = dbConnection.select(sql);
					}catch(SQLException e){
						Logger.MANAGER.warning(
							"Failed to add User account. ERROR=" + e.getMessage()
							+ " SQL=" + sql
						);

						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						
						throw new DBAccessException(csvData, e);
					}

					
					if(maps.length < 1){
						Logger.MANAGER.warning(
							"Failed to add User account. RETURN=" + 
							" SQL=" + sql
						);

						csvData.setError(8);
											
						throw new DBAccessException(csvData,
						"Failed to add User account because the user password already registered.");
					}
				}
				
				// Inserts user option
				if(user[3] != null && user[3].trim().length() > 0){
					// The option row stores the operator text "==" next to the attribute. Example:
					// user 42 with account guest gives INSERT INTO UserOptions (User_ID,
					// Attribute, Op, Value) VALUES ('42', 'ACCOUNT', '==', 'guest'). The option is
					// written before the Users update, so a failure of that update leaves this row
					// in the open transaction.
					sb = new StringBuffer();
					sb.append("INSERT INTO ");
					sb.append("UserOptions");
					sb.append(" (User_ID, Attribute, Op, Value) VALUES (");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[0]));
					sb.append("'");
					sb.append(", ");
					sb.append("'");
					sb.append("ACCOUNT");
					sb.append("'");
					sb.append(", ");
					sb.append("'");
					sb.append("==");
					sb.append("'");
					sb.append(", ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[3]));
					sb.append("'");
					sb.append(")");
					
					sql = sb.toString();
					
					try{
						result = dbConnection.execute(sql);
					}catch(SQLException e){
						Logger.MANAGER.warning(
							"Failed to insert UserOption. ERROR=" + e.getMessage()
							+ " SQL=" + sql
						);

						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						
						throw new DBAccessException(csvData, e);
					}
					
					if(result < 1){
						Logger.MANAGER.warning(
							"Failed to insert UserOption. RETURN=" + result  
							+ " SQL=" + sql
						);

						csvData.setError(3);
											
						throw new DBAccessException(csvData,
						"Failed to insert UserOption. RETURN=" + result);
					}
				}
				
				// When a password is given, the type is written in the same UPDATE. The else
				// branch below writes the type alone when no password is given. Example: password
				// p1, type "a" and a blank stored type give UPDATE Users SET User_Password = 'p1',
				// User_Type = 'a' WHERE User_ID = '42' AND User_DeleteDate IS NULL.
				if(user[5] != null && user[5].trim().length() > 0){
					// Update user table
					sb = new StringBuffer();
					sb.append("UPDATE ");
					sb.append("Users");
					sb.append(" SET ");
					
					sb.append("User_Password");
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[5]));
					sb.append("'");
					
					// Only "A" or "U", in either case, passes this test, so user[4] is one of a,
					// A, u, U when appended.
					if(!isExistsUserType && 
						("A".equalsIgnoreCase(user[4]) 
						|| "U".equalsIgnoreCase(user[4])))
					{
						sb.append(", ");
						sb.append("User_Type");
						sb.append(" = ");
						sb.append("'");
						sb.append(user[4]);
						sb.append("'");
					}
					
					sb.append(" WHERE ");
					sb.append("User_ID");
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[0]));
					sb.append("'");
					sb.append(" AND ");
					sb.append("User_DeleteDate");
					sb.append(" IS NULL");
					
					sql = sb.toString();
					
					try{
						result = dbConnection.execute(sql);
					}catch(SQLException e){
						Logger.MANAGER.warning(
							"Failed to insert udpate user table while adding user account. ERROR=" 
							+ e.getMessage() + " SQL=" + sql
						);

						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						
						throw new DBAccessException(csvData, e);
					}
					
					// Zero rows updated is treated as failure with error 3, like an SQL error.
					if(result < 1){
						Logger.MANAGER.warning(
							"Failed to insert udpate user table while adding user account. RETURN=" 
							+ result + " SQL=" + sql
						);

						csvData.setError(3);
											
						throw new DBAccessException(csvData,
						"Failed to insert UserOption. RETURN=" + result);
					}
				}else{
					// Only user type updates.
					if(!isExistsUserType && 
						("A".equalsIgnoreCase(user[4]) 
						|| "U".equalsIgnoreCase(user[4])))
					{
						// A row can reach the end of the add path with no write at all: its
						// account is blank, it has no password, and its type is not A or U or one
						// is already stored. Only the SELECT checks run, and the entry still
						// counts as done.
						sb = new StringBuffer();
						sb.append("UPDATE ");
						sb.append("Users");
						sb.append(" SET ");

						sb.append("User_Type");
						sb.append(" = ");
						sb.append("'");
						sb.append(user[4]);
						sb.append("'");
							
						sb.append(" WHERE ");
						sb.append("User_ID");
						sb.append(" = ");
						sb.append("'");
						sb.append(escapeSQLLiteral(user[0]));
						sb.append("'");
						sb.append(" AND ");
						sb.append("User_DeleteDate");
						sb.append(" IS NULL");
						
						sql = sb.toString();
						try{
							result = dbConnection.execute(sql);
						}catch(SQLException e){
							Logger.MANAGER.warning(
								"Failed to insert udpate user table while adding user account. ERROR=" 
								+ e.getMessage() + " SQL=" + sql
							);

							csvData.setError(3);
							csvData.setErrorMessage(e.getLocalizedMessage());
							
							throw new DBAccessException(csvData, e);
						}
						
						if(result < 1){
							Logger.MANAGER.warning(
								"Failed to insert udpate user table while adding user account. RETURN=" 
								+ result + " SQL=" + sql
							);

							csvData.setError(3);
												
							throw new DBAccessException(csvData,
							"Failed to insert UserOption. RETURN=" + result);
						}
					}
				}
			break;
			// Requires a live user row; otherwise error 5.
			case 'D':
				// check the user exists
				sb = new StringBuffer();
				sb.append("SELECT * FROM ");
				sb.append("Users");
				sb.append(" WHERE ");
				sb.append("User_ID");
				sb.append(" = ");
				sb.append("'");
				sb.append(escapeSQLLiteral(user[0]));
				sb.append("'");
				sb.append(" AND ");
				sb.append("User_DeleteDate");
				sb.append(" IS NULL");
				
				sql = sb.toString();
				
				try{
					maps = dbConnection.select(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning(
						"Failed to delete user option. ERROR=" + e.getMessage()
						+ " SQL=" + sql
					);

					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					
					throw new DBAccessException(csvData, e);
				}
				
				if(maps.length < 1){
					Logger.MANAGER.warning(
						"Failed to add User account. RETURN=" + 
						" SQL=" + sql
					);

					csvData.setError(5);
					
					
					throw new DBAccessException(csvData,
					"Failed to delete User account because the user data does not exist.");
				}
				
				// Delete user Options
				sb = new StringBuffer();
				// The result is not checked, so a user with no options passes.
				sb.append("DELETE FROM ");
				sb.append("UserOptions");
				sb.append(" WHERE ");
				sb.append("User_ID");
				sb.append(" = ");
				sb.append("'");
				sb.append(escapeSQLLiteral(user[0]));
				sb.append("'");
				
				sql = sb.toString();
				
				try{
					// Every option of the user is deleted, not only the ACCOUNT attribute, so any
					// other UserOptions rows of this user go as well.
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning(
						"Failed to delete user option. ERROR=" + e.getMessage()
						+ " SQL=" + sql
					);

					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());

					throw new DBAccessException(csvData, e);
				}

				// Clear the user password; the user table row itself is not deleted.
				sb = new StringBuffer();
				sb.append("UPDATE ");
				sb.append("Users");
				sb.append(" SET ");
				sb.append("User_Password");
				sb.append(" = ");
				sb.append("NULL");
				sb.append(" WHERE ");
				sb.append("User_ID");
				sb.append(" = ");
				sb.append("'");
				sb.append(escapeSQLLiteral(user[0]));
				sb.append("'");
				sb.append(" AND ");
				sb.append("User_DeleteDate");
				sb.append(" IS NULL");
				
				sql = sb.toString();
				
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning(
						"Failed to delete user account. ERROR=" + e.getMessage()
						+ " SQL=" + sql
					);

					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());

					throw new DBAccessException(csvData, e);
				}
			// Neither count on this path is checked. The SELECT at its start has already shown
			// that the live row exists, and SQL failures still set error 3.
			break;
			// Such rows cause no database access and no error.
			case 'I':
				// rows with this flag are skipped here
			break;
	 		case 'M':
				// Becomes true only when an account value is given and this user already has an
				// ACCOUNT row. It chooses between UPDATE and INSERT below.
				boolean accountIsExists = false;
					
				// check the user exists
				sb = new StringBuffer();
				sb.append("SELECT * FROM ");
				sb.append("Users");
				sb.append(" WHERE ");
				sb.append("User_ID");
				sb.append(" = ");
				sb.append("'");
				sb.append(escapeSQLLiteral(user[0]));
				sb.append("'");
				sb.append(" AND ");
				sb.append("User_DeleteDate");
				sb.append(" IS NULL");
				
				sql = sb.toString();
				
				try{
					// As on the other paths, the live-row check runs first, and error 5 ends the
					// entry before any write.
					maps = dbConnection.select(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning(
						"Failed to modify User account. ERROR=" + e.getMessage()
						+ " SQL=" + sql
					);

					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					
					throw new DBAccessException(csvData, e);
				}
				if(maps.length < 1){
					Logger.MANAGER.warning(
						"Failed to modify User account. RETURN=" + 
						" SQL=" + sql
					);

					csvData.setError(5);
										
					throw new DBAccessException(csvData,
					"Failed to modify User account because the user data does not exist.");
				}
				
				//check acccount if provided
				if(user[3] != null && user[3].trim().length() > 0){
					// check user option table
					//check another user account exists
					sb = new StringBuffer();
					// This search spans all users. Only the first returned row's User_ID is
					// compared with index 0, as text.
					sb.append("SELECT * FROM ");
					sb.append("UserOptions");
					sb.append(" WHERE ");
					sb.append("Attribute");
					sb.append(" = ");
					sb.append("'");
					sb.append("ACCOUNT");
					sb.append("'");
					sb.append(" AND ");
					sb.append("Value");
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[3]));
					sb.append("'");
					
					sql = sb.toString();
					
					try{
						maps = dbConnection.select(sql);
					}catch(SQLException e){
						Logger.MANAGER.warning(
							"Failed to modify User account. ERROR=" + e.getMessage()
							+ " SQL=" + sql
						);

						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						
						throw new DBAccessException(csvData, e);
					}
					
					if(maps.length > 0){
						// Error 7 is set only when the value belongs to a different user ID; the
						// same user may keep the same value.
						if(!maps[0].get("User_ID").equals(user[0])){
							Logger.MANAGER.warning(
								"Failed to modify User account. RETURN=" + 
								" SQL=" + sql
							);

							csvData.setError(7);
							
							throw new DBAccessException(csvData,
							"Failed to add User account because the user account already registered.");
						}
					}
					
					// check if user account exists
					sb = new StringBuffer();
					sb.append("SELECT * FROM ");
					sb.append("UserOptions");
					sb.append(" WHERE ");
					sb.append("User_ID");
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[0]));
					sb.append("'");
					sb.append(" AND ");
					sb.append("Attribute");
					sb.append(" = ");
					sb.append("'");
					sb.append("ACCOUNT");
					sb.append("'");
					
					sql = sb.toString();
					
					try{
						// This second lookup tells whether the user already has an ACCOUNT option,
						// so the write below updates that row instead of adding a second one.
						maps = dbConnection.select(sql);
					}catch(SQLException e){
						Logger.MANAGER.warning(
							"Failed to modify User account. ERROR=" + e.getMessage()
							+ " SQL=" + sql
						);

						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						
						throw new DBAccessException(csvData, e);
					}
					
					if(maps.length > 0){
						accountIsExists = true;
					}
				}
				
				// modification user table first
				sb = new StringBuffer();
				// As the add path, this writes the password only when one is given (else the
				// stored one is set to itself); unlike it, it writes the type whenever A or U is
				// given, even over an existing one.
				sb.append("UPDATE ");
				sb.append("Users");
				sb.append(" SET ");
				sb.append("User_Password");
				sb.append(" = ");
				if(user[5] != null && user[5].trim().length() > 0){
					sb.append("'");
					sb.append(escapeSQLLiteral(user[5]));
					sb.append("'");
				}else{
					sb.append("User_Password");
				}
				
				// Example: index 4 "u" and a blank index 5 give UPDATE Users SET User_Password =
				// User_Password, User_Type = 'u' WHERE User_ID = '42' AND User_DeleteDate IS NULL.
				// The stored password is kept and the type is set.
				if("A".equalsIgnoreCase(user[4]) 
				|| "U".equalsIgnoreCase(user[4])){
					sb.append(", ");
					sb.append("User_Type");
					sb.append(" = ");
					sb.append("'");
					sb.append(user[4]);
					sb.append("'");
				}
				
				sb.append(" WHERE ");
				sb.append("User_ID");
				sb.append(" = ");
				sb.append("'");
				sb.append(escapeSQLLiteral(user[0]));
				sb.append("'");
				sb.append(" AND ");
				sb.append("User_DeleteDate");
				sb.append(" IS NULL");
				
				sql = sb.toString();
				
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning(
						"Failed to modify User account. ERROR=" + e.getMessage()
						+ " SQL=" + sql
					);

					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					
					throw new DBAccessException(csvData, e);
				}
				
				// Zero rows here means the user row was gone or deleted after the check above;
				// error 5 is set as for a missing user.
				if(result < 1){
					Logger.MANAGER.warning(
						"Failed to modify User account. RETURN=" + 
						" SQL=" + sql
					);

					csvData.setError(5);
										
					throw new DBAccessException(csvData,
					"Failed to modify User account because the user data does not exist.");
				}
								
				//modify user options, as the add path only when an account is given
				if(user[3] == null || user[3].trim().length() < 1){
					break;
				}
				sb = new StringBuffer();
				
				// Example: user 42, who already has an ACCOUNT row, and the new value guest2 give
				// UPDATE UserOptions SET Value = 'guest2' WHERE User_ID = '42' AND Attribute =
				// 'ACCOUNT'. Without such a row the INSERT in the else branch is built instead.
				if(accountIsExists){
					sb.append("UPDATE ");
					sb.append("UserOptions");
					sb.append(" SET ");
					sb.append("Value");//attribute value
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[3]));
					sb.append("'");
					sb.append(" WHERE ");
					sb.append("User_ID");
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[0]));
					sb.append("'");
					sb.append(" AND ");
					sb.append("Attribute");
					sb.append(" = ");
					sb.append("'");
					sb.append("ACCOUNT");
					sb.append("'");
				}else{
					sb.append("INSERT INTO ");
					sb.append("UserOptions");
					sb.append(" (User_ID, Attribute, Op, Value) VALUES (");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[0]));
					sb.append("'");
					sb.append(", ");
					sb.append("'");
					sb.append("ACCOUNT");
					sb.append("'");
					sb.append(", ");
					sb.append("'");
					sb.append("==");
					sb.append("'");
					sb.append(", ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[3]));
					sb.append("'");
					sb.append(")");					
				}
				
				sql = sb.toString();
				
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning(
						"Failed to modify User account. ERROR=" + e.getMessage()
						+ " SQL=" + sql
					);

					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					
					throw new DBAccessException(csvData, e);
				}
				
				// This failure sets error 1, unlike the other paths.
				if(result < 1){
					Logger.MANAGER.warning(
						"Failed to modify User account. RETURN=" + 
						" SQL=" + sql
					);

					csvData.setError(1);
										
					throw new DBAccessException(csvData,
					"Failed to modify User account because the user data does not exist.");
				}
			break;
			}
		}
	}
	
	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL literal.
	 * A null value is returned as is.
	 */
	private static String escapeSQLLiteral(String value){
		if(value == null){
			return null;
		}
		StringBuffer escaped = new StringBuffer(value.length());
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			// Example: it's becomes it''s, which the database reads back as the original text
			// inside a quoted literal. No other character is changed.
			if(c == '\''){
				escaped.append('\'');
			}
			escaped.append(c);
		}
		return escaped.toString();
	}
	
	/**
	 * The key is compared without regard to case. "ID" compares Terminal_UserID with the user ID
	 * directly and uses no join. The other keys join Users on Terminal_UserID = User_ID and match
	 * a single column. A null key throws NullPointerException.
	 */
	private String getSQLToGetTerminal(User user, String key){
		StringBuffer sb = new StringBuffer();
		
		sb.append("SELECT * FROM ");
		sb.append("Terminal");
		
		// Example: tag "ID" and user ID 42 give SELECT * FROM Terminal WHERE Terminal_UserID=42,
		// with no join.
		if(key.equalsIgnoreCase("ID")){
			sb.append(" WHERE ");
			sb.append("Terminal_UserID");
			sb.append("=");
			// The ID is appended without quotes.
			sb.append(user.getUserID());
			
			return sb.toString();
		}

		// The join puts the owner's user columns next to each terminal, so the WHERE below can
		// test Identification, User_Name or User_Email. Only terminals whose owner matches are
		// returned.
		sb.append(" LEFT JOIN ");
		sb.append("Users");
		sb.append(" ON ");
		sb.append("Terminal");
		sb.append(".");
		sb.append("Terminal_UserID");
		sb.append("=");
		sb.append("Users");
		sb.append(".");
		sb.append("User_ID");
		
		sb.append(" WHERE ");
		
		if(key.equalsIgnoreCase("UserID")){
			// The value is escaped for the dialect by DataManager.escapeSpecials.
			sb.append("Identification");
			sb.append(" = ");
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getIdentification()));
		}else if(key.equalsIgnoreCase("UserName")){
			sb.append("User_Name");
			sb.append(" = ");
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getName()));
		}else if(key.equalsIgnoreCase("MailAddress")){
			sb.append("User_Email");
			sb.append(" = ");
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getMailAddress()));
		}
		// One quote closes the literal opened by whichever branch ran. Example: tag "UserName" and
		// name Guest end the statement with WHERE User_Name = 'Guest'.
		sb.append("'");
		return sb.toString();
	}

	public void registerTerminal(CSVDataList termList)
			throws DBAccessException {
		// 'I' is skipped. 'M' updates the terminal found by name or MAC, 'D' deletes it after a
		// reference check against PermittedLocations, and any other flag inserts a new terminal
		// after a MAC check. The IP field may hold comma-separated addresses: the first goes into
		// the Terminal row and the rest into TerminalAddress rows. Error codes: 4 for a reference
		// or name clash under the name key, 2 for a MAC in use or referenced under the MAC key, 3
		// for SQL failures, and 1 for a delete that removed nothing.
		Logger.MANAGER.info("Execute Importing Terminal SIZE=" + termList.size()+" KEY="+termList.getTag());
		String sql = null;
		int result = 0;
		Iterator iter = termList.iterator();
		while (iter.hasNext()) {
			StringBuffer sb;
			CSVDataObject csvData = (CSVDataObject)iter.next();
			Terminal terminal = (Terminal)csvData.getValue();
			char flag = csvData.getFlag();
			switch(flag){
			case 'I':
				break;
			case 'M':
				// The extra checks run only for the TerminalName tag, because only that key lets
				// the update change the stored MAC of the matched row. Under the MAC key the WHERE
				// already fixes the MAC.
				if("TerminalName".equalsIgnoreCase(termList.getTag())){
					// The query finds terminals with this name whose MAC appears in
					// PermittedLocations and differs from the new MAC. Any hit means the update
					// would replace a MAC that permitted locations still use, so the entry fails
					// with error 4.
					sql = getSQLToCheckReferenceMACFromName(terminal.getTerminalName(), terminal.getMACAddress());
					try{
						OrderedMap[] referMAC = dbConnection.select(sql);
						if(referMAC.length > 0){
								String log = "Terminal [" + terminal.getTerminalName() + "] is referenced from PermittedTerminal.";
								Logger.MANAGER.warning(log);
								csvData.setError(4);
								throw new DBAccessException(csvData, log);
						}
					}catch(SQLException e){
						Logger.MANAGER.warning("Failed to select Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						throw new DBAccessException(csvData, e);
					}
					// A different terminal that already holds the new MAC under another name would
					// collide with the renamed terminal, so that case sets error 2.
					sb = new StringBuffer();
					sb.append("SELECT ").append(" * ").append(" FROM ").append("Terminal");
					sb.append(" WHERE ").append("Terminal_MACAddress").append("='").append(terminal.getMACAddress()).append("'");
					sb.append(" AND ").append("Terminal_Name").append(" <> ").append("'").append(DataManager.escapeSpecials(terminal.getTerminalName())).append("'");
					sql = sb.toString();
					try{
						OrderedMap[] map = dbConnection.select(sql);
						if(map.length > 0){
							Logger.MANAGER.warning("Terminal ["+terminal.getMACAddress()+"] already exist in db.");
							csvData.setError(2);
							throw new DBAccessException(csvData,"Terminal ["+terminal.getMACAddress()+"] already exist in db.");
						}
					}catch(SQLException e){
						Logger.MANAGER.warning("Failed to select Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						throw new DBAccessException(csvData, e);
					}
				}
				try{
					// Under the name key, the matched row's old MAC may differ from the new one,
					// so its TerminalAddress rows are removed by the old MAC before the update.
					// More than one terminal with the name sets error 4. With none there is
					// nothing to clear.
					if("TerminalName".equalsIgnoreCase(termList.getTag())){
						StringBuffer sqlBf = new StringBuffer();
						sqlBf.append("SELECT ").append("Terminal_MACAddress").append(" FROM ").append("Terminal")
						.append(" WHERE ").append("Terminal_Name").append(" LIKE ").append("'").append(DataManager.escapeSpecialsForLike(terminal.getTerminalName())).append("'");
						OrderedMap[] macMap = dbConnection.select(sqlBf.toString());
						if(macMap.length > 1){
							String log = "Terminal [" + terminal.getTerminalName() + "] is referenced from PermittedTerminal.";
							Logger.MANAGER.warning(log);
							csvData.setError(4);
							throw new DBAccessException(csvData, log);
						}else if(macMap.length == 1){
							String macAddress = macMap[0].get("Terminal_MACAddress");
							sql = getTerminalIPTBLDeletionSQL(macAddress);
							Logger.MANAGER.fine("Sql = "+ sql);
							Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
							dbConnection.execute(sql);
						}
					}
					// Rows under the new MAC are cleared too, so the extra addresses written below
					// replace the stored set instead of adding to it. The counts of these deletes
					// are not checked, since a terminal may have no extra addresses.
					sql = getTerminalIPTBLDeletionSQL(terminal.getMACAddress());
					Logger.MANAGER.fine("Sql = "+ sql);
					Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
					dbConnection.execute(sql);
					sql = getTerminalModifySql(terminal,termList.getTag());
					result = dbConnection.execute(sql);
					if(terminal.getIpAddress() !=null && terminal.getIpAddress().trim().length()>0){
				    	String[] ipArray = terminal.getIpAddress().split(",");
				    	if(ipArray.length > 1){
					    	for(int i=1;i<ipArray.length;i++){
					    		if( ipArray[i]==null || ipArray[i].trim().length() < 1) continue;
					    		sql = getTerminalIPRegisterSQL(terminal.getMACAddress(),terminal.getAddressType(),ipArray[i]);
					    		Logger.MANAGER.fine("Sql = " + sql);
								Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
								dbConnection.execute(sql);
					    	}
				    	}
				    }
				} catch(SQLException e) {
					Logger.MANAGER.warning("Failed to update Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				// result holds the Terminal UPDATE count but is checked only after the extra
				// addresses are inserted. By then sql holds the last statement built, so this log
				// can show an address insert rather than the update.
				if(result < 1){
					Logger.MANAGER.warning("Failed to update Terminal. RETURN=" + result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData,"Failed to update Terminal. RETURN="+ result);
				}
				break;
			case 'D':
				// Under the name key, the reference check passes an empty new MAC, so any MAC
				// under that name that PermittedLocations uses blocks the delete with error 4.
				// Under the MAC key, the check below looks at that one MAC and sets error 2.
				if("TerminalName".equalsIgnoreCase(termList.getTag())){
					sql = getSQLToCheckReferenceMACFromName(terminal.getTerminalName(), "");
					try{
						OrderedMap[] referMAC = dbConnection.select(sql);
						if(referMAC.length > 0){
								String log = "Terminal [" + terminal.getTerminalName() + "] is referenced from PermittedTerminal.";
								Logger.MANAGER.warning(log);
								csvData.setError(4);
								throw new DBAccessException(csvData, log);
						}
					} catch(SQLException e) {
						Logger.MANAGER.warning("Failed to select Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						throw new DBAccessException(csvData, e);
					}
					sb = new StringBuffer();
					sb.append("delete from ").append("Terminal").append(" where ");
					sb.append("Terminal_Name").append(" ='").append(DataManager.escapeSpecials(terminal.getTerminalName())).append("'");
				} else {
					sql = getSQLToCheckReferenceMAC(terminal.getMACAddress());
					try{
						OrderedMap[] referMAC = dbConnection.select(sql);
						if(referMAC.length > 0){
								String log = "Terminal [" + terminal.getMACAddress() + "] is referenced from PermittedTerminal.";
								Logger.MANAGER.warning(log);
								csvData.setError(2);
								throw new DBAccessException(csvData, log);
						}
					}catch(SQLException e){
						Logger.MANAGER.warning("Failed to select Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						throw new DBAccessException(csvData, e);
					}
					sb = new StringBuffer();
					sb.append("delete from ").append("Terminal").append(" where ");
					sb.append("Terminal_MACAddress").append(" ='").append(terminal.getMACAddress()).append("'");
				}
				// The statement built in the chosen branch stays in sql for the delete and for the
				// log. The TerminalAddress delete below uses its own variable.
				sql = sb.toString();

				try{
					// Extra addresses are removed by the entry's MAC even when the Terminal row is
					// deleted by name, and that count is ignored. Only the Terminal delete is
					// checked, and zero rows sets error 1.
					String deletionSQL = getTerminalIPTBLDeletionSQL(terminal.getMACAddress());
			    	Logger.MANAGER.fine("Sql = "+ deletionSQL);
					Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
					dbConnection.execute(deletionSQL);
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning("Failed to delete Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if(result < 1){
					Logger.MANAGER.warning("Failed to delete Terminal. RETURN="+result + " SQL=" + sql);
					csvData.setError(1);
					throw new DBAccessException(csvData,"Failed to update Terminal. RETURN="+ result);
				}
				break;
			// A stored terminal with the same MAC sets error 2. Otherwise any TerminalAddress rows
			// left under that MAC are cleared before the insert, so leftovers from an earlier
			// terminal with this MAC do not attach to the new one.
			default:
				sb = new StringBuffer();
				sb.append("SELECT ").append(" * ").append(" FROM ").append("Terminal");
				sb.append(" WHERE ").append("Terminal_MACAddress").append("='").append(terminal.getMACAddress()).append("'");
				sql = sb.toString();
				try{
					OrderedMap[] map = dbConnection.select(sql);
					if(map.length > 0){
						Logger.MANAGER.warning("Terminal ["+terminal.getMACAddress()+"] already exist in db.");
						csvData.setError(2);
						throw new DBAccessException(csvData,"Terminal ["+terminal.getMACAddress()+"] already exist in db.");
					}
				}catch(SQLException e){
					Logger.MANAGER.warning("Failed to select Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				try{
					sql = getTerminalIPTBLDeletionSQL(terminal.getMACAddress());
			    	Logger.MANAGER.fine("Sql = "+ sql);
					Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
					dbConnection.execute(sql);
					sql = getRegisterTerminalSql(terminal);
			    	Logger.MANAGER.fine("Sql = "+sql);
					Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
				    result = dbConnection.execute(sql);
				    // Here the count is checked inside the try, right after the insert, so a
				    // failed insert stops before any TerminalAddress row is added.
				    if(result < 1){
				    	Logger.MANAGER.warning("Failed to insert Terminal. RETURN=" + result + " SQL=" + sql);
				    	csvData.setError(3);
						throw new DBAccessException(csvData,"Failed to insert Terminal. RETURN=" + result);
				    }
				    if(terminal.getIpAddress() !=null && terminal.getIpAddress().trim().length()>0){
				    	String[] ipArray = terminal.getIpAddress().split(",");
				    	if(ipArray.length > 1){
					    	for(int i=1;i<ipArray.length;i++){
					    		if( ipArray[i]==null || ipArray[i].trim().length() < 1) continue;
					    		sql = getTerminalIPRegisterSQL(terminal.getMACAddress(),terminal.getAddressType(),ipArray[i]);
					    		Logger.MANAGER.fine("Sql = "+sql);
								Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
								dbConnection.execute(sql);
					    	}
				    	}
				    }
				} catch(SQLException e) {
				  	Logger.MANAGER.warning("Failed to insert Terminal. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
			}
		}
		// Reached only when every entry succeeded, because any failure throws earlier. The history
		// files are written now, before the caller commits, so a later rollback leaves the history
		// rows in place.
		csvDataList = termList;
		writeTerminalRegDel();
	}

	public void registerSwitch(CSVDataList swlist)
			throws DBAccessException {
		// 'M' updates a live switch chosen by the tag, and 'D' soft-deletes by stamping
		// Switch_Deletedate. 'I' is skipped, and other flags insert after a duplicate check. The
		// tags SwitchName and SwitchAddress pick the name or IP address; any other tag uses
		// Switch_ID.
		Logger.MANAGER.info("Execute Importing Switch SIZE=" + swlist.size()+" KEY="+swlist.getTag());
		StringBuffer sb;
		String sql = null;
		int result = 0;
		Iterator iter = swlist.iterator();
		while (iter.hasNext()) {
			CSVDataObject csvData = (CSVDataObject)iter.next();
			Switch sw = (Switch)csvData.getValue();
			char flag = csvData.getFlag();
			switch(flag){
			case 'I':
				break;
			// getSwitchModifySql matches only rows with no delete date, so an entry for a
			// soft-deleted switch updates nothing and sets error 3.
			case 'M':
				sql = getSwitchModifySql(sw,swlist.getTag());
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning("Failed to update Switch. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if(result < 1){
					Logger.MANAGER.warning("Failed to update Switch. RETURN="+result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData,"Failed to update Switch. RETURN="+ result);
				}
				break;
			case 'D':
				sb = new StringBuffer();
				sb.append("UPDATE ").append("Switch");
				sb.append(" SET ").append("Switch_Deletedate").append("='").append(DateUtils.getSystemDate()).append("'");
				sb.append("WHERE ");
				if(swlist.getTag().equalsIgnoreCase("SwitchName")){
					sb.append("Switchname").append(" = '").append(DataManager.escapeSpecials(sw.getSwitchName())).append("'");
				}else if(swlist.getTag().equalsIgnoreCase("SwitchAddress")){
					sb.append("IPAddress").append(" = '").append(DataManager.escapeSpecials(sw.getIPAddress())).append("'");
				}else{
					sb.append("Switch_ID").append(" = '").append(sw.getSwitch_id()).append("'");
				}
				sql = sb.toString();
				try {
					result = dbConnection.execute(sql);
				} catch (SQLException e) {
					Logger.MANAGER.warning("Failed to delete Switch. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if(result < 1){
					Logger.MANAGER.warning("Failed to delete Switch. RETURN="+result + " SQL=" + sql);
					csvData.setError(1);
					throw new DBAccessException(csvData,"Failed to update Switch. RETURN="+ result);
				}
				break;
			// A duplicate is a live switch with both the same name and the same address. A live
			// switch that shares only one of the two does not block the insert, which writes the
			// entry's own Switch_ID.
			default:
				sb = new StringBuffer();
				sb.append("SELECT ").append(" * ").append(" FROM ").append("Switch");
				sb.append(" WHERE ").append("Switchname").append("='").append(DataManager.escapeSpecials(sw.getSwitchName())).append("'");
				sb.append(" AND ").append("IPAddress").append("='").append(DataManager.escapeSpecials(sw.getIPAddress())).append("'");
				sb.append(" AND ").append("Switch_Deletedate").append(" IS NULL ");
				sql = sb.toString();
				try{
					OrderedMap[] map = dbConnection.select(sql);
					if(map.length > 0){
						Logger.MANAGER.warning("Switch ["+sw.getSwitchName()+"/"+sw.getIPAddress()+"] already exist in db.");
						csvData.setError(2);
						throw new DBAccessException(csvData,"Switch ["+sw.getSwitchName()+"/"+sw.getIPAddress()+"] already exist in db.");
					}
				}catch(SQLException e){
					Logger.MANAGER.warning("Failed to select Switch. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				sql = getRegisterSwitchSql(sw);
				try{
				    result = dbConnection.execute(sql);
				} catch(SQLException e) {
				  Logger.MANAGER.warning("Failed to insert Switch. ERROR="+e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if(result < 1){
			    Logger.MANAGER.warning("Failed to insert Switch. RETURN=" + result + " SQL=" + sql);
			    csvData.setError(3);
					throw new DBAccessException(csvData,"Failed to insert Switch. RETURN=" + result);
				}
			}
		}
	}

    /**
     * Register Sensor List using CSV Import.
     */
    public void registerSensor(CSVDataList sensorList) throws DBAccessException
    {
        // The insert path replaces any soft-deleted Server row that has the same address. 'D'
        // removes the Packet Monitor service and soft-deletes the server only if no other service
        // remains. 'M' updates a live server, first removing a deleted row that holds the new
        // address. The tags ServerName and ServerAddress pick Name or IPAddress; any other tag
        // matches ID against getOwnerID.
        Logger.MANAGER.info("Execute Importing Sensor SIZE="
                + sensorList.size()
                + " KEY="
                + sensorList.getTag());
        String sql = null;
        int result = 0;
        String tag = sensorList.getTag();
        for( Iterator iter = sensorList.iterator(); iter.hasNext(); )
        {
            CSVDataObject csvData = (CSVDataObject) iter.next();
            Sensor sensor = (Sensor) csvData.getValue();
            char flag = csvData.getFlag();
            StringBuffer sb = null;
            switch( flag )
            {
                case 'I':
                    break;
                // Although this branch is written before 'D' and 'M', it runs only for flags other
                // than 'I', 'D' and 'M', because a switch jumps by value and not by position. A
                // live server with the same address sets error 2.
                default:
                    sb = new StringBuffer();
                    sb.append("SELECT ");
                    sb.append(" * ");
                    sb.append(" FROM ");
                    sb.append("Server");
                    sb.append(" WHERE ");
                    sb.append("IPAddress");
                    sb.append("='");
                    sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
                    sb.append("' AND ");
                    sb.append("DeleteDate");
                    sb.append(" IS NULL ");
                    sql = sb.toString();
                    try
                    {
                        OrderedMap[] map = dbConnection.select(sql);
                        if( map.length > 0 )
                        {
                            Logger.MANAGER.warning("Sensor ["
                                    + sensor.getIPAddress()
                                    + "] already exist in db.");
                            csvData.setError(2);
                            throw new DBAccessException(csvData,
                                    "Sensor ["
                                    + sensor.getIPAddress()
                                    + "] already exist in db.");
                        }
                    }
                    catch( SQLException e )
                    {
                        Logger.MANAGER.warning("Failed to select Sensor. ERROR="
                                + e.getMessage()
                                + " SQL="
                                + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    // After the check, only soft-deleted rows can still hold the address. They are
                    // removed for good so the insert below can take the address over. A failure of
                    // this cleanup is ignored, and the insert still runs.
                    sb = new StringBuffer();
                    sb.append("DELETE FROM ");
                    sb.append("Server");
                    sb.append(" WHERE ");
                    sb.append("IPAddress");
                    sb.append("='");
                    sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
                    sb.append("'");
                    sql = sb.toString();
                    try
                    {
                        result = dbConnection.execute(sql);
                    }
                    catch( SQLException e )
                    {
                        // a failed cleanup of a deleted server row is ignored
                    }
                    // The new row gets its ID from getOwnerID, since isIDInsert is true, and its
                    // EntryDate from the system date.
                    sql = getRegisterSensorSql(sensor, true);
                    try
                    {
                        result = dbConnection.execute(sql);
                    }
                    catch( SQLException e )
                    {
                        Logger.MANAGER.warning("Failed to insert Sensor. ERROR="
                                + e.getMessage()
                                + " SQL="
                                + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if( result < 1 )
                    {
                        Logger.MANAGER.warning("Failed to insert Sensor. RETURN="
                                + result
                                + " SQL="
                                + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData,
                                "Failed to insert Sensor. RETURN="
                                + result);
                    }
                    break;
                // Exactly one Server row must match the key, deleted or not: none sets error 1 and
                // several set error 2. RETURN in those messages shows whatever result last held,
                // not a count from this entry.
                case 'D':
                    sb = new StringBuffer();
                    sb.append("SELECT * FROM ");
                    sb.append("Server");
                    sb.append(" WHERE ");
                    if( "ServerName".equalsIgnoreCase(tag) )
                    {
                        sb.append("Name");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(sensor.getHostName()));
                        sb.append("'");
                    }
                    else if( "ServerAddress".equalsIgnoreCase(tag) )
                    {
                        sb.append("IPAddress");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
                        sb.append("'");
                    }
                    else
                    {
                        sb.append("ID");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(String.valueOf(sensor.getOwnerID())));
                        sb.append("'");
                    }
                    sql = sb.toString();
                    try
                    {
                        OrderedMap[] map = dbConnection.select(sql);
                        if( map.length < 1 )
                        {
                            Logger.MANAGER.warning("Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result
                                    + " SQL="
                                    + sql);
                            csvData.setError(1);
                            throw new DBAccessException(csvData,
                                    "Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result);
                        }

                        if( map.length > 1 )
                        {
                            Logger.MANAGER.warning("Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result
                                    + " SQL="
                                    + sql);
                            csvData.setError(2);
                            throw new DBAccessException(csvData,
                                    "Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result);
                        }

                        // The ID column comes back as text and is parsed to a number for the
                        // Service statements below.
                        Long targetID = Long.parseLong(map[0].get("ID"));
                        sb = new StringBuffer();
                        sb.append("SELECT * FROM ");
                        sb.append("Service");
                        sb.append(" WHERE ");
                        sb.append("Server_ID");
                        sb.append(" = '");
                        sb.append(targetID);
                        sb.append("' AND ");
                        sb.append("ServiceType");
                        sb.append(" != '");
                        sb.append("Packet Monitor");
                        sb.append("'");
                        sql = sb.toString();
                        map = dbConnection.select(sql);
                        // If the server runs no service other than Packet Monitor, that service is
                        // removed and the server is soft-deleted by the same key. Otherwise only
                        // its Packet Monitor service is removed, and the server stays for its
                        // other services.
                        if( map.length < 1 )
                        {
                            sb = new StringBuffer();
                            sb.append("DELETE FROM ");
                            sb.append("Service");
                            sb.append(" WHERE ");
                            sb.append("Server_ID");
                            sb.append(" = '");
                            sb.append(targetID);
                            sb.append("' AND ");
                            sb.append("ServiceType");
                            sb.append(" = '");
                            sb.append("Packet Monitor");
                            sb.append("'");
                            sql = sb.toString();
                            dbConnection.execute(sql);
                            sb = new StringBuffer();
                            sb.append("UPDATE ");
                            sb.append("Server");
                            sb.append(" SET ");
                            sb.append("DeleteDate");
                            sb.append("='");
                            sb.append(DateUtils.getSystemDate());
                            sb.append("'");
                            sb.append(" WHERE ");
                            if( tag.equalsIgnoreCase("ServerName") )
                            {
                                sb.append("Name");
                                sb.append(" = '");
                                sb.append(DataManager.escapeSpecials(sensor.getHostName()));
                                sb.append("'");
                            }
                            else if( tag.equalsIgnoreCase("ServerAddress") )
                            {
                                sb.append("IPAddress");
                                sb.append(" = '");
                                sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
                                sb.append("'");
                            }
                            else
                            {
                                sb.append("ID");
                                sb.append(" = '");
                                sb.append(DataManager.escapeSpecials(String.valueOf(sensor.getOwnerID())));
                                sb.append("'");
                            }
                            sql = sb.toString();
                            // The soft delete is counted, and error 1 is set when no row was
                            // stamped. The Service delete before it is not counted.
                            result = dbConnection.execute(sql);
                            if( result < 1 )
                            {
                                Logger.MANAGER.warning("Failed to delete "
                                        + sensor.getServiceType()
                                        + "Server. RETURN="
                                        + result
                                        + " SQL="
                                        + sql);
                                csvData.setError(1);
                                throw new DBAccessException(csvData,
                                        "Failed to detele "
                                        + sensor.getServiceType()
                                        + "Server. RETURN="
                                        + result);
                            }
                        }
                        else
                        {
                            sb = new StringBuffer();
                            sb.append("DELETE FROM ");
                            sb.append("Service");
                            sb.append(" WHERE ");
                            sb.append("Server_ID");
                            sb.append(" = '");
                            sb.append(targetID);
                            sb.append("' AND ");
                            sb.append("ServiceType");
                            sb.append(" = '");
                            sb.append("Packet Monitor");
                            sb.append("'");
                            sql = sb.toString();
                            dbConnection.execute(sql);
                        }
                    }
                    catch( SQLException e )
                    {
                        Logger.MANAGER.warning("Failed to delete "
                                + sensor.getServiceType()
                                + "Server. ERROR="
                                + e.getMessage()
                                + " SQL="
                                + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    break;
                // Exactly one Server row must match the key, with the same error codes as 'D'.
                // When the entry's address differs from the stored one, the new address may only
                // be taken over from a soft-deleted row, which is removed first.
                // getSensorModifySql with false then updates a live row only.
                case 'M':
                    sb = new StringBuffer();
                    sb.append("SELECT * FROM ");
                    sb.append("Server");
                    sb.append(" WHERE ");
                    if( "ServerName".equalsIgnoreCase(tag) )
                    {
                        sb.append("Name");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(sensor.getHostName()));
                        sb.append("'");
                    }
                    else if( "ServerAddress".equalsIgnoreCase(tag) )
                    {
                        sb.append("IPAddress");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
                        sb.append("'");
                    }
                    else
                    {
                        sb.append("ID");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(String.valueOf(sensor.getOwnerID())));
                        sb.append("'");
                    }

                    sql = sb.toString();
                    try
                    {
                        OrderedMap[] map = dbConnection.select(sql);
                        if( map.length < 1 )
                        {
                            Logger.MANAGER.warning("Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result
                                    + " SQL="
                                    + sql);
                            csvData.setError(1);
                            throw new DBAccessException(csvData,
                                    "Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result);
                        }

                        if( map.length > 1 )
                        {
                            Logger.MANAGER.warning("Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result
                                    + " SQL="
                                    + sql);
                            csvData.setError(2);
                            throw new DBAccessException(csvData,
                                    "Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result);
                        }

                        String ip = map[0].get("IPAddress");// String
                        map[0].get("ID");// String

                        // The comparison ignores case, so an address that differs only in letter
                        // case keeps the server's own row and skips the takeover check.
                        if( !sensor.getIPAddress().equalsIgnoreCase(ip) )
                        {
                            // the new address may only be taken over from a deleted server
                            sb = new StringBuffer();
                            sb.append("SELECT * FROM ");
                            sb.append("Server");
                            sb.append(" WHERE ");
                            sb.append("IPAddress");
                            sb.append(" = '");
                            sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
                            sb.append("'");

                            sql = sb.toString();

                            map = dbConnection.select(sql);
                            // Several rows with the new address set error 2, and so does a single
                            // row that is live. A single deleted row is removed for good, and a
                            // delete that removes nothing sets error 1.
                            if( map.length > 0 )
                            {
                                if( map.length != 1 )
                                {
                                    Logger.MANAGER.warning("Failed to update "
                                            + sensor.getServiceType()
                                            + "Server. RETURN="
                                            + result
                                            + " SQL="
                                            + sql);
                                    csvData.setError(2);
                                    throw new DBAccessException(csvData,
                                            "Failed to update "
                                            + sensor.getServiceType()
                                            + "Server. RETURN="
                                            + result);
                                }
                                String delDate = map[0].get("DeleteDate");
                                if( delDate == null || delDate.trim().length() < 1 )
                                {
                                    Logger.MANAGER.warning("Failed to update "
                                            + sensor.getServiceType()
                                            + "Server. RETURN="
                                            + result
                                            + " SQL="
                                            + sql);
                                    csvData.setError(2);
                                    throw new DBAccessException(csvData,
                                            "Failed to update "
                                            + sensor.getServiceType()
                                            + "Server. RETURN="
                                            + result);
                                }
                                sb = new StringBuffer();
                                sb.append("DELETE FROM ");
                                sb.append("Server");
                                sb.append(" WHERE ");
                                sb.append("IPAddress");
                                sb.append(" = '");
                                sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
                                sb.append("'");
                                sql = sb.toString();
                                int delResult = dbConnection.execute(sql);
                                if( delResult < 1 )
                                {
                                    Logger.MANAGER.warning("Failed to update "
                                            + sensor.getServiceType()
                                            + "Server. RETURN="
                                            + result
                                            + " SQL="
                                            + sql);
                                    csvData.setError(1);
                                    throw new DBAccessException(csvData,
                                            "Failed to update "
                                            + sensor.getServiceType()
                                            + "Server. RETURN="
                                            + result);
                                }
                            }
                        }
                        sql = getSensorModifySql(sensor, sensorList.getTag(), false);
                        result = dbConnection.execute(sql);
                    }
                    catch( SQLException e )
                    {
                        Logger.MANAGER.warning("Failed to update Sensor. ERROR="
                                + e.getMessage()
                                + " SQL="
                                + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if( result < 1 )
                    {
                        Logger.MANAGER.warning("Failed to update Sensor. RETURN="
                                + result
                                + " SQL="
                                + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData,
                                "Failed to update Sensor. RETURN="
                                + result);
                    }
                    break;
            }
        }
    }

	/**
	 * CSVから読み込んだサーバ情報を、各行のフラグに応じてサーバ・サービスとして登録・更新・削除する。
	 * 
	 * @param serverList
	 */
	public void registerPluginServer(CSVDataList serverList) throws DBAccessException {

		// Works like registerSensor, except that the service type comes from the sensor instead of
		// a fixed Packet Monitor, and 'M' can also restore a soft-deleted server. All flags other
		// than 'D', 'I' and 'M' run the registration steps after the switch. Those steps reuse a
		// stored server by ID or, failing that, a soft-deleted one by address. Only when neither
		// exists do they insert a new server and its service.
		Logger.MANAGER.info("Execute Importing Server" + " SIZE=" + serverList.size() + " KEY=" + serverList.getTag());
		String sql = null;
		StringBuffer sb = null;
		OrderedMap[] map = null;
		int result = 0;

		for (Iterator iter = serverList.iterator(); iter.hasNext();) {

			CSVDataObject csvData = (CSVDataObject) iter.next();
			Sensor sensor = (Sensor) csvData.getValue();
			char flag = csvData.getFlag();
			String tag = null;

			switch (flag) {
			case 'D':

				// Exactly one Server row must match the tag's key, deleted or not: none sets error
				// 1 and several set error 2.
				tag = serverList.getTag();
				sb = new StringBuffer();
				sb.append("SELECT * FROM ").append("Server").append(" WHERE ");
				if ("ServerName".equalsIgnoreCase(tag)) {
					sb.append("Name").append(" = '").append(DataManager.escapeSpecials(sensor.getHostName())).append("'");
				} else if ("ServerAddress".equalsIgnoreCase(tag)) {
					sb.append("IPAddress").append(" = '").append(DataManager.escapeSpecials(sensor.getIPAddress())).append("'");
				} else {
					sb.append("ID").append(" = '").append(sensor.getOwnerID()).append("'");
				}
				sql = sb.toString();

				try {

					map = dbConnection.select(sql);
					if (map.length < 1) {

						Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server." + " RETURN="
								+ result + " SQL=" + sql);
						csvData.setError(1);

						throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType() + "Server."
								+ " RETURN=" + result);
					} else if (map.length > 1) {

						Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server." + " RETURN="
								+ result + " SQL=" + sql);
						csvData.setError(2);

						throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType() + "Server."
								+ " RETURN=" + result);
					}

					Long targetID = Long.parseLong(map[0].get("ID"));

					sb = new StringBuffer();
					sb.append("SELECT * FROM ").append("Service").append(" WHERE ");
					sb.append("Server_ID").append(" = '").append(targetID).append("' AND ");
					// Services of a type other than the entry's count as other services. The
					// server is soft-deleted only when the entry's type is the last one it runs;
					// otherwise only that type's service row is removed.
					sb.append("ServiceType").append(" != '").append(DataManager.escapeSpecials(String.valueOf(sensor.getServiceType()))).append("'");
					sql = sb.toString();
					map = dbConnection.select(sql);
					if (map.length < 1) {

						sb = new StringBuffer();
						sb.append("DELETE FROM ").append("Service").append(" WHERE ");
						sb.append("Server_ID").append(" = '").append(targetID).append("' AND ");
						sb.append("ServiceType").append(" = '").append(DataManager.escapeSpecials(String.valueOf(sensor.getServiceType()))).append("'");
						sql = sb.toString();
						dbConnection.execute(sql);

						sb = new StringBuffer();
						sb.append("UPDATE ");
						sb.append("Server").append(" SET ").append("DeleteDate").append("='")
								.append(DateUtils.getSystemDate()).append("'");
						sb.append(" WHERE ");
						if (serverList.getTag().equalsIgnoreCase("ServerName")) {
							sb.append("Name").append(" = '").append(DataManager.escapeSpecials(sensor.getHostName()))
									.append("'");
						} else if (serverList.getTag().equalsIgnoreCase("ServerAddress")) {
							sb.append("IPAddress").append(" = '").append(DataManager.escapeSpecials(sensor.getIPAddress())).append("'");
						} else {
							sb.append("ID").append(" = ").append(sensor.getOwnerID());
						}
						sql = sb.toString();

						result = dbConnection.execute(sql);
						if (result < 1) {

							Logger.MANAGER.warning("Failed to delete " + sensor.getServiceType() + "Server." + " RETURN="
									+ result + " SQL=" + sql);
							csvData.setError(1);

							throw new DBAccessException(csvData, "Failed to detele " + sensor.getServiceType()
									+ "Server." + " RETURN=" + result);
						}
					} else {

						sb = new StringBuffer();
						sb.append("DELETE FROM ").append("Service").append(" WHERE ");
						sb.append("Server_ID").append(" = '").append(targetID).append("' AND ");
						sb.append("ServiceType").append(" = '").append(DataManager.escapeSpecials(String.valueOf(sensor.getServiceType()))).append("'");
						sql = sb.toString();
						dbConnection.execute(sql);
					}
				} catch (SQLException e) {

					Logger.MANAGER.warning("Failed to delete " + sensor.getServiceType() + "Server." + " ERROR="
							+ e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());

					throw new DBAccessException(csvData, e);
				}

				break;
			case 'M':

				// 'M' finds the server the same way 'D' does. getSensorModifySql is then called
				// with true, so the update also matches a soft-deleted row and clears its delete
				// date.
				tag = serverList.getTag();
				sb = new StringBuffer();
				sb.append("SELECT * FROM ").append("Server").append(" WHERE ");
				if ("ServerName".equalsIgnoreCase(tag)) {
					sb.append("Name").append(" = '").append(DataManager.escapeSpecials(sensor.getHostName())).append("'");
				} else if ("ServerAddress".equalsIgnoreCase(tag)) {
					sb.append("IPAddress").append(" = '").append(DataManager.escapeSpecials(sensor.getIPAddress())).append("'");
				} else {
					sb.append("ID").append(" = '").append(sensor.getOwnerID()).append("'");
				}
				sql = sb.toString();

				try {

					map = dbConnection.select(sql);
					if (map.length < 1) {

						Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server." + " RETURN="
								+ result + " SQL=" + sql);
						csvData.setError(1);

						throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType() + "Server."
								+ " RETURN=" + result);
					} else if (map.length > 1) {

						Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server." + " RETURN="
								+ result + " SQL=" + sql);
						csvData.setError(2);

						throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType() + "Server."
								+ " RETURN=" + result);
					}

					String ip = map[0].get("IPAddress");
					String targetID = map[0].get("ID");

					// When the address changes, a server already at the new address is removed
					// first, but only if it is soft-deleted; a live one, or several rows, sets
					// error 2. The service check after the update runs only in the else branch,
					// where the address is unchanged.
					if (!sensor.getIPAddress().equalsIgnoreCase(ip)) {

						// IPアドレスが変わる場合、変更先アドレスのサーバが削除済みの時のみ、それを消してから更新
						sb = new StringBuffer();
						sb.append("SELECT * FROM ").append("Server").append(" WHERE ");
						sb.append("IPAddress").append(" = '").append(DataManager.escapeSpecials(sensor.getIPAddress())).append("'");
						sql = sb.toString();
						map = dbConnection.select(sql);
						if (map.length > 0) {

							if (map.length != 1) {

								Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server."
										+ " RETURN=" + result + " SQL=" + sql);
								csvData.setError(2);

								throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType()
										+ "Server." + " RETURN=" + result);
							}

							String delDate = map[0].get("DeleteDate");
							if (delDate == null || delDate.trim().length() < 1) {

								Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server."
										+ " RETURN=" + result + " SQL=" + sql);
								csvData.setError(2);

								throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType()
										+ "Server." + " RETURN=" + result);
							}

							sb = new StringBuffer();
							sb.append("DELETE FROM ").append("Server").append(" WHERE ");
							sb.append("IPAddress").append(" = '").append(DataManager.escapeSpecials(sensor.getIPAddress())).append("'");
							sql = sb.toString();
							int delResult = dbConnection.execute(sql);
							if (delResult < 1) {

								Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server."
										+ " RETURN=" + result + " SQL=" + sql);
								csvData.setError(1);

								throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType()
										+ "Server." + " RETURN=" + result);
							}
						}

						sql = getSensorModifySql(sensor, serverList.getTag(), true);
						result = dbConnection.execute(sql);
						if (result < 1) {

							Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server." + " RETURN="
									+ result + " SQL=" + sql);
							csvData.setError(1);

							throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType()
									+ "Server." + " RETURN=" + result);
						}
					} else {

						sql = getSensorModifySql(sensor, serverList.getTag(), true);
						result = dbConnection.execute(sql);
						if (result < 1) {

							Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server." + " RETURN="
									+ result + " SQL=" + sql);
							csvData.setError(1);

							throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType()
									+ "Server." + " RETURN=" + result);
						}

						// サービス情報が存在しない場合のみ、サービス登録処理
						sb = new StringBuffer();
						sb.append("SELECT * FROM ").append("Service").append(" WHERE ");
						sb.append("Server_ID").append(" = '").append(targetID).append("' AND ");
						sb.append("ServiceType").append(" = '").append(DataManager.escapeSpecials(String.valueOf(sensor.getServiceType()))).append("'");
						sql = sb.toString();
						map = dbConnection.select(sql);
						if (map.length < 1) {

							// The owner ID is replaced by the matched server's ID, so the new
							// Service row points at that server. getRegisterServiceSql with false
							// leaves Service_ID out. An ID that is not a number sets error 3
							// before any insert.
							try {
								Long targetIDL = Long.parseLong(targetID);
								sensor.setOwnerID(targetIDL);
							} catch (NumberFormatException e) {

								Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
										+ " because of sql error." + " SQL=" + sql);
								csvData.setError(3);

								throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType()
										+ "Server" + " because of sql error.");
							}

							sql = getRegisterServiceSql(sensor, false);
							result = dbConnection.execute(sql);
							if (result < 1) {

								Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
										+ " because of sql error." + " SQL=" + sql);
								csvData.setError(3);

								throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType()
										+ "Server" + " because of sql error.");
							}
						}
					}
				} catch (SQLException e) {

					Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server." + " ERROR="
							+ e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());

					throw new DBAccessException(csvData, e);
				}

				break;
			case 'I':

				break;
			}

			// 'D'・'I'・'M' 以外のフラグの時のみ、以下の登録処理を行う
			if (flag == 'D' || flag == 'I' || flag == 'M') {
				continue;
			}

			// 同一IDのサーバ情報が存在するかチェック
			sb = new StringBuffer();
			// Registration step one reuses a single Server row with the entry's ID. If that row is
			// soft-deleted it is restored with the key "ServerID", which getSensorModifySql
			// handles through its ID branch. A service of the same type already on the server sets
			// error 2. Otherwise the service is inserted with its Service_ID, and the entry is
			// done.
			sb.append("SELECT * FROM ").append("Server").append(" WHERE ");
			sb.append("ID").append(" = '").append(sensor.getOwnerID()).append("'");
			sql = sb.toString();

			try {

				map = dbConnection.select(sql);
				if (map.length == 1) {

					String str = map[0].get("DeleteDate");
					if (str != null && str.trim().length() > 0) {

						sql = getSensorModifySql(sensor, "ServerID", true);
						result = dbConnection.execute(sql);
						if (result < 1) {

							Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
									+ " because of sql error." + " SQL=" + sql);
							csvData.setError(3);

							throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType()
									+ "Server" + " because of sql error.");
						}
					}

					// サービス情報が存在するかチェック
					sb = new StringBuffer();
					sb.append("SELECT * FROM ").append("Service").append(" WHERE ");
					sb.append("Server_ID").append(" = '").append(sensor.getOwnerID()).append("' AND ");
					sb.append("ServiceType").append(" = '").append(DataManager.escapeSpecials(String.valueOf(sensor.getServiceType()))).append("'");
					sql = sb.toString();

					map = dbConnection.select(sql);
					if (map.length > 0) {

						Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
								+ " because of service duplicate." + " SQL=" + sql);
						csvData.setError(2);

						throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType() + "Server"
								+ " because of service duplicate.");
					}

					// サービス登録
					sql = getRegisterServiceSql(sensor, true);
					// Only this path passes true and so writes the entry's Service_ID. The other
					// registration paths leave that column out.
					result = dbConnection.execute(sql);
					if (result < 1) {

						Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
								+ " because of sql error." + " SQL=" + sql);
						csvData.setError(3);

						throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType()
								+ "Server" + " because of sql error.");
					}
					continue;
				}

				// 同一IPアドレスのサーバ情報が存在するかチェック
				sb = new StringBuffer();
				// Step two runs when no single row has the ID. A single soft-deleted server
				// holding the address is restored through the "SensorAddress" key, and its ID is
				// used for the service, which is added only if that type is missing. A live server
				// at the address sets error 2. Several rows with the address go on to step three.
				sb.append("SELECT * FROM ");
				sb.append("Server");
				sb.append(" WHERE ");
				sb.append("IPAddress");
				sb.append(" = '");
				sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
				sb.append("'");
				sql = sb.toString();

				map = dbConnection.select(sql);
				if (map.length == 1) {

					String str = map[0].get("DeleteDate");
					if (str != null && str.trim().length() > 0) {

						sql = getSensorModifySql(sensor, "SensorAddress", true);
						result = dbConnection.execute(sql);
						if (result < 1) {

							Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
									+ " because of sql error." + " SQL=" + sql);
							csvData.setError(3);

							throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType()
									+ "Server" + " because of sql error.");
						}

						// サービス登録処理を実行
						try {
							Long id = Long.parseLong(map[0].get("ID"));
							sensor.setOwnerID(id);

							// サービス情報が存在しない場合のみ、サービス登録処理
							sb = new StringBuffer();
							sb.append("SELECT * FROM ");
							sb.append("Service");
							sb.append(" WHERE ");
							sb.append("Server_ID");
							sb.append(" = '");
							sb.append(id);
							sb.append("' AND ");
							sb.append("ServiceType");
							sb.append(" = '");
							sb.append(DataManager.escapeSpecials(String.valueOf(sensor.getServiceType())));
							sb.append("'");
							sql = sb.toString();

							map = dbConnection.select(sql);
							if (map.length < 1) {
								sql = getRegisterServiceSql(sensor, false);
								// The count of this insert is not checked, unlike the other
								// service inserts in this method.
								dbConnection.execute(sql);
							}

							continue;
						} catch (NumberFormatException e) {

							Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
									+ " because of sql error." + " SQL=" + sql);
							csvData.setError(3);
							throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType()
									+ "Server" + " because of sql error.");

						}
					} else {

						// 存在しているサーバが削除されていない場合
						csvData.setError(2);
						throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType() + "Server"
								+ " because of server duplicate.");
					}
				}

				// 該当サーバがなければサーバ登録
				sql = getRegisterSensorSql(sensor, true);

				// Step three inserts a new Server row with the entry's ID, then a Service row
				// whose Server_ID or Switch_ID holds that same owner ID. A count below 1 on either
				// statement sets error 3, and what has already run stays in the transaction.
				result = dbConnection.execute(sql);
				if (result < 1) {

					Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
							+ " because of sql error." + " SQL=" + sql);
					csvData.setError(3);

					throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType() + "Server"
							+ " because of sql error.");
				}

				try {
					// サービス登録処理
					sql = getRegisterServiceSql(sensor, false);

					result = dbConnection.execute(sql);
					if (result < 1) {

						Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
								+ " because of sql error." + " SQL=" + sql);
						csvData.setError(3);

						throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType()
								+ "Server" + " because of sql error.");
					}

				} catch (NumberFormatException e) {

					Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
							+ " because of sql error." + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());

					throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType() + "Server"
							+ " because of sql error.");
				}
			} catch (SQLException e) {

				Logger.MANAGER.warning("Failed to select " + sensor.getServiceType() + "Server." + " ERROR="
						+ e.getMessage() + " SQL=" + sql);
				csvData.setError(3);
				csvData.setErrorMessage(e.getLocalizedMessage());

				throw new DBAccessException(csvData, e);
			}

		}
	}

/*
 * This class is a util class for import service from CSV logfile.
 */
	/**
	 * Register or update service status.
	 * @param interfaceList <code>List</code> of <code>CSVDataObject</code> using Sensor.
	 * @exception DBAccessException
	 */
	public void registerService(CSVDataList interfaceList) throws DBAccessException
	{
		// Service rows are keyed by Service_ID. 'D' deletes, 'M' updates through
		// getServiceModifySql, 'I' is skipped, and other flags insert through
		// getRegisterServiceSql with the entry's Service_ID. For the SwiMon application type, both
		// 'M' and the insert first check the port that the service names.
		Logger.MANAGER.info("Execute Importing Sensor" + " SIZE=" + interfaceList.size() + " KEY=Default");
		String sql = null;
		int result = 0;
		Iterator iter = interfaceList.iterator();
		while (iter.hasNext())
		{
			CSVDataObject csvData = (CSVDataObject)iter.next();
			Sensor sensor = (Sensor)csvData.getValue();
			// dispatch on the import flag of the record
			switch(csvData.getFlag())
			{
				// Example: service ID 9 gives delete from Service where Service_ID = 9. No deleted
				// row sets error 1.
				case 'D':
					// delete
					StringBuffer sb = new StringBuffer();
					sb.append("delete from ");
					sb.append("Service");
					sb.append(" where ");
					sb.append("Service_ID");
					sb.append(" = ");
					sb.append(sensor.getServiceID());
			
					sql = sb.toString();
					try
					{
						result = dbConnection.execute(sql);
					}
					catch (SQLException e)
					{
						Logger.MANAGER.warning("Failed to delete Interface. ERROR=" + e.getMessage() + " SQL=" + sql);
						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						throw new DBAccessException(csvData, e);
					}
			
					// check update result
					if (result < 1)
					{
						Logger.MANAGER.warning("Failed to delete Interface. RETURN=" + result + " SQL=" + sql);
						csvData.setError(1);
						throw new DBAccessException(csvData, "Failed to delete Interface. RETURN=" + result);
					}
					break;
				case 'I':
					break;
				case 'M':
					// For SwiMon, param1 must be a stored port_id, and param2, converted by the
					// sensor manager's convertInterface, must equal that port's portname. A
					// missing port, a null conversion or a different name sets error 1, and the
					// update is not run.
					if ("SwiMon".equals(sensor.getApplicationType()))
					{
						StringBuffer sb1 = new StringBuffer();
						sb1.append("SELECT ");
						sb1.append(" * ");
						sb1.append(" FROM ");
						sb1.append("Port");
						sb1.append(" WHERE ");
						sb1.append("port_id");
						sb1.append("=\'");
						sb1.append(DataManager.escapeSpecials(String.valueOf(sensor.getParam1())));
						sb1.append("\'");
						
						sql = sb1.toString();
						try
						{
							OrderedMap[] map = dbConnection.select(sql);
							if (map.length < 1)
							{
								Logger.MANAGER.warning("Port [" + sensor.getParam1() + "] doesn't exist in db.");
								csvData.setError(1);
								throw new DBAccessException(csvData, "Port [" + sensor.getParam1() + "] doesn't exist in db.");
							}
							else
							{
								String portName = KOBANManager.sensorManager.convertInterface(sensor.getParam2());
								if (portName == null || !portName.equals(map[0].get("portname")))
								{
									Logger.MANAGER.warning("Port [" + sensor.getParam1() + "] doesn't exist in db.");
									csvData.setError(1);
									throw new DBAccessException(csvData, "Port [" + sensor.getParam1() + "," + sensor.getParam2() +"] doesn't exist in db.");
								}
							}
						}
						catch (SQLException e)
						{
							Logger.MANAGER.warning("Failed to select Port. ERROR=" + e.getMessage() + " SQL=" + sql);
							csvData.setError(3);
							csvData.setErrorMessage(e.getLocalizedMessage());
							throw new DBAccessException(csvData, e);
						}
					}
					// update
					sql = getServiceModifySql(sensor);
					try
					{
						// No updated row sets error 3. For SwiMon entries the port check above has
						// already passed by this point.
						result = dbConnection.execute(sql);
					}
					catch (SQLException e)
					{
						Logger.MANAGER.warning("Failed to update Service. ERROR=" + e.getMessage() + " SQL=" + sql);
						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						throw new DBAccessException(csvData, e);
					}
			
					// check update result
					if (result < 1)
					{
						Logger.MANAGER.warning("Failed to update Service. RETURN=" + result + " SQL=" + sql);
						csvData.setError(3);
						throw new DBAccessException(csvData, "Failed to update Service. RETURN=" + result);

					}
					break;			
				default:
					// insert
					if ("SwiMon".equals(sensor.getApplicationType()))
					{
						// sb here is the variable declared under case 'D'. Its scope is the whole
						// switch block, and it is assigned afresh before use. The port check is
						// the same as for 'M'.
						sb = new StringBuffer();
						sb.append("SELECT ");
						sb.append(" * ");
						sb.append(" FROM ");
						sb.append("Port");
						sb.append(" WHERE ");
						sb.append("port_id");
						sb.append("=\'");
						sb.append(DataManager.escapeSpecials(String.valueOf(sensor.getParam1())));
						sb.append("\'");
						
						sql = sb.toString();
						try
						{
							OrderedMap[] map = dbConnection.select(sql);
							if (map.length < 1)
							{
								Logger.MANAGER.warning("Port [" + sensor.getParam1() + "] doesn't exist in db.");
								csvData.setError(1);
								throw new DBAccessException(csvData, "Port [" + sensor.getParam1() + "] doesn't exist in db.");
							}
							else
							{
								String portName = KOBANManager.sensorManager.convertInterface(sensor.getParam2());
								if (portName == null || !portName.equals(map[0].get("portname")))
								{
									Logger.MANAGER.warning("Port [" + sensor.getParam1() + "] doesn't exist in db.");
									csvData.setError(1);
									throw new DBAccessException(csvData, "Port [" + sensor.getParam1() + "," + sensor.getParam2() +"] doesn't exist in db.");
								}
							}
						}
						catch (SQLException e)
						{
							Logger.MANAGER.warning("Failed to select Port. ERROR=" + e.getMessage() + " SQL=" + sql);
							csvData.setError(3);
							csvData.setErrorMessage(e.getLocalizedMessage());
							throw new DBAccessException(csvData, e);
						}
					}
					// insert
					sql = getRegisterServiceSql(sensor, true);
			
					try
					{
						// No SELECT comes before this insert, so any rejection arrives as an
						// SQLException and sets error 3.
						result = dbConnection.execute(sql);
					}
					catch (SQLException e)
					{
						Logger.MANAGER.warning("Failed to insert Service. ERROR=" + e.getMessage() + " SQL=" + sql);
						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						throw new DBAccessException(csvData, e);
					}
			
					// check update result
					if (result < 1)
					{
						Logger.MANAGER.warning("Failed to insert Service. RETURN=" + result + " SQL=" + sql);
						csvData.setError(3);
						throw new DBAccessException(csvData, "Failed to insert Service. RETURN=" + result);
					}
					break;
			}
		}
	}
	
	/**
	 * Create SQL statement to modify service status.
	 * @param sn <code>Sensor</code> JavaBeans.
	 * @return SQL statement.
	 */
	private String getServiceModifySql(Sensor sn)
	{
		// Example: type "Switch", app type SwiMon, owner 3, param1 17, param2 eth1, network 0,
		// NLocation 2 and service 9 give, spacing aside, UPDATE Service SET ServiceType='Switch',
		// AppType='SwiMon', LogFilePath='17', Interface='eth1', Server_ID=NULL, Switch_ID=3,
		// Network_ID=NULL, NLocation_ID=2 WHERE Service_ID=9.
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("Service");
		sb.append(" SET ");
		sb.append("ServiceType= \'" + sn.getServiceType() + "\', ");
		sb.append("AppType= \'" + sn.getApplicationType()+ "\'");
		sb.append(", ");
		sb.append("LogFilePath");
		sb.append("=");
		if(sn.getParam1() != null)
		{
			sb.append("\'");
			sb.append(DataManager.escapeSpecials(sn.getParam1()));
			sb.append("\'");
		}
		else
		{
			sb.append("NULL");
		}
		sb.append(", ");
		sb.append("Interface");
		sb.append("=");
		if(sn.getParam2()!=null){
			sb.append("\'");
			sb.append(DataManager.escapeSpecials(sn.getParam2()));
			sb.append("\'");
		}
		else
		{
			sb.append("NULL");
		}
		
		sb.append(", ");
		sb.append("Server_ID");
		sb.append("=");
		// The owner ID goes to exactly one of Server_ID and Switch_ID, and the other is set to
		// NULL. A service whose type changes to or from "Switch" therefore moves its owner to the
		// other column.
		if("Switch".equals(sn.getServiceType()))
		{
			sb.append("NULL , ");
			sb.append("Switch_ID");
			sb.append("=");
			sb.append(sn.getOwnerID());
		}
		else
		{
			sb.append(sn.getOwnerID());
			sb.append(", ");
			sb.append("Switch_ID");
			sb.append(" = NULL ");
		}
		sb.append(", ");
		sb.append("Network_ID");
		sb.append("=");
		// A network ID of 0 or below is stored as NULL. The NLocation ID is written as it is, so 0
		// stays 0.
		if(sn.getNetworkID() > 0)
		{
			sb.append(sn.getNetworkID());
		}
		else
		{
			sb.append("NULL");
		}
		sb.append(", ");
		sb.append("NLocation_ID= " + sn.getNLocationID());
		sb.append(" WHERE ");
		sb.append("Service_ID");
		sb.append("=");
		sb.append(sn.getServiceID());
		
		return sb.toString();
	}
	
	/**
	 * Create SQL statement to register service status.
	 * @param sensor <code>Sensor</code> JavaBeans.
	 * @param isSpecifyID Flag of specifying serviceID.
	 * @return SQL statement.
	 */
	private String getRegisterServiceSql(Sensor sensor, boolean isSpecifyID)
	{
		// The column list and the VALUES list are built by the same tests in the same order, so
		// each value lands in its column, and a change to one list must be repeated in the other.
		// Blank types, app types and parameters are left out, while the owner column is always
		// present.
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("Service");
		sb.append(" ( ");
		sb.append("Manager_ID");
		if(isSpecifyID)
		{
			sb.append(", ");
			sb.append("Service_ID");
		}
		if(sensor.getServiceType() != null && sensor.getServiceType().trim().length() != 0)
		{
			sb.append(" , ");
			sb.append("ServiceType");
		}
		if(sensor.getApplicationType() != null && sensor.getApplicationType().trim().length() != 0)
		{
			sb.append(" , ");
			sb.append("AppType");
		}
		if(sensor.getParam1() != null && sensor.getParam1().trim().length() != 0)
		{
			sb.append(" , ");
			sb.append("LogFilePath");
		}
		if(sensor.getParam2() != null  && sensor.getParam2().trim().length() != 0)
		{
			sb.append(" , ");
			sb.append("Interface");
		}
		sb.append(", ");
		// The service type "Switch" sends the owner ID to Switch_ID. Any other type, or none,
		// sends it to Server_ID.
		if("Switch".equals(sensor.getServiceType()))
		{
			sb.append("Switch_ID");
		}
		else
		{
			sb.append("Server_ID");
		}
		if(sensor.getNetworkID() > 0)
		{
			sb.append(" , ");
			sb.append("Network_ID");
		}
		if(sensor.getNLocationID() > 0)
		{
			sb.append(" , ");
			sb.append("NLocation_ID");
		}
		sb.append(" ) ");
		sb.append(" VALUES (");
		// Manager_ID always comes first, taken from KOBANManager.ID and written unquoted, and
		// every later value is quoted. Example: isSpecifyID false, type Packet Monitor, owner 5
		// and nothing else give, spacing aside, INSERT INTO Service ( Manager_ID, ServiceType,
		// Server_ID ) VALUES (<manager ID>, 'Packet Monitor', '5').
		sb.append(KOBANManager.ID);
		if(isSpecifyID)
			{
				sb.append(",  \'" + sensor.getServiceID() + "\'");
			}
		if(sensor.getServiceType() != null && sensor.getServiceType().trim().length() != 0)
		{
			sb.append(" , ");
			sb.append("  \'" + sensor.getServiceType() + "\' ");
		}
		if(sensor.getApplicationType() != null && sensor.getApplicationType().trim().length() != 0)
		{
			sb.append(" , ");
			sb.append("  \'" + sensor.getApplicationType() + "\' ");
		}	
		if(sensor.getParam1() != null && sensor.getParam1().trim().length() != 0)
		{
			sb.append(" , ");
			sb.append("  \'" + DataManager.escapeSpecials(sensor.getParam1()) + "\' ");
		}
		if(sensor.getParam2() != null && sensor.getParam2().trim().length() != 0) 
		{
			sb.append(" , ");
			sb.append("  \'" + DataManager.escapeSpecials(sensor.getParam2()) + "\' ");
		}
		sb.append(" , ");
		sb.append(" \'" + sensor.getOwnerID() + "\' ");
		if(sensor.getNetworkID() > 0)
		{
			sb.append(" , ");
			sb.append("  \'" + sensor.getNetworkID() + "\' ");
		}
		if(sensor.getNLocationID() > 0)
		{
			sb.append(" , ");
			sb.append("  \'" + sensor.getNLocationID() + "\' ");
		}
		sb.append(" )");
		return sb.toString();
	}
	
	/*****************************************************************************************
	 * Register network data
	 *****************************************************************************************/

	private String getRegisterNetworkSql(Network network)
	{
		StringBuffer sb1 = new StringBuffer();
		String networkName = network.getNetworkName();
		String networkAddress = network.getNetworkAddress();
		String subnetMask = network.getSubnetMask();
		long networkID = network.getNetworkId();
		sb1.append("Insert into Network ( Network_ID,NetworkName , ");
		sb1.append("NetworkAddress , SubnetMask)      Values (\'" + networkID );
		sb1.append("\', \'" + DataManager.escapeSpecials(networkName) );
		sb1.append("\', \'" + DataManager.escapeSpecials(networkAddress) + "\', ");
		sb1.append("\'" + DataManager.escapeSpecials(subnetMask) + "\')");
		
		return sb1.toString();
	}
	
	private String getNetworkModifySql(Network network, String NETWORK_KEY)
	{
		StringBuffer sb = new StringBuffer();
		String networkName = network.getNetworkName();
		String networkAddress = network.getNetworkAddress();
		String subnetMask = network.getSubnetMask();
	 
		sb.append("Update  Network set NetworkName =\'" + DataManager.escapeSpecials(networkName));
		sb.append("\', NetworkAddress = \'" + DataManager.escapeSpecials(networkAddress) );
		sb.append("\', SubnetMask= \'" + DataManager.escapeSpecials(subnetMask) + "\' Where " );
		// The key is compared ignoring case, and any tag other than the two names falls back to
		// Network_ID. The SET writes the same name or address that the WHERE compares, so under a
		// name or address key that column keeps its value.
		if(NETWORK_KEY.equalsIgnoreCase("NetworkName"))
    	{
    		sb.append("NetworkName");
			sb.append("=\'");
			sb.append(DataManager.escapeSpecials(network.getNetworkName()));
			sb.append("\'");
    	}
    	else if(NETWORK_KEY.equalsIgnoreCase("NetworkAddress"))
    	{
    		sb.append("NetworkAddress");
			sb.append("=\'");
			sb.append(DataManager.escapeSpecials(network.getNetworkAddress()));
			sb.append("\'");
    	}
    	else
    	{
    		sb.append("Network_ID");
    		sb.append("=\'");
    		sb.append(network.getNetworkId());
    		sb.append("\'");
    	}
		return sb.toString();
	}

	/*****************************************************************************************
	 * Register GLocation data
	 *****************************************************************************************/
	
	private String getGlocModifySql(GLocation gloc, String GLOCATION_KEY)
	{
		// Every column is written. A blank name or path becomes NULL, a blank delete date becomes
		// NULL and so clears a soft delete, and a blank add date becomes the system date. The key
		// falls back to glocation_id for any tag other than DisplayName and Path.
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("glocation");
		sb.append(" set ");
		if(gloc.getDisplayName() != null && gloc.getDisplayName().trim().length() != 0)
		{
			sb.append("display_name= \'" + DataManager.escapeSpecials(gloc.getDisplayName()) + "\', ");
		}
		else
		{
			sb.append("display_name = NULL , ");
		}
		
		if(gloc.getPath() != null && gloc.getPath().trim().length() != 0)
		{
			sb.append("path= \'" + DataManager.escapeSpecials(gloc.getPath()) + "\', ");
		}
		else
		{
			sb.append("path = NULL , ");
		}
		
		if(gloc.getDeleteDate() != null && gloc.getDeleteDate().trim().length() != 0)
		{
			sb.append("glocation_deletedate= \'" + DataManager.escapeSpecials(gloc.getDeleteDate()) + "\', ");
		}
		else
		{
			sb.append("glocation_deletedate = NULL , ");
		}
		
		if(gloc.getAddDate() != null && gloc.getAddDate().trim().length() != 0)
		{
			sb.append("glocation_adddate= \'" + DataManager.escapeSpecials(gloc.getAddDate()) + "\' ");
		}
		else
		{
			sb.append("glocation_adddate = \'" + DateUtils.getSystemDate() + "\' ");
		}
		
		sb.append(" where ");
    	if(GLOCATION_KEY.equalsIgnoreCase("DisplayName"))
    	{
    		sb.append("display_name");
			sb.append(" = \'");
			sb.append(DataManager.escapeSpecials(gloc.getDisplayName()));
			sb.append("\'");
    	}
    	else if(GLOCATION_KEY.equalsIgnoreCase("Path"))
    	{
    		sb.append("path");
			sb.append(" = \'");
			sb.append(DataManager.escapeSpecials(gloc.getPath()));
			sb.append("\'");
    	}
    	else
    	{
    		sb.append("glocation_id");
    		sb.append(" = ");
    		sb.append(gloc.getID());
    	}
		return sb.toString();
	}

	private String getRegisterGLocSql(GLocation gLoc)
	{
		// alreadySet only decides whether " , " goes before the next item, and it is set back to 0
		// before the VALUES list so the first value has no comma. Example: ID 0, name Floor1 and
		// path Main give, spacing aside, INSERT INTO glocation ( display_name , path ,
		// glocation_adddate) VALUES ('Floor1', 'Main', '<system date>').
		int alreadySet = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("glocation");
		sb.append(" ( ");

		// when GLocationID specified, register
		if(gLoc.getID() > 0)
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("glocation_id");
			alreadySet = 1;
		}
		// when GLocation's displayName specified, register
		if(gLoc.getDisplayName() != null && !gLoc.getDisplayName().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("display_name");
			alreadySet = 1;
		}
		// when GLocation's path specified, register
		if(gLoc.getPath() != null && !gLoc.getPath().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("path");
			alreadySet = 1;
		}
			// glocation_adddate is always the last column, and its value is always the system
			// date, so both lists stay the same length.
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("glocation_adddate");
			alreadySet = 0;
		
		sb.append(") VALUES (");

		if(gLoc.getID() > 0)
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + gLoc.getID() + "\' ");
			alreadySet = 1;
		}
		// when GLocation's displayName specified, register
		if(gLoc.getDisplayName() != null && !gLoc.getDisplayName().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + DataManager.escapeSpecials(gLoc.getDisplayName()) + "\' ");
			alreadySet = 1;
		}
		// when GLocation's path specified, register
		if(gLoc.getPath() != null && !gLoc.getPath().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + DataManager.escapeSpecials(gLoc.getPath()) + "\' ");
			alreadySet = 1;
		}
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + DateUtils.getSystemDate() + "\' ");
			alreadySet = 1;
		sb.append(")");
		return sb.toString();
	}

	/*****************************************************************************************
	 * Register NLocation data
	 *****************************************************************************************/
	
	private String getRegisterNLocSql(NLocation nLoc)
	{
		// Same column rules as getRegisterGLocSql, on the nlocation table: the ID only when
		// positive, a blank name or path left out, and the add date always last and set to the
		// system date.
		int alreadySet = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("nlocation");
		sb.append(" ( ");

		// when NLocationID specified, register
		if(nLoc.getID() > 0)
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("nlocation_id");
			alreadySet = 1;
		}
		// when NLocation's displayName specified, register
		if(nLoc.getDisplayName() != null && !nLoc.getDisplayName().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("display_name");
			alreadySet = 1;
		}
		// when NLocation's path specified, register
		if(nLoc.getPath() != null && !nLoc.getPath().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("path");
			alreadySet = 1;
		}
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("nlocation_adddate");
			alreadySet = 0;
		
		sb.append(") VALUES (");

		if(nLoc.getID() > 0)
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + nLoc.getID() + "\' ");
			alreadySet = 1;
		}
		// when NLocation's displayName specified, register
		if(nLoc.getDisplayName() != null && !nLoc.getDisplayName().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + DataManager.escapeSpecials(nLoc.getDisplayName()) + "\' ");
			alreadySet = 1;
		}
		// when NLocation's path specified, register
		if(nLoc.getPath() != null && !nLoc.getPath().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + DataManager.escapeSpecials(nLoc.getPath()) + "\' ");
			alreadySet = 1;
		}
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + DateUtils.getSystemDate() + "\' ");
			alreadySet = 1;
		sb.append(")");
		return sb.toString();
	}

	private String getNlocModifySql(NLocation nLoc, String NLOCATION_KEY)
	{
		// Same SET rules as getGlocModifySql, on the nlocation columns. The WHERE recognises
		// DisplayName, Path and NLocID, and the last matches the ID as a quoted value.
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("nlocation");
		sb.append(" set ");
		if(nLoc.getDisplayName() != null && nLoc.getDisplayName().trim().length() != 0)
		{
			sb.append("display_name= \'" + DataManager.escapeSpecials(nLoc.getDisplayName()) + "\', ");
		}
		else
		{
			sb.append("display_name = NULL , ");
		}
		
		if(nLoc.getPath() != null && nLoc.getPath().trim().length() != 0)
		{
			sb.append("path= \'" + DataManager.escapeSpecials(nLoc.getPath()) + "\', ");
		}
		else
		{
			sb.append("path = NULL , ");
		}
		
		if(nLoc.getDeleteDate() != null && nLoc.getDeleteDate().trim().length() != 0)
		{
			sb.append("nlocation_deletedate= \'" + DataManager.escapeSpecials(nLoc.getDeleteDate()) + "\', ");
		}
		else
		{
			sb.append("nlocation_deletedate = NULL , ");
		}
		
		if(nLoc.getAddDate() != null && nLoc.getAddDate().trim().length() != 0)
		{
			sb.append("nlocation_adddate= \'" + DataManager.escapeSpecials(nLoc.getAddDate()) + "\' ");
		}
		else
		{
			sb.append("nlocation_adddate = \'" + DateUtils.getSystemDate() + "\' ");
		}
		
		sb.append(" where ");
    	if(NLOCATION_KEY.equalsIgnoreCase("DisplayName"))
    	{
    		sb.append("display_name");
			sb.append(" = \'");
			sb.append(DataManager.escapeSpecials(nLoc.getDisplayName()));
			sb.append("\'");
    	}
    	else if(NLOCATION_KEY.equalsIgnoreCase("Path"))
    	{
    		sb.append("path");
			sb.append(" = \'");
			sb.append(DataManager.escapeSpecials(nLoc.getPath()));
			sb.append("\'");
    	}
    	else if(NLOCATION_KEY.equalsIgnoreCase("NLocID"))
    	{
    		sb.append("nlocation_id");
    		sb.append(" = \'");
    		sb.append(nLoc.getID());
    		sb.append("\'");
    	}
		return sb.toString();
	}

	private String getRegisterOrgSql(Organization org){
		// usingRightNow does the comma job that alreadySet does in the location builders: it turns
		// true once an item is written and is cleared before VALUES. The add date is always last
		// and always the system date. Example: ID 3, name Sales and no path give, spacing aside,
		// INSERT INTO organization ( organization_id , display_name , organization_adddate) VALUES
		// ('3', 'Sales', '<system date>').
		boolean usingRightNow = false;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("organization");
		sb.append(" ( ");
		if(org.getID() > 0)
		{
			if(usingRightNow == true)
		      sb.append(" , ");
			sb.append("organization_id");
			usingRightNow = true;
		}
		
		if(org.getDisplayName() != null && !org.getDisplayName().trim().equals("")){
			if(usingRightNow == true)
			      sb.append(" , ");
		    sb.append("display_name");
			usingRightNow = true;
		}
		
		if(org.getPath() != null && !org.getPath().trim().equals("")){
			if(usingRightNow == true)
			      sb.append(" , ");
		    sb.append("path");
			usingRightNow = true;
		}
		
		
		if(usingRightNow == true)
		      sb.append(" , ");   
		
		sb.append("organization_adddate");
		
		usingRightNow = false;      
		sb.append(") VALUES (");
			
		if(org.getID() > 0)
		{
			if(usingRightNow == true)
		      sb.append(" , ");
			sb.append("  '" + org.getID()  + "' ");  	
			usingRightNow = true;
		}
		
		if(org.getDisplayName() != null && !org.getDisplayName().trim().equals("")){
			if(usingRightNow == true)
			      sb.append(" , ");
			sb.append("  '" + DataManager.escapeSpecials(org.getDisplayName())   + "' ");  	
			usingRightNow = true;
		}
		
		if(org.getPath() != null && !org.getPath().trim().equals("")){
			if(usingRightNow == true)
			      sb.append(" , ");
			sb.append("  '" + DataManager.escapeSpecials(org.getPath())  + "' ");  	
			usingRightNow = true;
		}
		if(usingRightNow == true)
		      sb.append(" , ");
	    sb.append("  '" + DateUtils.getSystemDate() + "' ");
	    usingRightNow = true;
	    
		sb.append(")");	
		   
		return sb.toString();  
	}
	
	private String getOrgModifySql(Organization org, String ORG_KEY)
	{
		// Same SET rules as the location modify builders. The WHERE recognises DisplayName, Path
		// and OrgID, comparing the ID as a quoted value.
		StringBuffer sb = new StringBuffer();	
		sb.append("UPDATE ");
		sb.append("organization");
		sb.append(" set ");
        
		//displayName
		if(org.getDisplayName() != null && org.getDisplayName().trim().length() != 0){
	     	sb.append("display_name" + "= '" + DataManager.escapeSpecials(org.getDisplayName())+ "', ");
		}else{
			sb.append("display_name" + " = NULL , ");
		}		
		
		//organizationPath
		if(org.getPath() != null && org.getPath().trim().length() != 0){
	     	sb.append("path" + "= '" + DataManager.escapeSpecials(org.getPath())+ "', ");
		}else{
			sb.append("path" + " = NULL , ");
		}	
		//delete date
		if(org.getDeleteDate() != null && org.getDeleteDate().trim().length() != 0){
	     	sb.append("organization_deletedate" + "= '" + DataManager.escapeSpecials(org.getDeleteDate())+ "', ");
		}else{
			sb.append("organization_deletedate" + " = NULL , ");
		}
		//add date (last column, no trailing comma)
		if(org.getAddDate() != null && org.getAddDate().trim().length() != 0){
	     	sb.append("organization_adddate" + "= '" + DataManager.escapeSpecials(org.getAddDate())+ "' ");
		}else{
			sb.append("organization_adddate" + " = '" + DateUtils.getSystemDate()+ "' ");
		}


		sb.append(" where ");
		if(ORG_KEY.equalsIgnoreCase("DisplayName"))
		{
			sb.append("display_name");
			sb.append(" = '");
			sb.append(DataManager.escapeSpecials(org.getDisplayName()));
			sb.append("'");
		}
		else if(ORG_KEY.equalsIgnoreCase("Path"))
		{
			sb.append("path");
			sb.append(" = '");
			sb.append(DataManager.escapeSpecials(org.getPath()));
			sb.append("'");
		}
		else if(ORG_KEY.equalsIgnoreCase("OrgID"))
		{
			sb.append("organization_id");
			sb.append(" = '");
			sb.append(org.getID() );
			sb.append("'");			
		}
		return sb.toString(); 
	}	
	
	private String getRegisterPortSql(Port portObj)
	{
		// The column and value lists follow the same tests. The VLAN is included when it is 0 or
		// more and the network when it is not -1, while port_id, name, number, media, security,
		// status, add date, switch and both location IDs are always present. Example: VLAN -1 and
		// network -1 drop both columns.
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("Port");
		sb.append(" ( ");
		sb.append("port_id");
		sb.append( " , ");
		sb.append("portname");
		sb.append( " , ");
		sb.append("portnumber");

		if(portObj.getVlan_id() >= 0)
		{
		  sb.append(" , ");
		  sb.append( "vlan_id");
		}

		sb.append(" , ");
		sb.append("mediatype");

		sb.append(" , ");
		sb.append("portsecuritytype");
		sb.append(" ," );
		sb.append("portstatus");

		sb.append(" , ");
		sb.append("port_adddate");
		if(portObj.getNetwork_id() != -1)
		{
			sb.append(" , ");
			sb.append("network_id");

		}
	
		sb.append(" , ");
		sb.append("switch_id");

		sb.append(" , ");
		sb.append("glocation_id");

		sb.append(" , ");
		sb.append("nlocation_id");
		sb.append(" ) ");
		sb.append(" VALUES (");

		sb.append("'" + portObj.getPort_id() + "',");

		sb.append(" '" + DataManager.escapeSpecials(portObj.getPortName()) + "', ");	

		sb.append(" '" + portObj.getPortNumber() + "', ");	

		if(portObj.getVlan_id() >= 0)
		{
		  sb.append(" '" + portObj.getVlan_id() + "', ");
		}	
		
		sb.append(" '" + DataManager.escapeSpecials(portObj.getMediaType())  + "', ");	
		
		sb.append(" '" + DataManager.escapeSpecials(portObj.getPortSecurityType())   + "', ");	
		
		sb.append(" '" + DataManager.escapeSpecials(portObj.getPortStatus())  + "', ");	
	
		// A blank add date falls back to the system date. The two branches place the quote and
		// comma a little differently, but both close the literal and add the separator before the
		// next value.
		if(portObj.getPort_AddDate() != null && portObj.getPort_AddDate().trim().length() != 0)
		{
		  sb.append(" '" + DataManager.escapeSpecials(portObj.getPort_AddDate()) + "', ");				
		}
		else
		{
		  sb.append(" '" + DateUtils.getSystemDate() + "' ,");				
		}
		
		if(portObj.getNetwork_id() != -1)	
		{
			sb.append(" '" + (portObj.getNetwork_id()) + "', ");
		}
		
		sb.append(" '" + portObj.getSwitch_id() + "' ,");
		
		// location ids fall back to the dummy location 1
		if(portObj.getGlocation_id()>0)	
		{
			sb.append(" '" + (portObj.getGlocation_id()) + "' ,");
		}
		else
		{
			sb.append(" '1' ,");
		}
		
		if(portObj.getNlocation_id()>0)	
		{
			sb.append(" '" + (portObj.getNlocation_id()) + "' )");
		}
		else
		{
			sb.append(" '1' )");
		}
		return sb.toString();
	}
	
	private String getSQLToUpdatePort(Port newPort)
	{
		// A VLAN or port number of zero or below is written as 0, and a blank port name as the
		// unquoted number 0. The modify date is set only when one is given; otherwise the stored
		// one stays.
		StringBuffer sb= new StringBuffer();
		sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("Port");
		sb.append(" SET ");
		sb.append("vlan_id");
		sb.append(" = ");
		if(newPort.getVlan_id() > 0)
		{
			sb.append(" " + newPort.getVlan_id());
		}
		else
		{
			sb.append("0");
		}

		sb.append(", ");
		sb.append("portname");
		sb.append(" = ");

		if(newPort.getPortName() != null && newPort.getPortName().trim().length()>0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(newPort.getPortName()));
			sb.append("'");

		}
		else
		{
			sb.append("0");
		}
		
		sb.append(", ");
		sb.append("portnumber");
		sb.append(" = ");
		if(newPort.getPortNumber() > 0)
		{
			sb.append(newPort.getPortNumber());
		}
		else
		{
			sb.append("0");
		}
		
		sb.append(", ");
		sb.append("mediatype");
		sb.append("= ");
		
		if(newPort.getMediaType() != null && newPort.getMediaType().trim().length()>0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(newPort.getMediaType()));
			sb.append("'");

		}
		else
		{  
			sb.append(" NULL");
		}
		
		sb.append(", ");
		sb.append("portsecuritytype");
		sb.append("= ");
		if(newPort.getPortSecurityType() != null && newPort.getPortSecurityType().trim().length()>0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(newPort.getPortSecurityType()));
			sb.append("'");

		}
		else
		{   
			sb.append(" NULL");
		}
	
		if(newPort.getPort_ModifyDate() != null && newPort.getPort_ModifyDate().trim().length()>0)
		{
			sb.append(", ");
			sb.append("port_modifydate");
			sb.append("= ");
			sb.append("'");
			sb.append(DataManager.escapeSpecials(newPort.getPort_ModifyDate()));
			sb.append("'");
		}

		sb.append(", ");
		sb.append("network_id");
		sb.append(" = ");		
		if(newPort.getNetwork_id() > 0)
		{
			sb.append(newPort.getNetwork_id());
		}
		else
		{
			sb.append(" NULL ");
		}

		sb.append(", ");
		sb.append("glocation_id");
		sb.append(" = ");		
		if(newPort.getGlocation_id() > 0)
		{
			sb.append(newPort.getGlocation_id());
		}
		else
		{
			sb.append(1);
		}

		sb.append(", ");
		sb.append("nlocation_id");
		sb.append(" = ");		
		if(newPort.getNlocation_id() > 0)
		{
			sb.append(newPort.getNlocation_id());
		}
		else
		{
			sb.append(1);
		}
		// Example: port 17 with VLAN 10, name Port1, number 1, no media or security type, no
		// network and no locations gives, spacing aside, UPDATE Port SET vlan_id = 10, portname =
		// 'Port1', portnumber = 1, mediatype = NULL, portsecuritytype = NULL, network_id = NULL,
		// glocation_id = 1, nlocation_id = 1 WHERE port_id = 17.
		sb.append(" WHERE port_id = "+newPort.getPort_id());

		return sb.toString();	
	}

	private String getUserModifySql(User user, String USER_KEY)
	{
		// Every profile column is written, with blank values as NULL, and organization_id is
		// written as it is.
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE "); 		
		sb.append("Users");
		sb.append(" SET ");
		
		sb.append("Identification");
		sb.append("=");
		
		if(user.getIdentification() != null && user.getIdentification().trim().length() > 0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getIdentification()));
			sb.append("'");
		}
		else{ sb.append("NULL"); }
		
		sb.append(", ");
		sb.append("User_Name");
		sb.append("=");

		//User Name
		if(user.getName() != null && user.getName().trim().length() >0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getName()));
			sb.append("'");
		}
		else{ sb.append("NULL"); }
		
		sb.append(", ");
		sb.append("User_Kana");
		sb.append("=");
		//UserKana
		if(user.getKana() != null && user.getKana().trim().length() >0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getKana()));
			sb.append("'");
		}
		else{ sb.append("NULL"); }
		
		sb.append(", ");
		sb.append("User_Email");
		sb.append("=");

		//UserEmail
		if(user.getMailAddress() != null && user.getMailAddress().trim().length() >0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getMailAddress()));
			sb.append("'");
		}
		else{ sb.append("NULL"); }
		
		sb.append(", ");
		sb.append("User_Address");
		sb.append("=");
		//UserAddress
		if(user.getAddress() != null && user.getAddress().trim().length() >0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getAddress()));
			sb.append("'");
		}
		else{ sb.append("NULL"); }
		
		sb.append(", ");
		sb.append("User_Phone");
		sb.append("=");
		//UserPhone
		if(user.getTelNumber() != null && user.getTelNumber().trim().length() > 0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getTelNumber()));
			sb.append("'");
		}
		else{ sb.append("NULL"); }
		
		sb.append(", ");
		sb.append("User_Info");
		sb.append("=");
		//UserInfo
		if(user.getInfo() != null && user.getInfo().trim().length() > 0)
		{
			sb.append("'");
			sb.append(DataManager.escapeSpecials(user.getInfo()));
			sb.append("'");
		}
		else{ sb.append("NULL"); }
	
			sb.append(", ");
			
			sb.append("organization_id= " + user.getOrganizationID());
		
		sb.append(" WHERE ");
		 // The key is compared ignoring case. UserID matches Identification, or Identification is
		 // NULL when the entry has none. UserName and MailAddress match their columns, and any
		 // other tag, ID included, matches User_ID unquoted. Only live rows match, through the
		 // delete-date test appended after.
		 if(USER_KEY.equalsIgnoreCase("UserID"))
		  {
			  sb.append("Identification");

			  if(user.getIdentification() != null && (user.getIdentification().trim().length() >= 1))
			  {
				  sb.append(" = '");
				  sb.append(DataManager.escapeSpecials(user.getIdentification()));
				  sb.append("'");
			  }
			  else
			  {
				  sb.append(" is NULL");
			  }
		  }
		  else if(USER_KEY.equalsIgnoreCase("UserName"))
		  {
			  sb.append("User_Name");
			  sb.append(" = '");
			  sb.append(DataManager.escapeSpecials(user.getName()));

			  sb.append("'");
		  }

		  else if(USER_KEY.equalsIgnoreCase("MailAddress"))
		  {
			  sb.append("User_Email");
			  sb.append(" = '");
			  sb.append(DataManager.escapeSpecials(user.getMailAddress()));
			  sb.append("'");
		  }
		  else
		  {
			  sb.append("User_ID");
			  sb.append(" =");
			  sb.append(user.getUserID());
		  }

		sb.append(" AND ");
		sb.append("User_DeleteDate");
		sb.append(" is NULL");

		return sb.toString();	
	}
	
	private String getRegisterUserSql(User user)
	{
		// The column list and the VALUES list use the same tests in the same order. User_ID is
		// always first and unquoted, User_AddDate is always present, and organization_id is
		// included only when positive.
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("Users");
		sb.append(" ( ");
		sb.append("User_ID");
		
	     if(user.getPassword() != null && user.getPassword().trim().length() != 0){
	    	sb.append(", ");
		    sb.append( "User_Password");
	     }
	     
	     if(user.getTypeString() != null && user.getTypeString().trim().length() != 0){
	    	sb.append(" , ");
	 		sb.append("User_Type");
	     }
	     if(user.getIdentification() != null && user.getIdentification().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("Identification");
		 }
	     if(user.getName() != null && user.getName().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("User_Name");
		 }
	     if(user.getKana() != null && user.getKana().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("User_Kana");
		 }
	     if(user.getMailAddress() != null && user.getMailAddress().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("User_Email");
		 }
	     if(user.getAddress() != null && user.getAddress().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("User_Address");
		 }
	     if(user.getTelNumber() != null && user.getTelNumber().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("User_Phone");
		 }
	     if(user.getInfo() != null && user.getInfo().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("User_Info");
		 }
	     sb.append(" , ");
	     sb.append("User_AddDate");
	    
	      if(user.getModifyDate() != null && user.getModifyDate().trim().length() != 0){
	    	 sb.append(" , ");
		     sb.append("User_ModifyDate");
		 }
	      
	      if(user.getDeletedDate() != null && user.getDeletedDate().trim().length() != 0){
		    	 sb.append(" , ");
			     sb.append("User_DeleteDate");
			 }
	      
	      if(user.getOrganizationID() > 0){
		    	 sb.append(" , ");
			     sb.append("organization_id");
			 }
	      
	      sb.append(" ) ");
	      sb.append(" VALUES ("); 
	      sb.append(user.getUserID());
	      if(user.getPassword() != null && user.getPassword().trim().length() != 0){
	      	sb.append(", "); 
	      	sb.append(" '" +  DataManager.escapeSpecials(user.getPassword()) + "'");
	      }
	      
	      if(user.getTypeString() != null && user.getTypeString().trim().length() != 0){
	      	sb.append(" , "); 
	      	sb.append("  '" + DataManager.escapeSpecials(user.getTypeString())   + "' ");
	      }
	      
	      if(user.getIdentification() != null && user.getIdentification().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getIdentification()) +"' " );
		      }
	      if(user.getName() != null && user.getName().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getName()) +"' " );
		      }
	      if(user.getKana() != null && user.getKana().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getKana()) +"' " );
		      }
	      if(user.getMailAddress() != null && user.getMailAddress().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getMailAddress()) +"' " );
		      }
	      if(user.getAddress() != null && user.getAddress().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" +DataManager.escapeSpecials( user.getAddress()) +"' " );
		      }
	      if(user.getTelNumber() != null && user.getTelNumber().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getTelNumber()) +"' " );
		      }
	      if(user.getInfo() != null && user.getInfo().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" +DataManager.escapeSpecials( user.getInfo()) +"' " );
		      }
	      // entry date goes into User_AddDate, defaulting to the current date
	      if(user.getEntryDate() != null && user.getEntryDate().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getEntryDate()) +"' " );
		      }
	      else
	      {
	    	  sb.append(" , "); 
		      sb.append(" '" + DateUtils.getSystemDate()  +"' " ); 
	      }
	      if(user.getModifyDate() != null && user.getModifyDate().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getModifyDate()) +"' " );
		      }
	      if(user.getDeletedDate() != null && user.getDeletedDate().trim().length() != 0){
		      	sb.append(" , "); 
		      	sb.append("  '" + DataManager.escapeSpecials(user.getDeletedDate())+"' " );
		      }
	      if(user.getOrganizationID() > 0){
		      	sb.append(" , "); 
		      	sb.append(" '" + user.getOrganizationID()+"' " );
		      }

		sb.append(" )"); 
		return sb.toString();   
	}
	
	private String getSQLToCheckReferenceMAC(String mac)
	{
		// The WHERE on PermittedLocations.MACAddress keeps only terminals whose MAC that table
		// uses, so the outer join returns rows only for referenced MACs. GROUP BY reduces them to
		// one row per MAC, and a non-empty result means the MAC is referenced.
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append("Terminal_MACAddress");
		sb.append(" FROM ");
		sb.append("Terminal");
		sb.append(" LEFT JOIN ");
		sb.append("PermittedLocations");
		sb.append(" ON ");
		//Terminal.Terminal_MACAddress = PermittedLocations.MACAddress
		sb.append("Terminal");
		sb.append(".");
		sb.append("Terminal_MACAddress");
		sb.append(" = ");
		sb.append("PermittedLocations");
		sb.append(".");
		sb.append("MACAddress");
		sb.append(" WHERE ");
		sb.append("PermittedLocations");
		sb.append(".");
		sb.append("MACAddress");
		sb.append("='");
		sb.append(DataManager.escapeSpecials(mac));
		
		sb.append("' GROUP BY ");
		sb.append("Terminal_MACAddress");
		return sb.toString();
	}
	
private String getSQLToCheckReferenceMACFromName(String name, String newMac)
{		
	// Example: name PC1 and new MAC "" return the terminals named PC1 whose non-empty MAC appears
	// in PermittedLocations. With a real new MAC, rows holding that MAC are left out, so keeping
	// the same MAC never counts as a reference.
	StringBuffer sb = new StringBuffer();
	sb.append("SELECT ");
	sb.append("Terminal_MACAddress");
	sb.append(" FROM ");
	sb.append("Terminal");
	sb.append(" LEFT JOIN ");
	sb.append("PermittedLocations");
	sb.append(" ON ");
	//Terminal.Terminal_MACAddress = PermittedLocations.MACAddress
	sb.append("Terminal");
	sb.append(".");
	sb.append("Terminal_MACAddress");
	sb.append(" = ");
	sb.append("PermittedLocations");
	sb.append(".");
	sb.append("MACAddress");
	sb.append(" WHERE ");
	sb.append("Terminal");
	sb.append(".");
	sb.append("Terminal_Name");
	sb.append(" = '");
	sb.append(DataManager.escapeSpecials(name));
	sb.append("' AND ");
	sb.append("PermittedLocations");
	sb.append(".");
	sb.append("MACAddress");
	sb.append(" IS NOT NULL AND ");
	sb.append("Terminal");
	sb.append(".");
	sb.append("Terminal_MACAddress");
	sb.append(" <> '");
	sb.append(DataManager.escapeSpecials(newMac));
	sb.append("' GROUP BY ");
	sb.append("Terminal_MACAddress");		

	return sb.toString();
}

   private String getTerminalModifySql(Terminal terminal,String TERMINAL_KEY)
	   {
	       // Name, MAC and description are always written, blanks as NULL. So are addresstype,
	       // terminal_ipaddress, Terminal_UserID, organization_id, glocation_id, nlocation_id and
	       // Terminal_ModifyDate, which takes the system date. Address_Allocation is written only
	       // when non-null.
	       StringBuffer sb = new StringBuffer();
	      
	       //update
	       sb.append("UPDATE ");
	       //table name
	       sb.append("Terminal");
	       sb.append(" SET ");
	       
	       //terminalName
	       sb.append("Terminal_Name");
	       sb.append("=");
	       if((terminal.getTerminalName() != null) &&
	    		   (terminal.getTerminalName().trim().length() > 0)) {
	    	   sb.append("'");
	    	   sb.append(DataManager.escapeSpecials(terminal.getTerminalName()));
	    	   sb.append("'");
	       }
	       else {
	    	   sb.append("NULL");
	       }
	       
	       sb.append(", ");
	       //MAC Address
	       sb.append("Terminal_MACAddress");
	       sb.append("=");
	       if((terminal.getMACAddress() != null) &&
	    		   (terminal.getMACAddress().trim().length() > 0)) {
	    	   sb.append("'");
	    	   sb.append(DataManager.escapeSpecials(terminal.getMACAddress()));
	    	   sb.append("'");
	       }
	       else {
	    	   sb.append("NULL");
	       }
	       
	       sb.append(", ");
	       //terminal description.
	       sb.append("Terminal_Description");
	       sb.append("=");
	       if((terminal.getTerminalDescription()!=null)&&(terminal.getTerminalDescription().trim().length()>0))
	       {
	    	   sb.append("'");
	    	   sb.append(DataManager.escapeSpecials(terminal.getTerminalDescription()));
	    	   sb.append("'");
	       }
	       else
	       {
	    	   sb.append("NULL");
	       }
	      
	       //terminal address allocation
	       if(terminal.getTerminalAllocation()!= null) {
	    	   sb.append(", ");
		       sb.append("Address_Allocation");
		       sb.append("= '");
		       sb.append(DataManager.escapeSpecials(terminal.getTerminalAllocation()));
		       sb.append("'");
	       }
	      
	       sb.append(", ");
	       sb.append("addresstype");
	       sb.append("=");
	       sb.append(terminal.getAddressType());
	       
	       sb.append(", ");
	       sb.append("terminal_ipaddress");
	       sb.append("=");
	       if((terminal.getIpAddress() != null)&&(terminal.getIpAddress().trim().length()>=1)) 
	       {
	    	   /* if there are comma separated IP addresses then consider
	    	    * only the first address. */
		   	   String ipArray[] = terminal.getIpAddress().split(",");
			   if (ipArray.length>0) {
		    	   sb.append("'");
		    	   sb.append(DataManager.escapeSpecials(ipArray [0]));
		    	   sb.append("'");
		       	}
		       else
		       {
		    	   sb.append("NULL");
		       }
	    	   sb.append(", ");
	    	   
	       }
       	   else 
       	   {
       		   sb.append("NULL");
       		   sb.append(", ");
       	   }
	 
	       sb.append("Terminal_UserID");
	       sb.append("=");
	       if(terminal.getUserID() > 0) {
	    	   sb.append(terminal.getUserID());	    	   
	       }
	       else {
	    	   sb.append(0);
	       }
	       
	       //organizatin ID
	       sb.append(", organization_id= " + terminal.getOrganizationID());	    
	       
	       //location ID
	       sb.append(", glocation_id= " + terminal.getGLocationID());
	       
	       sb.append(", nlocation_id= " + terminal.getNLocationID());
	       
	       //terminal modify date
	       sb.append(", ");
	       sb.append("Terminal_ModifyDate");
	       sb.append("= '");
	       sb.append(DateUtils.getSystemDate());
	       sb.append("' ");
	      
	       // TerminalName, compared ignoring case, matches on the name; any other tag matches on
	       // the MAC.
	       sb.append(" WHERE ");
	      
	       //if already in the system with the terminal name.
	       if(TERMINAL_KEY.equalsIgnoreCase("TerminalName"))
	       {
	       	sb.append("Terminal_Name");
	       	sb.append(" ='");
	       	sb.append(DataManager.escapeSpecials(terminal.getTerminalName()));
	       	sb.append("'");
	       }
	       //mac address
	       else
	       {
		  	sb.append("Terminal_MACAddress");
		  	sb.append(" ='");
		  	sb.append(DataManager.escapeSpecials(terminal.getMACAddress()));
		  	sb.append("'");
	        }
	       return sb.toString();	   
	   		   
	   }//end of method.
  
  
   private String getRegisterTerminalSql(Terminal terminal)
   {
       // insertAnd decides whether " , " goes before the next item and is cleared before VALUES.
       // Both lists follow the same tests. Terminal_UserID is included when the ID is non-zero and
       // text columns when not blank. Terminal_AddDate is always included, addresstype when it is
       // 0 or more, and location and organization IDs when positive.
       boolean insertAnd = false;
       StringBuffer sb = new StringBuffer();
       sb.append("INSERT INTO ");
       sb.append("Terminal");
       sb.append(" ( ");
       
       //user id
       if(terminal.getUserID() != 0)
       {
    	   sb.append("Terminal_UserID");
    	   insertAnd = true;
       }
       //mac address
       if((terminal.getMACAddress() != null) &&
    		   (terminal.getMACAddress().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("Terminal_MACAddress");
    	   insertAnd = true;
       }
       
       //terminal name.
       if((terminal.getTerminalName() != null) &&
    		   (terminal.getTerminalName().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("Terminal_Name");
    	   insertAnd = true;
       }
       
       //description.
       if((terminal.getTerminalDescription() != null) &&
    		   (terminal.getTerminalDescription().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("Terminal_Description");
    	   insertAnd = true;
       }
       
       //terminal address allocation
       if((terminal.getTerminalAllocation() != null) &&
    		   (terminal.getTerminalAllocation().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("Address_Allocation");
    	   insertAnd = true;
       }
       
       // Terminal_AddDate is always in the column list. The VALUES list gives either the entry
       // date or the system date for it, so both lists keep one value per column.
       if (insertAnd == true) {//if comma needs to be added.
		   sb.append(" , ");
	   } 
       sb.append("Terminal_AddDate");
       insertAnd = true;
       
       //address type
       if(terminal.getAddressType() >=0)
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("addresstype");
    	   insertAnd = true;
       }
       
       //terminal ip address
       if((terminal.getIpAddress() != null) &&
    		   (terminal.getIpAddress().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("terminal_ipaddress");
    	   insertAnd = true;
       }
       
       //location id.
       if(terminal.getGLocationID() > 0)
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
	   sb.append("glocation_id");//glocation id
	   insertAnd = true;
       }
       
       
       
       //organization id.
       if(terminal.getOrganizationID() >0)
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("organization_id");
    	   insertAnd = true;
       }
       
       //nlocation id.
       
       if(terminal.getNLocationID() >0)
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("nlocation_id");
    	   insertAnd = true;
       }
      
       //terminal key
       if ((terminal.getTerminalKey() != null) &&
    		   (terminal.getTerminalKey().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("terminal_key");
    	   insertAnd = true;
       }
       	   
       	sb.append(") VALUES (");
       	insertAnd = false;//reset for values.
      
       //user id
       if(terminal.getUserID() != 0)
       {
    	   sb.append(" '" + terminal.getUserID() + "'");
    	   insertAnd = true;
       }
       //MAC Address
       if((terminal.getMACAddress() != null) &&
    		   (terminal.getMACAddress().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + DataManager.escapeSpecials(terminal.getMACAddress()) + "' ");
    	   insertAnd = true;
       }
       
       if((terminal.getTerminalName() != null) &&
    		   (terminal.getTerminalName().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + DataManager.escapeSpecials(terminal.getTerminalName()) + "' ");
    	   insertAnd = true;
       }
       
       if((terminal.getTerminalDescription() != null) &&
    		   (terminal.getTerminalDescription().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + DataManager.escapeSpecials(terminal.getTerminalDescription()) + "' ");
    	   insertAnd = true;
       }
       
       if((terminal.getTerminalAllocation() != null) &&
    		   (terminal.getTerminalAllocation().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + DataManager.escapeSpecials(terminal.getTerminalAllocation()) + "' ");
    	   insertAnd = true;
       }
       
       if((terminal.getEntryDate() != null) && 
    		   (terminal.getEntryDate().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + DataManager.escapeSpecials(terminal.getEntryDate()) + "' ");	
    	   insertAnd = true;
       }
       else {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append(" '" + DateUtils.getSystemDate() + "' ");
    	   insertAnd = true;
       }
       
       if(terminal.getAddressType() >=0) {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + terminal.getAddressType() + "' ");
    	   insertAnd = true;
       }
       
       if((terminal.getIpAddress() != null) &&
    		   (terminal.getIpAddress().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   }
    	   /* if there are comma separated IP addresses then consider
	    	    * only the first address. */
	   	   String ipArray[] = terminal.getIpAddress().split(",");
		   // Only the first comma-separated address is stored here. registerTerminal adds the rest
		   // as TerminalAddress rows.
		   sb.append(" '" + DataManager.escapeSpecials(ipArray[0]) + "' ");
    	   insertAnd = true;
       }
       
       if(terminal.getGLocationID() > 0)
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   }
    	   sb.append("  '" + terminal.getGLocationID() + "' ");
    	   insertAnd = true;
       }
       if(terminal.getOrganizationID() >0)
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + terminal.getOrganizationID() + "' ");
    	   insertAnd = true;
       }
       
       if(terminal.getNLocationID() > 0)
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   }
    	   sb.append("  '" + terminal.getNLocationID() + "' ");
    	   insertAnd = true;
       }
       
       if((terminal.getTerminalKey() != null) &&
    		   (terminal.getTerminalKey().trim().length() != 0))
       {
    	   if (insertAnd == true) {//if comma needs to be added.
    		   sb.append(" , ");
    	   } 
    	   sb.append("  '" + DataManager.escapeSpecials(terminal.getTerminalKey()) + "' ");
    	   insertAnd = true;
       }      
       sb.append(")");
       return sb.toString();
       
     }//end of method.
   
   
    private String getSwitchModifySql(Switch sw,String SWITCH_KEY)
	  {
		    // Every listed column is written: blanks as NULL, the modify date as the system date,
		    // and address type, organization and location IDs as they are. Only rows with no
		    // delete date match. Any tag except SwitchName and SwitchAddress, compared ignoring
		    // case, matches Switch_ID.
		    StringBuffer sb = new StringBuffer();
		    //update
		    sb.append("UPDATE ");
		    sb.append("Switch");
		
		    sb.append(" SET ");
		    sb.append("Addresstype");
		    sb.append("=");
		    sb.append(sw.getAddressType());
		       
		    sb.append(", ");
		    sb.append("Switchname");
		    sb.append("=");
		    if((sw.getSwitchName() != null) &&
		    		(sw.getSwitchName().trim().length()> 0))      	
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getSwitchName()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("IPAddress");
		    sb.append("=");
		    if((sw.getIPAddress()!=null)&&(sw.getIPAddress().trim().length()>0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getIPAddress()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("Description");
		    sb.append("=");
		    if((sw.getDescription()!=null)&&(sw.getDescription().trim().length()>0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getDescription()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("Productname");
		    sb.append("=");
		    if((sw.getProductName()!=null)&&(sw.getProductName().trim().length() >0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getProductName()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("Serialnumber");
		    sb.append("=");
		    if((sw.getSerialNo()!=null)&&(sw.getSerialNo().trim().length()>0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getSerialNo()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("Partnumber");
		    sb.append("=");
		    if((sw.getPartNumber()!=null)&&(sw.getPartNumber().trim().length()>0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getPartNumber()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("OSversion");
		    sb.append("=");
		    if((sw.getOsVersion()!=null)&&(sw.getOsVersion().trim().length()>0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getOsVersion()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("Syscontact");
		    sb.append("=");
		    if((sw.getSysContact()!=null)&&(sw.getSysContact().trim().length() >0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getSysContact()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("Switchstatus");
		    sb.append("=");
		    if((sw.getSwitchStatus()!=null)&&(sw.getSwitchStatus().trim().length()>0))
		    {
		    	sb.append("'");
		    	sb.append(DataManager.escapeSpecials(sw.getSwitchStatus()));
		    	sb.append("'");
		    }
		    else
		    {
		    	sb.append("NULL");
		    }
		       
		    sb.append(", ");
		    sb.append("Switch_Modifydate");
		    sb.append("='");
		    sb.append(DateUtils.getSystemDate());
		    sb.append("'");
		    
		    //add organization id
		    sb.append(", ");
		    sb.append("Organization_ID=" + sw.getOrganizationID());
		    
		    //add location ID
		    sb.append(", ");
		    sb.append("Glocation_ID=" + sw.getGLocationID()); 
		       
		    sb.append(" WHERE ");
		       	
		    if(SWITCH_KEY.equalsIgnoreCase("SwitchName"))
		    {
		    	sb.append("Switchname");
		    	sb.append(" = '");
		    	sb.append(DataManager.escapeSpecials(sw.getSwitchName()));
		    	sb.append("'");
		    }
		    else if (SWITCH_KEY.equalsIgnoreCase("SwitchAddress"))
		    {
		    	sb.append("IPAddress");
		    	sb.append(" = '");
		    	sb.append(DataManager.escapeSpecials(sw.getIPAddress()));
		    	sb.append("'");
		    }
		    else{
		    	sb.append("Switch_ID");
		        sb.append("=");
		        sb.append(sw.getSwitch_id());
		    }
		       
		    sb.append(" AND ");
		    sb.append("Switch_Deletedate");
		    sb.append(" is NULL");
		       
		    return sb.toString();
	   }
	   
	   private String getRegisterSwitchSql(Switch sw)
	   {
		    // Switch_ID always comes first and unquoted. Text columns are included only when not
		    // blank, but the modify date, delete date, auth protocol and the six auth fields are
		    // included whenever non-null, even if empty. Switch_Adddate, Glocation_ID and
		    // Organization_ID are always present.
		    StringBuffer sb = new StringBuffer();
		    sb.append("INSERT INTO ");
		    sb.append("Switch");
		    sb.append(" ( ");
		    sb.append("Switch_ID");
		    
		    if((sw.getSwitchName()!=null)&&(sw.getSwitchName().trim().length()>0)) {
		    	sb.append(", ");
			    sb.append("Switchname");
		    }
		       
		    
		    if((sw.getIPAddress()!=null) && (sw.getIPAddress().trim().length()>0)) {
		    	sb.append(", ");
			    sb.append("IPAddress");
		    }        
		    
		    if((sw.getProductName()!=null)&&(sw.getProductName().trim().length()>0)) {
		    	sb.append(", ");
			    sb.append("Productname");
		    }        
		    
		    if((sw.getSerialNo()!=null)&&(sw.getSerialNo().trim().length()!=0)) {
		    	sb.append(" , ");
			    sb.append("Serialnumber");
		    }
		         
		       
		    if((sw.getPartNumber()!=null)&&(sw.getPartNumber().trim().length()!=0)) {
		    	sb.append(" , ");
			    sb.append("Partnumber");
		    }
		     
		    if((sw.getOsVersion()!=null)&&(sw.getOsVersion().trim().length()!=0)) {
		    	sb.append(" , ");
			    sb.append("OSversion");
		    }
		      
		       
		    if((sw.getSysContact()!=null)&&(sw.getSysContact().trim().length()!=0)) {
		    	sb.append(" , ");
			    sb.append("Syscontact");
		    }
		                    
		    if((sw.getSysLocation()!=null)&&(sw.getSysLocation().trim().length()!=0)) {
		    	sb.append(" , ");
			    sb.append("Syslocation");
		    }
		      
		    
		    if((sw.getDescription()!=null)&&(sw.getDescription().trim().length()!=0)) {
		    	sb.append(" , ");
			    sb.append("Description");
		    }
		      
		    
		    if((sw.getSwitchType()!=null)&&(sw.getSwitchType().trim().length()!=0)) {
		    	sb.append(" , ");
			    sb.append("Switchtype");
		    }
		    
		    if((sw.getSwitchStatus()!=null)&&(sw.getSwitchStatus().trim().length()>0)) {
		    	sb.append(" , ");
			    sb.append("Switchstatus");
		    }
		           
		    sb.append(" , ");
		    sb.append("Switch_Adddate");
		    
		    if(sw.getSwitch_ModifyDate()!= null) {
		    	sb.append(" , ");
			    sb.append("Switch_Modifydate");
		    }
		       
		    
		    if(sw.getSwitch_DeleteDate() != null) {
		    	sb.append(" , ");
			    sb.append("Switch_Deletedate");
		    }
		     
		       
		    if(sw.getAuthProtocall() != null) {
		    	sb.append(" , ");
			    sb.append("Authprotocol");
		    }
		      
		       
		    if(sw.getAuthInfo1() != null) {
		    	sb.append(" , ");
			    sb.append("Authinfo1");
		    }
		    
		    if(sw.getAuthInfo2() != null) {
		    	sb.append(" , ");
			    sb.append("Authinfo2");
		    }
		      
		    
		    if(sw.getAuthInfo3() != null) {
		    	sb.append(" , ");
			    sb.append("Authinfo3");
		    }
		     
		    
		    if(sw.getAuthInfo4() != null) {
		    	sb.append(" , ");
			    sb.append("Authinfo4");
		    }
		      
		    
		    if(sw.getAuthInfo5()!= null) {
		    	sb.append(" , ");
			    sb.append("Authinfo5");
		    }
		      
		    if(sw.getAuthInfo6()!= null) {
		    	sb.append(" , ");
			    sb.append("Authinfo6");
		    }
		    
		    sb.append(",Glocation_ID");
		    
		    sb.append(",Organization_ID");
		    sb.append(" ) ");    
		    sb.append(" VALUES (");
		    
		    sb.append(sw.getSwitch_id());
		       
		    if((sw.getSwitchName()!=null)&&(sw.getSwitchName().trim().length()>0))
		    {
		    	sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getSwitchName()));
		        sb.append("'");
		    }
		    
		    if((sw.getIPAddress() !=null) && (sw.getIPAddress().trim().length()>0)) {
		    	sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getIPAddress()));
		        sb.append("'");
		    }
		        
		    if((sw.getProductName()!=null)&&(sw.getProductName().trim().length()>0)) {
		    	sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getProductName()));
		        sb.append("'");
		     }
		    
		    if((sw.getSerialNo()!=null)&&(sw.getSerialNo().trim().length()!=0))
		    {
		    	sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getSerialNo()));
		        sb.append("'");
		    }
		        
		    if((sw.getPartNumber()!=null)&&(sw.getPartNumber().trim().length()!=0))
		    {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getPartNumber()));
		    	sb.append("'");
		    }
		       
		    if((sw.getOsVersion()!=null)&&(sw.getOsVersion().trim().length()!=0)){
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getOsVersion()));
		    	sb.append("'");
		    }
		       
		    if((sw.getSysContact()!=null)&&(sw.getSysContact().trim().length()!=0))
		    {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getSysContact()));
		    	sb.append("'");
		    }
		
		    if((sw.getSysLocation()!=null)&&(sw.getSysLocation().trim().length()!=0))
		    {
		    	sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getSysLocation()));
		        sb.append("'");
		    }
		               
		    if((sw.getDescription()!=null)&&(sw.getDescription().trim().length()!=0))
		    {
		    	sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getDescription()));
		        sb.append("'");
		    }
		      
		       
		    if((sw.getSwitchType()!=null)&&(sw.getSwitchType().trim().length()!=0))
		    {
		        sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getSwitchType()));
		        sb.append("'");
		    }
		       
		    if((sw.getSwitchStatus()!=null)&&(sw.getSwitchStatus().trim().length()>0)) {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getSwitchStatus()));
		    	sb.append("'");
		    }
		    
		    // The add-date literal is opened here and closed in either branch, using the entry's
		    // date when one is given and the system date otherwise.
		    sb.append(", '");
		    
		    if((sw.getSwitch_AddDate() != null )&& (sw.getSwitch_AddDate().trim().length()!=0))
		    {
		    	sb.append(DataManager.escapeSpecials(sw.getSwitch_AddDate()));
		    	sb.append("'");
		    }
		    else {
		    	sb.append(DateUtils.getSystemDate());
		        sb.append("'");
		    }
		    
		    if(sw.getSwitch_ModifyDate()!= null) {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(String.valueOf(sw.getSwitch_ModifyDate())));
		    	sb.append("'");
		    }
		
		    if(sw.getAuthProtocall() != null) {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getAuthProtocall()));
		    	sb.append("'");
		    }
		       
		    if(sw.getAuthInfo1() != null) {
		    	sb.append(", '");
		        sb.append(DataManager.escapeSpecials(sw.getAuthInfo1()));
		        sb.append("'");
		     }
		       
		    if(sw.getAuthInfo2() != null) {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getAuthInfo2()));
		    	sb.append("'");
		    }
		     
		    if(sw.getAuthInfo3() != null) {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getAuthInfo3()));
		    	sb.append("'");
		    }
		       
		    if(sw.getAuthInfo4() != null) {
		    	sb.append(", '");
		    	sb.append(String.valueOf(DataManager.escapeSpecials(sw.getAuthInfo4())));
		    	sb.append("'");
		    }
		       
		    if(sw.getAuthInfo5() != null) {
		    	sb.append(", '");
		    	sb.append(DataManager.escapeSpecials(sw.getAuthInfo5()));
		    	sb.append("'");
		    }
		       
		    if(sw.getAuthInfo6() != null) {
		    	sb.append(", '");
		    	sb.append(String.valueOf(DataManager.escapeSpecials(sw.getAuthInfo6())));
		    	sb.append("'");
		    }
		       
		    sb.append(", ");
		    sb.append(sw.getGLocationID());
		    
		    sb.append(", ");
		    sb.append(sw.getOrganizationID());
		    
		    sb.append(")");
		    
		    return sb.toString();
	   }

	/**
	 * Builds an UPDATE on Server that also clears DeleteDate. With isUpdateDeletedServer true, a
	 * soft-deleted row is matched and restored. With false, only rows whose DeleteDate is NULL
	 * match. A blank or all-space host name or description is stored as NULL.
	 */
	private String getSensorModifySql(Sensor sn, String SENSOR_KEY, boolean isUpdateDeletedServer) {
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("Server");
		sb.append(" SET ");
		sb.append("Name");
		sb.append("=");
		if (sn.getHostName() != null && sn.getHostName().trim().length() > 0) {
			sb.append("'");
			sb.append(DataManager.escapeSpecials(sn.getHostName()));
			sb.append("'");
		} else {
			sb.append("NULL");
		}
		sb.append(", ");
		sb.append("IPAddress= '" + (sn.getIPAddress() == null ? null : DataManager.escapeSpecials(sn.getIPAddress())) + "'");
		sb.append(", ");
		sb.append("Description");
		sb.append("=");
		if (sn.getDescription() != null && sn.getDescription().trim().length() > 0) {
			sb.append("'");
			sb.append(DataManager.escapeSpecials(sn.getDescription()));
			sb.append("'");
		} else {
			sb.append("NULL");
		}
		sb.append(", ");
		sb.append("DeleteDate = NULL");
		sb.append(", ");
		sb.append("Organization_ID= '" + sn.getOrganizationID() + "', ");
		
		sb.append("GLocation_ID= '" + sn.getGLocationID() + "' ");
		sb.append(" WHERE ");
		
		// The key is matched ignoring case. A name key matches on Name and an address key on
		// IPAddress. Any other key falls back to matching ID against getOwnerID().
		if(SENSOR_KEY.equalsIgnoreCase("SensorName") || SENSOR_KEY.equalsIgnoreCase("ServerName")) {
			sb.append("Name");
			sb.append("='");
			sb.append(DataManager.escapeSpecials(sn.getHostName()));
			sb.append("'");
			
		} else if(SENSOR_KEY.equalsIgnoreCase("SensorAddress") || SENSOR_KEY.equalsIgnoreCase("ServerAddress")) {
			sb.append("IPAddress");
			sb.append("='");
			sb.append(DataManager.escapeSpecials(sn.getIPAddress()));
			sb.append("'");
			
		} else {
			sb.append("ID");
			sb.append("='");
			sb.append(sn.getOwnerID());
			sb.append("'");
		}
		
		if (!isUpdateDeletedServer) {
			sb.append (" AND ");
			sb.append ("DeleteDate");
			sb.append (" is NULL");
		}
		return sb.toString();
	}
	
	/**
	 * The column list and the VALUES list are built by the same conditions in the same order, so
	 * each value lands in its column. A change to one list must be made to the other. alreadySet
	 * only decides whether a " , " separator goes before the next item.
	 */
	private String getRegisterSensorSql(Sensor sensor, boolean isIDInsert) {
		int alreadySet = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("Server");
		sb.append(" ( ");
		// ++ IPAdress, Host name
		if (isIDInsert) {
			sb.append("ID");
			sb.append(",");
		}
		
		if (sensor.getIPAddress() != null && sensor.getIPAddress().trim().length() != 0) {
			sb.append("IPAddress");
			alreadySet = 1;
		}
		if (sensor.getHostName() != null && sensor.getHostName().trim().length() != 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("Name");
			alreadySet = 1;
		}
		// ++ Lid, Org
		if (sensor.getGLocationID() > 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("GLocation_ID");
			alreadySet = 1;
		}
		if (sensor.getOrganizationID() > 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("Organization_ID");
			alreadySet = 1;
		}
		// ++ Description
		if (sensor.getDescription() != null && sensor.getDescription().trim().length() != 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("Description");
			alreadySet = 1;
		}
		// ++ DateTime
		sb.append(" , ");
		// EntryDate is always the last column, and its value, the trimmed system date, is appended
		// at the end of the VALUES list.
		sb.append("EntryDate");
		alreadySet = 1;
		// ---- Value
		alreadySet = 0;
		sb.append(" ) ");
		sb.append(" VALUES (");
		if (isIDInsert) {
			sb.append(" '");
			sb.append(sensor.getOwnerID());
			sb.append("', ");
		}
		
		// ++ IPAdress, Host name
		if (sensor.getIPAddress() != null && sensor.getIPAddress().trim().length() != 0) {
			sb.append("  '"+ DataManager.escapeSpecials(sensor.getIPAddress()) +"' ");
			alreadySet = 1;
		}
		if (sensor.getHostName() != null && sensor.getHostName().trim().length() != 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("  '"+ DataManager.escapeSpecials(sensor.getHostName()) +"' ");
			alreadySet = 1;
		}
		// ++ Lid, Org
		if (sensor.getGLocationID() > 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("  '"+ sensor.getGLocationID()+"' ");
			alreadySet = 1;
		}
        if (sensor.getOrganizationID()  > 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("  '"+ sensor.getOrganizationID() +"' ");
			alreadySet = 1;
		}
		// ++ Description
		if (sensor.getDescription() != null && sensor.getDescription().trim().length() != 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("  '"+ DataManager.escapeSpecials(sensor.getDescription()) +"' ");
			alreadySet = 1;
		}
		// ++ DateTime
		sb.append(" ,'");
		sb.append(DateUtils.getSystemDate().trim());
		sb.append("')");

		return sb.toString();
	}
	
	/**
	 * Entries are applied in list order, and the first failure throws a DBAccessException carrying
	 * that entry. Statements already executed for earlier entries are not undone here. setError
	 * uses 3 for SQL errors and failed updates or inserts, 2 for a duplicate, and 1 for a delete
	 * that removed nothing.
	 */
	public void registerCurrentPermittedLocations(CSVDataList currpermterm) throws DBAccessException {
		// CSV data list should be CurrentPermittedTerminal.
		Logger.MANAGER.info("Execute Importing PermittedLocation SIZE=" + currpermterm.size() + " KEY=Nothing");
		String sql = null;
		CurrentPermittedTerminal pt = null;
		int result = 0;
		Iterator iter = currpermterm.iterator();
		/*
		 * Each entry is handled by its flag: 'M' updates, 'D' deletes,
		 * 'I' is skipped, and any other flag inserts the entry after
		 * checking that it does not already exist in the DB.
		 */
		while (iter.hasNext()) {
			CSVDataObject csvData = (CSVDataObject) iter.next();
			pt = (CurrentPermittedTerminal) csvData.getValue();
			char flag = csvData.getFlag();
			StringBuffer sb;
			switch(flag) {
			case 'I':
				break;
			
			case 'M':
				// CurrentPermittedLocation modification
				sb = new StringBuffer();
				sb.append(" UPDATE   ");
				sb.append("CurrentLocation");
				sb.append(" SET ");	
				// The MAC goes through escapeMacAddress wherever it is written in this method,
				// while the location and port IDs are written as quoted numbers.
				sb.append("MACAddress= '" + escapeMacAddress(pt.getMacAddress()) + "', " );
				sb.append("glocation_id= '" + pt.getGLocationID() + "'," );
				sb.append("port_id= '" + pt.getPortID() + "'" );				
				sb.append(" WHERE ");
				// The WHERE column follows the list's tag. "MACAddress" matches by MAC and
				// "GLocID" by location, both compared ignoring case.
				if(currpermterm.getTag().equalsIgnoreCase("MACAddress")) {
					sb.append("MACAddress");
					sb.append("=");
					sb.append("'" + escapeMacAddress(pt.getMacAddress()) + "'");
				} else if (currpermterm.getTag().equalsIgnoreCase("GLocID")) {
					sb.append("glocation_id");
					sb.append("=");
					sb.append("'" + pt.getGLocationID() + "'");
				}
				sql = sb.toString();
				try {
					result = dbConnection.execute(sql);
				} catch (SQLException e) {
                    // Exception occurred during updating.
                    Logger.MANAGER.warning("Failed to update CurrentPermittedLocation. ERROR=" + e.getMessage() + " SQL=" + sql);
                    csvData.setError(3);
                    csvData.setErrorMessage(e.getLocalizedMessage());
                    throw new DBAccessException(csvData, e);
				}
				// A result below 1 means no row was affected, and that is treated as a failure.
				if (result < 1) {
					Logger.MANAGER.warning("Failed to update CurrentPermittedLocation. RETURN=" + result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData, "Failed to update CurrentPermittedLocation. RETURN=" + result);
				}
				break;
				
			case 'D':
				// CurrentPermittedLocation deletion
				sb = new StringBuffer();
				// The delete always matches the location and MAC pair and ignores the tag. Zero
				// rows sets error 1.
				sb.append(" DELETE FROM ");
				sb.append("CurrentLocation");
				sb.append(" WHERE ");
				sb.append("glocation_id");
				sb.append("=");
				sb.append(pt.getGLocationID());
				sb.append(" AND ");
				sb.append("MACAddress");
				sb.append("=");
				sb.append(" '" + escapeMacAddress(pt.getMacAddress()) + "'");
				sql = sb.toString();
				try {
					result = dbConnection.execute(sql);
				} catch (SQLException e) {
                    // Exception occurred during deletion.
                    Logger.MANAGER.warning("Failed to delete CurrentPermittedLocation. ERROR=" + e.getMessage() + " SQL=" + sql);
                    csvData.setError(3);
                    csvData.setErrorMessage(e.getLocalizedMessage());
                    throw new DBAccessException(csvData, e);
				}

				if (result < 1) {
					Logger.MANAGER.warning("Failed to delete CurrentPermittedLocation. RETURN=" + result + " SQL=" + sql);
					csvData.setError(1);
					throw new DBAccessException(csvData, "Failed to update CurrentPermittedLocation. RETURN=" + result);
				}
				break;

			default:
				// Check if the data already exist in the DB
				sb = new StringBuffer();
				sb.append(" SELECT ");
				sb.append(" * ");
				sb.append(" FROM ");
				sb.append("CurrentLocation");
				sb.append(" WHERE ");
				sb.append("glocation_id");
				sb.append("=");
				sb.append(pt.getGLocationID());
				sb.append(" AND ");
				sb.append("MACAddress");
				sb.append("=");
				sb.append(" '" + escapeMacAddress(pt.getMacAddress()) + "'");
				sql = sb.toString();
				try {
					OrderedMap[] map = dbConnection.select(sql);
					// An existing row with the same location and MAC rejects the entry with error
					// 2 before any insert is tried.
					if (map.length > 0) {
						Logger.MANAGER.warning("CurrentPermittedTerminal [GLocationID:" + pt.getGLocationID() + "/MACAddress:" + pt.getMacAddress() + "] already exist in db.");
						csvData.setError(2);
						throw new DBAccessException(csvData, "CurrentPermittedTerminal [GLocationID:" + pt.getGLocationID() + "/MACAddress:" + pt.getMacAddress() + "] already exist in db.");
					}
				} catch (SQLException e) {
                    // Exception occurred during selection.
                    Logger.MANAGER.warning("Failed to select CurrentPermittedTerminal. ERROR=" + e.getMessage() + " SQL=" + sql);
                    csvData.setError(3);
                    csvData.setErrorMessage(e.getLocalizedMessage());
                    throw new DBAccessException(csvData, e);
				}

				// CurrentPermittedLocation insertion
				sb = new StringBuffer();
				sb.append(" INSERT  ");
				sb.append(" INTO ");
				sb.append("CurrentLocation");
				// No column list is given, so the values must follow the table's column order: MAC
				// address, location ID, port ID.
				sb.append(" VALUES( ");
				// Example: MAC aa:bb:cc:dd:ee:ff, location 7 and port 17 give, spacing aside,
				// INSERT INTO CurrentLocation VALUES('aa:bb:cc:dd:ee:ff', '7', '17').
				sb.append("'" + escapeMacAddress(pt.getMacAddress()) + "'," );
				sb.append("'" + pt.getGLocationID() + "'," );
				sb.append("'" + pt.getPortID() + "')" );
				sql = sb.toString();
				try {
					result = dbConnection.execute(sql);
				} catch (SQLException e) {
                    // Exception occurred during adding CurrentPermittedTerminal.
                    Logger.MANAGER.warning("Failed to insert CurrentPermittedTerminal. ERROR=" + e.getMessage() + " SQL=" + sql);
                    csvData.setError(3);
                    csvData.setErrorMessage(e.getLocalizedMessage());
                    throw new DBAccessException(csvData, e);
				}
				
				if (result < 1) {
					Logger.MANAGER.warning("Failed to insert CurrentPermittedTerminal. RETURN=" + result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData, "Failed to insert CurrentPermittedTerminal. RETURN=" + result);
				}
				break;
			}	// End of switch statement
		} // End of iteration
	}

	/**
	 * A null MAC is passed through as null without calling escapeSpecials.
	 */
	private static String escapeMacAddress(String macAddress) {
		return macAddress == null ? null : DataManager.escapeSpecials(macAddress);
	}

	/**
	 * LIKE is used instead of =, so every TerminalAddress row whose MAC matches the pattern is
	 * deleted.
	 */
	private String getTerminalIPTBLDeletionSQL(String macAddress) {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ");
		sb.append("TerminalAddress");
		sb.append(" WHERE ");
		sb.append("MACAddress");
		sb.append(" Like '");
		sb.append(macAddress == null ? null : DataManager.escapeSpecials(macAddress));
		sb.append("' ");
		return sb.toString();
	}
	
	private String getTerminalIPRegisterSQL(String macAddress, int addressType, String ipAddress) {
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("TerminalAddress");
		sb.append(" ( ");
		sb.append("MACAddress");
		sb.append(" , ");
		sb.append("AddressType");
		sb.append(" , ");
		sb.append("IPAddress");
		sb.append(") VALUES (");
		// The MAC is stored in lower case. macAddress must not be null here, because toLowerCase
		// would throw.
		sb.append("  '"+ DataManager.escapeSpecials(macAddress.toLowerCase()) +"' ");
		sb.append(" , ");
		sb.append("  '"+ addressType +"' ");
		sb.append(" , ");
		sb.append("  '"+ DataManager.escapeSpecials(ipAddress) +"' ");
		sb.append(")");
		
		return sb.toString();
	}
	
	// Append the imported terminals to the history files under data/history/
	public void writeTerminalRegDel()
	{
		// The slots 0 to 3 are overwritten for every entry, so no value carries over from the
		// previous terminal.
		String temp[] = new String[10];
		String tempModify[] = new String[10];
		List<String[]> tempListAdd = new ArrayList<String[]>();
		List<String[]> tempListRemove = new ArrayList<String[]>();
		List<String[]> tempListDel = new ArrayList<String[]>();
		// These paths are relative, so the files are found from the process's working directory.
		String DATA_REG = "data/history/terminalreg";
		String DATA_DEL = "data/history/terminaldel";
		List<String[]> terminalsA = new ArrayList<String[]>();
		List<String[]> terminalsD = new ArrayList<String[]>();
		boolean objCreated = false;
		boolean modified = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The registration history is read in full before the loop. The file written at the end
		// therefore keeps its old rows plus the rows of this import, and an 'M' entry can replace
		// a row recorded by an earlier import.
		RegisterTerminalWriter writerA = new RegisterTerminalWriter(DATA_REG); 
		RegisterTerminalWriter writerD = null;
		terminalsA = writerA.ReadFile();
		// The list is the one registerTerminal stored just before this call, and its entries are
		// scanned in the order they were imported.
		Iterator iter = this.csvDataList.iterator();
		while (iter.hasNext()) {
			modified = false;
			CSVDataObject csvData = (CSVDataObject) iter.next();
			Terminal terminal = (Terminal) csvData.getValue();
			char flag = csvData.getFlag();
			temp[0] = terminal.getMACAddress();
			temp[1] = terminal.getTerminalName();
			if (terminal.getTerminalDescription() != null)
				temp[2] = terminal.getTerminalDescription();
			else
				temp[2] = null;
			temp[3] = String.valueOf(terminal.getUserID());
			// The time is taken per entry, so each history row gets its own timestamp in the sdf
			// pattern.
			Date today = new Date();
			if (flag == 'A') {
				// A history row is laid out as [timestamp, user ID, MAC, name, description]. The
				// description may be null.
				String regTerminal[] = new String[5]; 
				regTerminal[0] = sdf.format(today);
				regTerminal[1] = temp[3];
				regTerminal[2] = temp[0];
				regTerminal[3] = temp[1];
				regTerminal[4] = temp[2];
				terminalsA.add(regTerminal);
			}
			else if (flag == 'D') {
				// The deletion history file is only read when a deletion occurs
				if (!objCreated) {
					// Example: two 'D' entries read the deletion file once and append two rows to
					// it, each with its own timestamp.
					writerD = new RegisterTerminalWriter(DATA_DEL);
					terminalsD = writerD.ReadFile();
					objCreated = true;
				}
				String regTerminal[] = new String[5]; 
				regTerminal[0] = sdf.format(today);
				regTerminal[1] = temp[3];
				regTerminal[2] = temp[0];
				regTerminal[3] = temp[1];
				regTerminal[4] = temp[2];
				terminalsD.add(regTerminal);			
			}
			else if (flag == 'M') {
				// Replace the latest registration entry with the same MAC address
				String regTerminal[] = new String[5]; 
				// Scans from the newest row backwards and replaces only the first match on MAC,
				// which is row index 2. This can match rows read from the file or added earlier in
				// this loop by 'A' or another flag. It never matches a row produced by an earlier
				// 'M', because those are added only after the loop. An 'M' with no match records
				// nothing.
				for (int i = terminalsA.size()-1; i>=0; i--) {
					tempModify = terminalsA.get(i);
					if(tempModify[2].equals(temp[0])) {
						regTerminal[0] = sdf.format(today);
						regTerminal[1] = temp[3];
						regTerminal[2] = temp[0];
						regTerminal[3] = temp[1];
						regTerminal[4] = temp[2];						
						tempListAdd.add(regTerminal);
						tempListRemove.add(tempModify);
						modified = true;
					}
					if (modified)
						break;
				}	
			}
			else if (flag != 'I') {
				// Any other flag but 'I' (skipped by registerTerminal) registered the terminal.
				String regTerminal[] = new String[5]; 
				regTerminal[0] = sdf.format(today);
				regTerminal[1] = temp[3];
				regTerminal[2] = temp[0];
				regTerminal[3] = temp[1];
				regTerminal[4] = temp[2];
				terminalsA.add(regTerminal);
			}		
		}
		// Replacements are applied after the scan so the list is not changed while it is searched.
		// removeAll drops exactly the arrays collected in tempListRemove.
		terminalsA.addAll(tempListAdd);
		terminalsA.removeAll(tempListRemove);
		// writerA is always created above, so this test always passes, and the registration file
		// is rewritten on every call, even when the list held no entry that changed it.
		if (writerA!=null)
			writerA.writeToFile(terminalsA);
		// The deletion history is rewritten only when at least one 'D' entry was seen, so the file
		// is otherwise left untouched.
		if (writerD!=null)
			writerD.writeToFile(terminalsD);	
	}
}/* end of CSVImportDBManager */
