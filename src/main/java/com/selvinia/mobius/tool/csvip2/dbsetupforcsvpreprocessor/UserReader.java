package com.selvinia.mobius.tool.csvip2.dbsetupforcsvpreprocessor;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.mobius.manager.database.DBManagerConstants;
import com.selvinia.mobius.userterminal.User;

import java.sql.SQLException;

/**
 * Reads user IDs from the Users table: the maximum, used as the base for new IDs, and the ID of
 * one named user.
 */
public class UserReader implements DBManagerConstants {
	private DBConnection dbcon;
	
	public UserReader(DBConnection con)
	{
		// set this.dbcon to a database connection from a connectionpool
		this.dbcon = con;
	}
	
	/**
	 * This method is used to perform a query for getting the maximum value
	 * of user id in the Users table.
	 */
	public long getID(){
				
		// build query for the Users table
	
		StringBuffer sb = new StringBuffer();
		
		sb.append( "SELECT MAX(User_ID) FROM Users" );
		
		// to be processed inside the sql query
		String sql = sb.toString();
		
		// store query result
		OrderedMap[] result = null;
		
		// Retrieve the maximum id in Users table
		try
		{
			result = dbcon.select( sql );
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			throw new IllegalStateException( "Could not read the maximum User_ID", e );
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
	
	
	/**
	 * Returns the id of the undeleted user with the given name,
	 * -1 if there is none and -2 if it is not unique or the query failed.
	 */
	public long getID(User user) {
		
		// search User_ID of All Record
		
		String userName = user.getName();
		// The name must match exactly, not by LIKE. Users with a User_DeleteDate are never
		// matched.
		StringBuffer sbUserName = new StringBuffer();
		sbUserName.append( "SELECT " );
		sbUserName.append( "User_ID" );
		sbUserName.append( " FROM " );
		sbUserName.append( "Users" );
		sbUserName.append( " WHERE " );
		sbUserName.append( "User_Name" );
		sbUserName.append( " = '" );
		// single quotes are doubled inside the literal
		sbUserName.append( userName == null ? null : userName.replace( "'", "''" ) );
		sbUserName.append( "' AND " );
		sbUserName.append( "User_DeleteDate" );
		sbUserName.append( " IS NULL" );
		String sqlUserName = sbUserName.toString();
		OrderedMap[] mapsUserName = null;
		
		try
		{
			mapsUserName = dbcon.select( sqlUserName );
		}
		catch ( SQLException e )
		{
			// A failed query gives -2, the same value as a duplicate name, so callers cannot tell
			// the two apart.
			return -2;
		}
		
		if( mapsUserName.length < 1){
			return -1;
		} else {
			// Two undeleted users with the same name give -2 rather than picking one of them.
			if(mapsUserName.length > 1){
				return -2;
			}
			return Long.parseLong( mapsUserName[0].get("User_ID") );
		}		
	}
}
