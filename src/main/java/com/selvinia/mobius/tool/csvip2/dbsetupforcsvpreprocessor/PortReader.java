package com.selvinia.mobius.tool.csvip2.dbsetupforcsvpreprocessor;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.mobius.manager.database.DBManagerConstants;

import java.sql.SQLException;

/**
 * Reads the current maximum port_id, for use as the base of new port IDs.
 */
public class PortReader implements DBManagerConstants 
{
	private DBConnection dbcon;
	
	public PortReader(DBConnection con)
	{
		this.dbcon = con;
	}
	
	/**
	 * This method is used to perform a query to obtain the maximum value for port id
	 */
	public long getID(){
				
		// build query for the Port
	
		StringBuffer sb = new StringBuffer();
		
		sb.append( "SELECT MAX(port_id) FROM Port" );
		
		// to be processed inside the sql query
		String sql = sb.toString();
		
		// store query result
		OrderedMap[] result = null;
		
		// Retrieve the maximum id in port table
		try
		{
			result = dbcon.select( sql );
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			throw new IllegalStateException( "Could not read the maximum port_id", e );
		}
		
		// A result with no first row or column ends in IndexOutOfBoundsException, which yields 0.
		try{// check that the first element exists
			if (result[0].get(0) == null) return 0;
			Long.parseLong(result[0].get(0));
		}
		catch (IndexOutOfBoundsException e){
			return 0;
		}
		
		// The value is parsed a second time for the actual return.
		return Long.parseLong(result[0].get(0));
	}
	
}
