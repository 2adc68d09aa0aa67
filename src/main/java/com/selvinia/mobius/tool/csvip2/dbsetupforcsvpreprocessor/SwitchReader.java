package com.selvinia.mobius.tool.csvip2.dbsetupforcsvpreprocessor;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.mobius.manager.database.DBManagerConstants;

import java.sql.SQLException;

/**
 * Reads the current maximum Switch_ID, which SwitchCSV uses as the base for new switch IDs.
 */
public class SwitchReader implements DBManagerConstants {

	private DBConnection dbcon;
	
	public SwitchReader(DBConnection con)
	{
		// set this.dbcon to a database connection from a connectionpool
		this.dbcon = con;
	}
	
	/**
	 * This method is used to perform a query for getting the maximum value
	 * of switch id in the Switch table.
	 */
	public long getID(){
				
		// build query for the Switch
	
		StringBuffer sb = new StringBuffer();
		
		sb.append( "SELECT MAX(Switch_ID) FROM Switch" );
		
		// to be processed inside the sql query
		String sql = sb.toString();
		
		// store query result
		OrderedMap[] result = null;
		
		// Retrieve the maximum id in switch table
		try
		{
			result = dbcon.select( sql );
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			throw new IllegalStateException( "Could not read the maximum Switch_ID", e );
		}
		
		// A result with no first row or column ends in IndexOutOfBoundsException, which yields 0.
		try{// check that the first element exists
			if (result[0].get(0) == null) return 0;
			Long.parseLong(result[0].get(0));
		}
		catch (IndexOutOfBoundsException e){
			return 0;
		}
		
		return Long.parseLong(result[0].get(0));
	}
}
