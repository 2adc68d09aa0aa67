package com.selvinia.mobius.tool.csvip2.dbsetupforcsvpreprocessor;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.mobius.manager.database.DBManagerConstants;
import com.selvinia.mobius.network.Network;

import java.sql.SQLException;

/**
 * Looks up networks by exact address and subnet mask, and reads the current maximum Network_ID.
 */
public class NetworkReader implements DBManagerConstants 
{
	private DBConnection dbcon;
	
	public NetworkReader(DBConnection con)
	{
		// set this.dbcon to a database connection from a connectionpool
		this.dbcon = con;
	}
	
	/**
	 * This method is used to perform a query for a network address and subnet mask to see 
	 * if it exists in the database. If the path exists, it returns a mobius Network containing
	 * the network address, subnet mask,  and its corresponding network id.
	 */
	public Network getID(Network network)
	{
				
		// build query for the Network
	
		StringBuffer sb = new StringBuffer();
		
		sb.append( "SELECT " );
		sb.append( "Network_ID" );
		sb.append( "," );
		sb.append( "NetworkAddress" );
		sb.append( "," );
		sb.append( "NetworkName" );
		sb.append( "," );
		sb.append( "SubnetMask" );
		
		sb.append( " FROM " );
		sb.append( "Network" );
		
		// apply selection criteria; single quotes are doubled inside the literals
		String address = network.getNetworkAddress();
		// A null address or mask is appended as the text null, so the condition becomes ='null'.
		String mask = network.getSubnetMask();
		sb.append( " WHERE " );
		sb.append( "NetworkAddress" );
		sb.append( " ='" );
		// An address of O'x becomes 'O''x', which keeps the quote inside the literal.
		sb.append( address == null ? null : address.replace( "'", "''" ) );
		sb.append( "'" );
		
		sb.append( " AND " );
		sb.append( "SubnetMask" );
		sb.append( " ='" );
		sb.append( mask == null ? null : mask.replace( "'", "''" ) );
		sb.append( "'" );
		
		// to be processed inside the sql query
		String sql = sb.toString();
		
		// local variable to store the retrieved network as an array
		OrderedMap[] maps = null;

		// Retrieve the selected columns in the aformentioned table
		try
		{
			maps = dbcon.select( sql );
		}
		catch ( SQLException e )
		{
 			throw new RuntimeException( e );
		}
		
		// check the size of the retrieved array (if the address and mask exist it should have at least a length of 1)
		if (maps.length < 1){
			// it doesn't exist
			return null;
		}
		else {
			// it exists; create a Network Object 
		
			Network net = new Network();
			
			// update fields of the object
			net.setNetworkID( Long.parseLong( maps[0].get("Network_ID")));
			// Only the first matching row is used. All four selected columns are copied into a new
			// Network, not into the argument.
			net.setNetworkName( maps[0].get("NetworkName"));
			net.setNetworkAddress(maps[0].get("NetworkAddress"));
			net.setSubnetMask(maps[0].get("SubnetMask"));
			
			return net;
		}
		
	}
	
	/**
	 * This method is used to perform a query for getting the maximum value
	 * of network id in the Network table.
	 */
	public long getID(){
				
		// build query for the Network
	
		StringBuffer sb = new StringBuffer();
		
		// Callers use this maximum as the base when numbering new networks.
		sb.append( "SELECT MAX(Network_ID) FROM Network" );
		
		// to be processed inside the sql query
		String sql = sb.toString();
		
		// store query result
		OrderedMap[] result = null;
		
		// Retrieve the maximum id in network table
		try
		{
			result = dbcon.select( sql );
		}
		catch ( SQLException e )
		{
			throw new RuntimeException( e );
		}
		
		// The parse here only probes the value. A result with no first row or column ends in
		// IndexOutOfBoundsException, which yields 0.
		try{// check that the first element exists
			if (result[0].get(0) == null) return 0;
			Long.parseLong(result[0].get(0));
		}
		catch (IndexOutOfBoundsException e){
			return 0;
		}
		
		// The value is parsed a second time for the actual return.
		return Long.parseLong(result[0].get(0));
	}
	
}
