/*
 * Builds SQL Server query text for permitted-terminal lookups by base port, by base switch and by
 * location ids. Each override writes "SELECT ", an optional "TOP n ", then the parent's column
 * list from getPTLColumns, and last the parent's query body for the same lookup, which is called
 * without the limit.
 */
package com.selvinia.mobius.manager.database.masterbrowser.mssql;

import com.selvinia.mobius.manager.database.masterbrowser.PermittedTerminalDBManager;

public class MSSQLPermittedTerminalDBManager extends PermittedTerminalDBManager
{
	@Override
	protected String getSQLToGetBasePort( String locationname , long[] ids,
											 long lastid,String lastmac,
											 int limit 			 )
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "SELECT " );
		if ( limit > 0 )
		{
			sb.append( "TOP " ).append( limit ) ;
			sb.append( " " );
		}
		// The columns must follow TOP because SQL Server takes the row cap between SELECT and the
		// select list. Swapping these appends would put TOP in the wrong place.
		sb.append( super.getPTLColumns() );
		sb.append( super.getSQLToGetBasePort( 
	   								locationname,ids,lastid,lastmac) ); 
		return sb.toString();
	}

	@Override
	protected String getSQLToGetBaseSwitch( String locationname, long[] ids 		,
								   long lastid,String lastmac,int limit 			 )
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "SELECT " ); 
		if ( limit > 0 )
		{
			sb.append( "TOP " ).append( limit ) ;
			sb.append( " " );
		}
		sb.append( super.getPTLColumns() ); 
		sb.append( super.getSQLToGetBaseSwitch(
								 locationname,ids,lastid,lastmac) ); 
		return sb.toString();
	}

	@Override
	protected String getSQLToGet( long[] glocationids, long lastid,
							   String lastmac,int limit 			 )
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "SELECT " ); 
		if ( limit > 0 ) 
		{
			sb.append( "TOP " ).append( limit ) ;
			sb.append( " " );
		}
		sb.append( super.getPTLColumns() ); 
		sb.append( super.getSQLToGet(glocationids,lastid,lastmac) ); 
		return sb.toString();
	}
		
}
