/*
 * Extends the CSV import so that, after the base class registers each kind of record, the
 * PostgreSQL sequence behind that table's ID column is set to the table's current maximum ID. The
 * sequence then continues after the highest imported ID. The location and organization tables do
 * this in one setval statement with a subquery. The other tables go through setIndex, which reads
 * the maximum first and leaves the sequence alone when no numeric maximum comes back. Each SQL
 * failure is logged with its statement and rethrown as DBAccessException.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.db.OrderedMap;
import com.selvinia.mobius.csvimport.CSVDataList;
import com.selvinia.mobius.manager.database.CSVImportDBManager;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;

public class PostgreSQLCSVImportDBManager extends CSVImportDBManager
{
	/**
	 * Not a singleton: each call creates a new instance, with no setup of its own.
	 */
	public PostgreSQLCSVImportDBManager() throws DBAccessException
	{
	}

	@Override
	public void registerGLocation(CSVDataList glocList) throws DBAccessException
	{
		// The base insert runs first, so the maximum read next includes the imported rows.
		super.registerGLocation(glocList);

		StringBuffer sb = new StringBuffer();
		sb.append("SELECT setval('Glocation_Glocation_ID_seq' , (SELECT MAX(");
		sb.append("glocation_id");
		sb.append(") FROM ");
		sb.append("glocation");
		sb.append("))");
		String sql = sb.toString();

		try
		{
			// setval is a function, so it runs through a select; the returned row is not used.
			dbConnection.select(sql);
		}
		catch (SQLException e)
		{
			Logger.MANAGER.warning("Failed to set Index table. ERROR="+e.getMessage()+" SQL="+sql);
			throw new DBAccessException(e);
		}
	}

	@Override
	public void registerNLocation(CSVDataList nlocList) throws DBAccessException
	{
		super.registerNLocation(nlocList);

		StringBuffer sb = new StringBuffer();
		sb.append("SELECT setval('Nlocation_Nlocation_ID_seq' , (SELECT MAX(");
		sb.append("nlocation_id");
		sb.append(") FROM ");
		sb.append("nlocation");
		sb.append("))");
		String sql = sb.toString();

		try
		{
			dbConnection.select(sql);
		}
		catch (SQLException e)
		{
			Logger.MANAGER.warning("Failed to set Index table. ERROR="+e.getMessage()+" SQL="+sql);
			throw new DBAccessException(e);
		}
	}

	@Override
	public void registerOrganization(CSVDataList orgList) throws DBAccessException
	{
		super.registerOrganization(orgList);

		StringBuffer sb = new StringBuffer();
		sb.append("SELECT setval('Organization_Organization_ID_seq' , (SELECT MAX(");
		sb.append("organization_id");
		sb.append(") FROM ");
		sb.append("organization");
		sb.append("))");
		String sql = sb.toString();

		try
		{
			dbConnection.select(sql);
		}
		catch (SQLException e)
		{
			Logger.MANAGER.warning("Failed to set Index table. ERROR="+e.getMessage()+" SQL="+sql);
			throw new DBAccessException(e);
		}
	}

	/*
	 * @see com.selvinia.mobius.manager.database.CSVImportDBManager#registerNetwork(com.selvinia.mobius.csvimport.CSVDataList)
	 */
	@Override
	public void registerNetwork(CSVDataList netList) throws DBAccessException
	{
		super.registerNetwork(netList);
		// The arguments are the table, the ID column and the sequence name, in that order.
		setIndex("Network", "Network_ID", "network_network_id_seq");
	}

	/*
	 * @see com.selvinia.mobius.manager.database.CSVImportDBManager#registerPort(com.selvinia.mobius.csvimport.CSVDataList)
	 */
	@Override
	public void registerPort(CSVDataList portlist) throws DBAccessException
	{
		super.registerPort(portlist);
		setIndex("Port", "port_id", "Port_Port_ID_seq");
	}

	/*
	 * @see com.selvinia.mobius.manager.database.CSVImportDBManager#registerSensor(com.selvinia.mobius.csvimport.CSVDataList)
	 */
	@Override
	public void registerSensor(CSVDataList sensorList) throws DBAccessException
	{
		super.registerSensor(sensorList);
		// Sensor records are counted in the Server table, whose sequence is Server_ID_seq.
		setIndex("Server", "ID", "Server_ID_seq");
	}

	/*
	 * @see com.selvinia.mobius.manager.database.CSVImportDBManager#registerService(com.selvinia.mobius.csvimport.CSVDataList)
	 */
	@Override
	public void registerService(CSVDataList interfaceList) throws DBAccessException
	{
		super.registerService(interfaceList);
		setIndex("Service", "Service_ID", "Service_Service_ID_seq");
	}

	/*
	 * @see com.selvinia.mobius.manager.database.CSVImportDBManager#registerSwitch(com.selvinia.mobius.csvimport.CSVDataList)
	 */
	@Override
	public void registerSwitch(CSVDataList swlist) throws DBAccessException
	{
		super.registerSwitch(swlist);
		setIndex("Switch", "Switch_ID", "Switch_Switch_ID_seq");
	}

	/*
	 * @see com.selvinia.mobius.manager.database.CSVImportDBManager#registerUsers(com.selvinia.mobius.csvimport.CSVDataList)
	 */
	@Override
	public void registerUsers(CSVDataList userList) throws DBAccessException
	{
		super.registerUsers(userList);
		setIndex("Users", "User_ID", "Users_User_ID_seq");
	}

	/**
	 * Set Index table as the maximum value.
	 * 
	 * @param table
	 *            The table name.
	 * @param idColumn
	 *            The column name of ID.
	 * @param seqTable
	 *            The table name of the sequence.
	 * @throws DBAccessException
	 */
	private void setIndex(String table, String idColumn, String seqTable) throws DBAccessException
	{
		// Takes two round trips: MAX is read first, then setval runs with that number written in
		// as a literal.
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT MAX(");
		sb.append(idColumn);
		sb.append(") FROM ");
		sb.append(table);
		String sql = sb.toString();

		OrderedMap[] maps = null;

		try
		{
			maps = dbConnection.select(sql);
		}
		catch (SQLException e)
		{
			Logger.MANAGER.warning("Failed to select max ID from "+table+" table"+". ERROR="+e.getMessage()+" SQL="+sql);
			throw new DBAccessException(e);
		}

		// An empty result array is treated as an error, not as an empty table.
		if (maps.length < 1)
		{
			Logger.MANAGER.warning("Failed to get max ID from "+table+" table. Result record is nothing."+" SQL="+sql);
			throw new DBAccessException("Failed to get max ID from "+table+" table. Result record is nothing.");
		}

		// PostgreSQL names an unaliased MAX(...) column "max", which is the key read here.
		String maxStr = maps[0].get("max");

		try
		{
			// The parse only validates the text. Any value that is not a long, including null,
			// which parseLong rejects, is logged as an empty table, and the method returns without
			// touching the sequence.
			Long.parseLong(maxStr);
		}
		catch (NumberFormatException e)
		{
			Logger.MANAGER.info(table+" table is empty. MAXID="+maxStr);
			return;
		}

		sb = new StringBuffer();
		sb.append("SELECT setval('");
		sb.append(seqTable);
		sb.append("' ,");
		// maxStr goes in unquoted, and the parse above limits it to a long; a maximum of 42 gives
		// "SELECT setval('Port_Port_ID_seq' ,42)", so the next nextval yields 43.
		sb.append(maxStr);
		sb.append(")");
		sql = sb.toString();

		try
		{
			dbConnection.select(sql);
		}
		catch (SQLException e)
		{
			Logger.MANAGER.warning("Failed to set Index table as "+table+". ERROR="+e.getMessage()+" SQL="+sql);
			throw new DBAccessException(e);
		}
	}
}
