/*
 * Builds SQL Server query text for detected terminals by putting a row cap in front of the
 * parent's queries. Each override writes "SELECT ", adds "TOP n " when the limit is positive, and
 * then appends text from the parent method of the same name, which is called without the limit.
 */
package com.selvinia.mobius.manager.database.masterbrowser.mssql;

import com.selvinia.mobius.manager.database.masterbrowser.DetectedTerminalDBManager;

public class MSSQLDetectedTerminalDBManager extends DetectedTerminalDBManager
{
	@Override
	protected String getSQLToGetTCHD( String locationname, long[] ids,String lastmac,int limit 			 )
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "SELECT " );
		// A limit of 200 yields "SELECT TOP 200 " ahead of the parent's text. Zero or a negative
		// limit leaves plain "SELECT ", so no cap applies.
		if ( limit > 0 )
		{
			sb.append( "TOP " ).append( limit ) ;
			sb.append( " " );
		}
		sb.append( super.getSQLToGetTCHD( locationname,ids,lastmac ) );
		return sb.toString();
	}
	
	@Override
	protected String getSQLToGetAllTchds( String[] sIP, String[] sInf, int limit )
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "SELECT " );
		if ( limit > 0 )
		{
			sb.append( "TOP " ).append( limit ) ;
			sb.append( " " );
		}
		// The parent's text starts with its own SELECT, so TOP goes right after it.
		sb.append( super.getSQLToGetAllTchds( sIP,sInf ).substring( "SELECT ".length() ) );
		return sb.toString();
    }
	@Override
	protected String getSQLToGetTCHDSearch( String locationname, long[] ids,String lastmac,int limit 			 ,String[] condition)
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "SELECT " );
		if ( limit > 0 )
		{
			sb.append( "TOP " ).append( limit ) ;
			sb.append( " " );
		}
		// TOP is written before the parent's text because SQL Server expects it right after
		// SELECT, ahead of the column list.
		sb.append( super.getSQLToGetTCHDSearch( locationname,ids,lastmac ,condition) );
		return sb.toString();
	}
	@Override
	protected String getSQLToGetTCHDSearchOrg(	String lastmac,int limit 			 ,String[] condition)
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "SELECT " );
		if ( limit > 0 )
		{
			sb.append( "TOP " ).append( limit ) ;
			sb.append( " " );
		}
		sb.append( super.getSQLToGetTCHDSearchOrg( lastmac, condition ) );
		return sb.toString();
	}		

}
