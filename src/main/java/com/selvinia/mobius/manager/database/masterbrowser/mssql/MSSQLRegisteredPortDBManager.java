/*
 * Builds SQL Server text for listing registered ports. It writes "SELECT ", then "TOP n " when the
 * limit is positive, and then the parent's port-list query, which is built without the limit.
 */
package com.selvinia.mobius.manager.database.masterbrowser.mssql;

import com.selvinia.mobius.manager.database.masterbrowser.RegisteredPortDBManager;

public class MSSQLRegisteredPortDBManager extends RegisteredPortDBManager
{
	@Override
	protected String getSQLToGetPortList( String locationname, 
			long[] ids,long lastid,int limit )
   {
   	StringBuffer sb = new StringBuffer();
   	sb.append( "SELECT " ); 
   	if ( limit > 0 )
   	{
   		sb.append( "TOP " ).append( limit ) ;
   		sb.append( " " );
   	}
   	sb.append( super.getSQLToGetPortList(locationname,ids,lastid) ); 
   	return sb.toString();
   }
}
