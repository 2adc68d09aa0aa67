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
import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.Iterator;

public class CSVImportDBManager implements DBManagerConstants {

	///////////////////////////////////////////////////////////////
	// Variables
	///////////////////////////////////////////////////////////////
	/** DBコネクション */
	protected DBConnection dbConnection = null;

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
				dbConnection.rollback();
			} catch (SQLException e1) {
				Logger.MANAGER.warning("Failed to rollback. ERROR=" + e1.getMessage()); 
			}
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
	 * Invoke DBMS rollback method.<br>
	 *
	 * @throws DBAccessException
	 */
	public void rollback() throws DBAccessException {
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
				result = dbConnection.execute(sql);
			} catch (SQLException e) {
				Logger.MANAGER.warning("Failed to insert DefaultRouter. ERROR="
						+ e.getMessage() + " SQL=" + sql);
				throw e;
			}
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
		Logger.MANAGER.info("Execute Importing Network SIZE=" 
							+ netList.size() + " KEY=" + netList.getTag());
		String sql = null;
		int result = 0;
		StringBuffer sb;

		Iterator iter = netList.iterator();
		while(iter.hasNext()){
			CSVDataObject csvData = (CSVDataObject)iter.next();
			Network network = (Network) csvData.getValue();
			char flag = csvData.getFlag();
			switch (flag) {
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
					sb.append(network.getNetworkName());
					sb.append("'");
				}else if(netList.getTag().equalsIgnoreCase("NetworkAddress")){
					sb.append("NetworkAddress");
					sb.append("='");
					sb.append(network.getNetworkAddress());
					sb.append("' AND ");
					sb.append("SubnetMask");
					sb.append("='");
					sb.append(network.getSubnetMask());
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
				if (result < 1){
					Logger.MANAGER.warning("Failed to delete Network. RETURN="
										+ result + " SQL=" + sql);
					csvData.setError(1);
					throw new DBAccessException(csvData, "Failed to delete Network. RETURN=" 
															+ result);
				}
				break;

			case 'I':
				break;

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

				sql = this.getNetworkModifySql(network, netList.getTag());
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning("Failed to update Network. ERROR=" + e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					throw new DBAccessException(csvData, e);
				}
				if (result < 1){
					Logger.MANAGER.warning("Failed to delete Network. RETURN=" + result + " SQL=" + sql);
					csvData.setError(1);
					throw new DBAccessException(csvData, "Failed to update Network. RETURN=" + result);
				}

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

			default:
				sb = new StringBuffer();
				sb.append("SELECT * FROM ");
				sb.append("Network");
				sb.append(" WHERE ");
				sb.append("NetworkAddress");
				sb.append("='");
				sb.append(network.getNetworkAddress());
				sb.append("' AND ");
				sb.append("SubnetMask");
				sb.append("='");
				sb.append(network.getSubnetMask());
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
				if(glocList.getTag().equalsIgnoreCase("GLocID")){
					sb.append("glocation_id");
					sb.append(" = '");
					sb.append(gloc.getID());
					sb.append("'");
				}else if(glocList.getTag().equalsIgnoreCase("DisplayName")){
					sb.append("display_name");
					sb.append(" = '");
					sb.append(gloc.getDisplayName());
					sb.append("'");
				}else if(glocList.getTag().equalsIgnoreCase("Path")){
					sb.append("path");
					sb.append(" = '");
					sb.append(gloc.getPath());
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
				if (result < 1){
					Logger.MANAGER.warning("Failed to update GLocation. RETURN=" + result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData, "Failed to update GLocation. RETURN=" + result);
				}
				break;
				
			case 'I':
				break;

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
				
			default:
				sb = new StringBuffer();
				sb.append("SELECT * FROM ");
				sb.append("glocation");
				sb.append(" WHERE ");
				sb.append("path");
				sb.append(" LIKE '");
				sb.append(gloc.getPath());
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
					sb.append(nloc.getDisplayName());
					sb.append("'");
				}else if(nlocList.getTag().equalsIgnoreCase("Path")){
					sb.append("path");
					sb.append(" = '");
					sb.append(nloc.getPath());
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
				
			default:
				sb = new StringBuffer();
				sb.append("SELECT * FROM ");
				sb.append("nlocation");
				sb.append(" WHERE ");
				sb.append("path");
				sb.append(" LIKE '");
				sb.append(nloc.getPath());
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
}
