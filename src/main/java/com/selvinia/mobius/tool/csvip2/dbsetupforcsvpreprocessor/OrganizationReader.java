package com.selvinia.mobius.tool.csvip2.dbsetupforcsvpreprocessor;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.mobius.location.GLocation;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.manager.database.DBManagerConstants;
import com.selvinia.mobius.tool.csvip2.csvpreprocessortool.CSVImportPreprocessor;

import java.sql.SQLException;

/**
 * Looks up organizations by path and reads the current maximum organization_id.
 */
public class OrganizationReader implements DBManagerConstants 
{
	private DBConnection dbcon;
	
	public OrganizationReader(DBConnection con)
	{
		// set this.dbcon to a database connection from a connectionpool
		this.dbcon = con;
	}
	
	/**
	 * This method is used to perform a query for a path to see if it exists in the database
	 * If the path exists, it returns a mobius GLocation containing the path
	 * and its corresponding location id.
	 */
	public NGOLocation getID(String path)
	{
				
		// build query for the organization
	
		StringBuffer sb = new StringBuffer();
		
		sb.append( "SELECT " );
		sb.append( "organization_id" );
		sb.append( "," );
		sb.append( "display_name" );
		
		sb.append( " FROM " );
		sb.append( "organization" );
		
		// apply selection criteria
		sb.append( " WHERE " );
		// The path goes through escapeSpecialsForLike before it is placed inside the quoted LIKE
		// literal.
		sb.append( "path" );
		sb.append( " LIKE '" );
		sb.append( CSVImportPreprocessor.dbutils.escapeSpecialsForLike( path ) );
		sb.append( "'" );
		
		// to be processed inside the sql query
		String sql = sb.toString();
		
		// local variable to store the retrieved organization as an array
		OrderedMap[] maps = null;

		// Retrieve the selected columns in the aformentioned table
		try
		{
			maps = dbcon.select( sql );
		}
		catch ( SQLException e )
		{
 			e.printStackTrace();
 			throw new RuntimeException( e );
		}
		
		// check the size of the retrieved array (if the path exist it should have at least a length of 1)
		if (maps.length < 1){
			// it doesn't exist
			return null;
		}
		else {
			// it exists; create a GLocationObject 
		
			GLocation loc = new GLocation();
			
			// update fields of the object
			loc.setID( Long.parseLong( maps[0].get("organization_id") ));
			// Only the first matching row is used. An organization_id that is not numeric throws
			// NumberFormatException.
			loc.setDisplayName( maps[0].get("display_name" ));
			
			// The organization row is returned as a GLocation, typed as NGOLocation.
			return loc;
		}
		
	}
	
	/**
	 * This method is used to perform a query for the location it using the maximum 
	 * organization location id value.
	 */
	public long getID(){
				
		// build query for the organization
	
		StringBuffer sb = new StringBuffer();
		
		// Callers use this maximum as the base when numbering new organizations.
		sb.append( "SELECT MAX(organization_id) FROM organization" );
		
		// to be processed inside the sql query
		String sql = sb.toString();
		
		// store query result
		OrderedMap[] result = null;
		
		// Retrieve the maximum id in organization table
		try
		{
			result = dbcon.select( sql );
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			throw new RuntimeException( e );
		}
		
		// The parse here only probes the value. A result with no first row or column ends in
		// IndexOutOfBoundsException, which yields 0.
		try{// check that the first element exists
			if (result[0].get(0) == null){
				return 0;
			}
			Long.parseLong(result[0].get(0));
		}
		catch (IndexOutOfBoundsException e){
			return 0;
		}
		
		// The value is parsed a second time for the actual return.
		return Long.parseLong(result[0].get(0));
	}
	
}
