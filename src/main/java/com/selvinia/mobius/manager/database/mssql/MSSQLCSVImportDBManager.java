/*
 * Wraps each inherited CSV registration method in SQL Server IDENTITY_INSERT ON and OFF statements
 * for that method's target table, so rows may carry explicit identity values. OFF runs in a
 * finally block and so executes whether or not the registration throws. Both helpers run their
 * statement on the inherited dbConnection. A SQLException is logged as a warning and rethrown as
 * DBAccessException. The sensor registration targets the Server table.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.csvimport.CSVDataList;
import com.selvinia.mobius.manager.database.CSVImportDBManager;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;

public class MSSQLCSVImportDBManager extends CSVImportDBManager {
	

	/**
	 * Only delegates, passing through any DBAccessException the parent constructor raises.
	 */
	public MSSQLCSVImportDBManager() throws DBAccessException {
		super();
	}

	/**
	 * Set IDENTITY_INSERT attribute to on.
	 * @param table Table name
	 * @throws DBAccessException
	 */
	private void setIdentityON(String table) throws DBAccessException {
		// SQL Server allows IDENTITY_INSERT ON for only one table per session at a time, which is
		// why every ON is paired with an OFF.
		String sql = " SET IDENTITY_INSERT " + table + " ON;";
		try {
			dbConnection.execute(sql);
		} catch (SQLException e) {
			Logger.MANAGER.warning("Failed to set IDENTITY_INSERT to " + table + ". ERROR=" + e.getMessage() + " SQL=" + sql);
			throw new DBAccessException(e);
		}	
	}
	
	/**
	 * Set IDENTITY_INSERT attribute to off.
	 * @param table Table name
	 * @throws DBAccessException
	 */
	private void setIdentityOFF(String table) throws DBAccessException {
		String sql = " SET IDENTITY_INSERT " + table + " OFF;";
		try {
			dbConnection.execute(sql);
		} catch (SQLException e) {
			Logger.MANAGER.warning("Failed to set IDENTITY_INSERT to " + table + ". ERROR=" + e.getMessage() + " SQL=" + sql);
			throw new DBAccessException(e);
		}	
	}
	
	@Override
	public void registerGLocation(CSVDataList glocList) throws DBAccessException {
		// If ON fails, the exception leaves before the try block, so neither the registration nor
		// the OFF statement runs.
		setIdentityON("glocation");
		try{
			super.registerGLocation(glocList);			
		}finally{
			// An exception thrown by OFF here replaces any exception raised by the registration
			// above.
			setIdentityOFF("glocation");
		}		
	}

	@Override
	public void registerNetwork(CSVDataList netList) throws DBAccessException {
		setIdentityON("Network");
		try{
			super.registerNetwork(netList);			
		}finally{
			setIdentityOFF("Network");
		}		
	}

	@Override
	public void registerNLocation(CSVDataList nlocList) throws DBAccessException {
		setIdentityON("nlocation");
		try{
			super.registerNLocation(nlocList);			
		}finally{
			setIdentityOFF("nlocation");
		}		
	}

	@Override
	public void registerOrganization(CSVDataList orgList) throws DBAccessException {
		setIdentityON("organization");
		try{
			super.registerOrganization(orgList);			
		}finally{
			setIdentityOFF("organization");
		}		
	}

	@Override
	public void registerPort(CSVDataList portlist) throws DBAccessException {
		setIdentityON("Port");
		try{
			super.registerPort(portlist);			
		}finally{
			setIdentityOFF("Port");
		}		
	}

	@Override
	public void registerSensor(CSVDataList sensorList) throws DBAccessException {
		// Sensor rows go into the Server table, so that table's identity column is the one opened.
		setIdentityON("Server");
		try{
			super.registerSensor(sensorList);			
		}finally{
			setIdentityOFF("Server");
		}		
	}

	@Override
	public void registerService(CSVDataList interfaceList) throws DBAccessException {
		setIdentityON("Service");
		try{
			super.registerService(interfaceList);			
		}finally{
			setIdentityOFF("Service");
		}		
	}

	@Override
	public void registerSwitch(CSVDataList swlist) throws DBAccessException {
		setIdentityON("Switch");
		try{
			super.registerSwitch(swlist);			
		}finally{
			setIdentityOFF("Switch");
		}		
	}

	@Override
	public void registerUsers(CSVDataList userList) throws DBAccessException {
		setIdentityON("Users");
		try{
			super.registerUsers(userList);			
		}finally{
			setIdentityOFF("Users");
		}		
	}

	
	

}
