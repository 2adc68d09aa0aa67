package com.selvinia.mobius.manager.database.masterbrowser.mssql;

import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.manager.database.masterbrowser.MBUserDBManager;
import com.selvinia.mobius.userterminal.User;

/**
 * SQL Server user queries. Each method adds TOP n after the SELECT when the limit is positive, and
 * then appends the rest of the parent's query text.
 */
public class MSSQLMBUserDBManager extends  MBUserDBManager
{
	private static MSSQLMBUserDBManager mbuserDBManager;
	private MSSQLMBUserDBManager()
		{
		}
		
		/**
		 * Returns the single instance, creating it the first time it is requested.
		 */
		public static MBUserDBManager getMBUserDBManager()
		{
			if(mbuserDBManager == null)
			{
				mbuserDBManager = new MSSQLMBUserDBManager();
			}
			return mbuserDBManager;
		}
protected String getQueryForUsersWithoutTerminals( NGOLocation[] location, long lastUserID,int newLimit)
{
	StringBuffer sb = new StringBuffer();
	// The caller writes the SELECT: a newLimit of 25 gives "SELECT TOP 25 ". Zero or less omits
	// TOP, so every matching row comes back.
	if ( newLimit > 0 )
	{
		sb.append( "TOP " ).append( newLimit ) ;
		sb.append( " " );
	}
	 sb.append(super.getQueryForUsersWithoutTerminals(location, lastUserID,newLimit));
	return sb.toString();
}	
protected	String searchForUsersWithoutTerminals( User user, NGOLocation[] location, long lastUserID,int newLimit)

{
	StringBuffer sb = new StringBuffer();
	if ( newLimit > 0 )
	{
		sb.append( "TOP " ).append( newLimit ) ;
		sb.append( " " );
	}
	
	sb.append( super.searchForUsersWithoutTerminals(user, location, lastUserID,newLimit));
	return sb.toString();
	}
	@Override
	protected String getSQLToGetUserSearchList(User user, NGOLocation[] location,String lastMac, int limt)
	{
	StringBuffer sb = new StringBuffer();
	sb.append( "SELECT " ); 
	// Same rule: a positive limt caps rows through TOP, and anything else leaves the query
	// unbounded.
	if ( limt > 0 )
	{
		sb.append( "TOP " ).append( limt ) ;
		sb.append( " " );
	}
	sb.append(super.getSQLToGetUserSearchList(user,location,lastMac,limt).substring("SELECT ".length()));
	return sb.toString();
	} 
	@Override
	protected String getSQLToGetUserList( NGOLocation[] location,String lastMacAddress, int limt)
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "SELECT " ); 
		if ( limt > 0 )
		{
			sb.append( "TOP " ).append( limt ) ;
			sb.append( " " );
		}
		sb.append(super.getSQLToGetUserList(location,lastMacAddress,limt).substring("SELECT ".length()));
		return sb.toString();
	}
}
