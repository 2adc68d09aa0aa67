/*
 * Builds SQL Server query text for listing and searching switches and switch ports, putting a TOP
 * row cap in front of the parent's query text. One shared instance is created on the first call to
 * the accessor and returned on later calls. Each override writes "SELECT ", adds "TOP n " for a
 * positive limit, and then appends the parent's result, and the parent receives the same limit.
 */
package com.selvinia.mobius.manager.database.masterbrowser.mssql;

import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.manager.database.masterbrowser.MBSwitchDBManager;

public class MSSQLMBSwitchDBManager extends  MBSwitchDBManager
{
	/**
	 * Holds the shared instance, and stays null until the accessor first runs.
	 */
	private static MSSQLMBSwitchDBManager mbswitchDBManager;
	private MSSQLMBSwitchDBManager()
	{
	}
	
	public static MBSwitchDBManager getMBSwitchDBManager()
	{
		if(mbswitchDBManager == null)
		{
			mbswitchDBManager = new MSSQLMBSwitchDBManager();
		}
		return mbswitchDBManager;
	}
	
    @Override
    protected String getSQLToGetSwitchPort( NGOLocation[] location,long lastPortID,
	                                   				    	 int limit )
    {
    	StringBuffer sb = new StringBuffer();
		sb.append( "SELECT " ); 
		// With a limit of 100 the text begins "SELECT TOP 100 ". With 0 it begins "SELECT " and no
		// cap applies.
		if ( limit > 0 )
		{
			sb.append( "TOP " ).append( limit ) ;
			sb.append( " " );
		}
		sb.append( super.getSQLToGetSwitchPort(location,lastPortID,limit) );
		return sb.toString();
	}
	
	@Override
	protected String getSQLToGetSwitch( NGOLocation[] location,long lastSwitchID,
	 	   											int limit 			 )
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "SELECT " ); 
		if ( limit > 0 )
		{
			sb.append( "TOP " ).append( limit ) ;
			sb.append( " " );
		}
		sb.append( super.getSQLToGetSwitch(location,lastSwitchID,limit) );
		return sb.toString();
	}
	
@Override
protected String getSQLToSearchSwitchPort( String[] condition,  NGOLocation[] location,	long lastPortID,
			int limt)
	{
	StringBuffer sb = new StringBuffer();
	sb.append( "SELECT " ); 
	// The search variants follow the same pattern and use limt as the cap.
	if ( limt > 0 )
	{
		sb.append( "TOP " ).append( limt ) ;
		sb.append( " " );
	}
	sb.append(super.getSQLToSearchSwitchPort(condition,location,lastPortID, limt));
	return sb.toString();
	}
@Override
protected String getSQLToSearchSwitch( String[] condition, NGOLocation[] location,	long lastSwitchID,
		   									   int limt 			 )
{
	StringBuffer sb = new StringBuffer();
	sb.append( "SELECT " ); 
	if ( limt > 0 )
	{
		sb.append( "TOP " ).append( limt ) ;
		sb.append( " " );
	}
	sb.append(super.getSQLToSearchSwitch(condition,location,lastSwitchID, limt));
	return sb.toString();
}
}
