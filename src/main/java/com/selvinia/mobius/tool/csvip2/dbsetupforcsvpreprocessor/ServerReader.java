package com.selvinia.mobius.tool.csvip2.dbsetupforcsvpreprocessor;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.mobius.manager.database.DBManagerConstants;

import java.sql.SQLException;

/**
 * Reads the current maximum Server ID, for use as the base of new server IDs.
 */
public class ServerReader implements DBManagerConstants 
{
	private DBConnection dbcon;
	
	public ServerReader(DBConnection con)
	{
		// set this.dbcon to a database connection from a connectionpool
		this.dbcon = con;
	}
	
	/**
	 * This method is used to perform a query for getting the maximum value of
	 * server id in the Server table
	 */
	public long getID(){
		// build query for the Server table
		
		StringBuffer sb = new StringBuffer();
		
		sb.append( "SELECT MAX(ID) FROM Server" );

		// to be processed inside the sql query
		String sql = sb.toString();
		
		// local variable to store the maximum value
		OrderedMap[] result = null;
		
		// Retrieve the maximum server id in the Server table
		try
		{
			result = dbcon.select( sql );
		}
		catch ( SQLException e )
		{
			throw new IllegalStateException( "Could not read the maximum server id", e );
		}


		// check that the retrieved array has a first element
		try{
			if (result[0].get(0) == null) return 0;
			Long.parseLong(result[0].get(0));
		}
		catch (IndexOutOfBoundsException e){
			// no result row
			return 0;
		}
		// Get the first value from the list
		return Long.parseLong(result[0].get(0));
			
	}
}
