/*
 * Builds SQL Server query text for user terminals by prefixing the parent's query with "SELECT "
 * and, for a positive limit, "TOP n ". The accessor creates a single instance on first use and
 * reuses it afterwards.
 */
package com.selvinia.mobius.manager.database.masterbrowser.mssql;

import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.manager.database.masterbrowser.MBTerminalDBManager;

public class MSSQLMBTerminalDBManager extends  MBTerminalDBManager
{
	private static MSSQLMBTerminalDBManager mbterminalDBManager;
	private MSSQLMBTerminalDBManager()
	{

	}
	
	public static MBTerminalDBManager getMBTerminalDBManager()
	{
		if(mbterminalDBManager == null)
		{
			mbterminalDBManager = new MSSQLMBTerminalDBManager();
		}
		return mbterminalDBManager;
	}	
    @Override
    protected String getSQLToGetUserTerminal( NGOLocation[] location, String lastMacAddress,
	 					     					       int limit 			 )
    {
    	StringBuffer sb = new StringBuffer();
		sb.append( "SELECT " ); 
		// A limit of 10 gives "SELECT TOP 10 ", and zero or less adds no cap.
		if ( limit > 0 )
		{
			sb.append( "TOP " ).append( limit ) ;
			sb.append( " " );
		}
		sb.append( super.getSQLToGetUserTerminal(location,lastMacAddress,limit)) ;
		return sb.toString();
	}

}
