package com.selvinia.mobius.tool.csvip2.dbsetupforcsvpreprocessor;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.mobius.manager.database.DBManagerConstants;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;

/**
 * Reads the current maximum Service_ID. A query failure is logged as a warning instead of printed
 * as a stack trace.
 */
public class ServiceReader implements DBManagerConstants 
{
	private DBConnection dbcon;
	
	public ServiceReader(DBConnection con)
	{
		this.dbcon = con;
	}

	/**
	 * This method is used to perform a query for getting the maximum value
	 * of service id in the Service table.
	 */
	public long getID(){
				
		// build query for the Service
	
		StringBuffer sb = new StringBuffer();
		
		sb.append( "SELECT MAX(Service_ID) FROM Service" );
		
		// to be processed inside the sql query
		String sql = sb.toString();
		
		// store query result
		OrderedMap[] result = null;
		
		// Retrieve the maximum id in service table
		try
		{
			result = dbcon.select( sql );
		}
		catch ( SQLException e )
		{
			Logger.EXCEPTION.warning(e.getMessage());
		}
		
		if(result == null || result.length == 0){
			return 0;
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
