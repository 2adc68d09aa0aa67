/*
 * Reads and changes the Terminal and Port tables through pooled DBConnection objects, building
 * every SQL statement as a string from Terminal and Port fields. Terminal changes are checked
 * against related tables before they are written: a changed MAC address is checked against
 * Terminal and CurrentLocation, a new owner against Users, and a port's network removal against
 * Service. Most public methods take their own pooled connection and close it in a finally block,
 * but registerTerminals works on a connection owned by its caller. Integer results report the
 * outcome: 1 means success and -3, -4, -5 and -6 mean a refused change. SQLException is logged and
 * rethrown as DBAccessException, and connection-pool failures are wrapped the same way.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.switches.Port;
import com.selvinia.mobius.switches.PortList;
import com.selvinia.mobius.switches.PortStatusList;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.TerminalList;
import com.selvinia.mobius.userterminal.TerminalStatusList;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.userterminal.UserList;
import com.selvinia.mobius.userterminal.UserTerminalList;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;

/**
 * Abstract base for the terminal and port database operations; it holds no per-call state, so
 * every method works only from its arguments and a fresh pooled connection.
 */
public abstract class   SwitchGLocRegPortListDBManager implements DBManagerConstants  {

	private final String WARNING = "warning";
	private final String ASSIGNED = "assigned";
	
	/**
	 * Applies DataManager.escapeSpecials to value, but passes a null straight through as null so
	 * that callers can quote fields that may be unset.
	 */
	private static String escapeValue(String value)
	{
		return value == null ? null : DataManager.escapeSpecials(value);
	}
	
	/**
	 * it will get the list of all ports.
	 * @return PortList will return the list of all ports.
	 * @throws DBAccessException if there is any Query Failures.
	 */
	public PortStatusList getPortList() throws DBAccessException
	{
		DBConnection dbConnection = null;
		try 
		{
			// No WHERE clause, so every port row is read, and only its id and number are copied
			// into each Port.
			String sql = "select port_id, portnumber  from port ";
			
			try 
			{
				 dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} 
			catch (DBConnectionNotPooledException e) 
			{
				throw new DBAccessException(e);
			} 
			catch (DBConnectionFailedException e)
			{
				throw new DBAccessException(e);
			}
			
			OrderedMap[] maps = dbConnection.select(sql);
			PortList portList=new PortList();
			
			for(int i=0;i<maps.length;i++)
			{
				OrderedMap rs=maps[i];
				Port port=new Port();
				// Long.parseLong and Integer.parseInt throw NumberFormatException on a null or
				// non-numeric column; it is not caught here and so reaches the caller unwrapped.
				port.setPort_id(Long.parseLong(rs.get("port_id")));
				port.setPortNumber(Integer.parseInt(rs.get("portnumber")));
				portList.add(port);
			}
			// The status passed with the list is always 0 on this path; failures leave by
			// exception instead.
			return new PortStatusList(portList, 0);
		} // end of try block 
		
		catch (SQLException exp)
		{
			Logger.MANAGER.info("The Sql Exception");
			Logger.EXCEPTION.log(Level.WARNING,"The SQL Exception is"+exp);
			throw new DBAccessException(exp);
		}
		finally
		{
			// Hands the connection back to the pool on every exit path, including the early throws
			// from getConnection, where it is still null and is skipped.
			if (dbConnection != null)
			{	
				dbConnection.close();	
				dbConnection = null;
			}
		}
	}
	
	

	/**
	 * Registering a single port is not supported.
	 * @param terminal the port to register.
	 * @return always 0.
	 */
	
	public int registerTerminal(Port terminal)
	{
		return 0;
	}
	
	/**
	 * it will build the insert query for the given terminal,
	 * using only the fields that are set.
	 * @param terminal is Terminal Object to be registered.
	 * @return  register sql.
	 */
	
	private String getRegisterSql(Terminal terminal)
	{
		// Set to 1 once any column has been written, so that " , " goes before each later column
		// and never before the first one.
		int alreadySet = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("Terminal");
		sb.append(" ( ");
		
		// The user id is included when it is non-zero, so a negative id is written too, while the
		// location and organization ids below need to be greater than zero.
		if(terminal.getUserID() != 0)
		{
			sb.append("Terminal_UserID");
			alreadySet=1;
		}
		
		if(terminal.getMACAddress() != null && terminal.getMACAddress().trim().length() != 0)
		{
			if(alreadySet==1)
			{
				sb.append( " , ");
			}
			sb.append("Terminal_MACAddress");
			alreadySet=1;
		}
		
		if(terminal.getTerminalName() != null && terminal.getTerminalName().trim().length() != 0)
		{
			if(alreadySet==1)
			{
				sb.append( " , ");
			}
			sb.append("Terminal_Name");
			alreadySet=1;
		}
		
		
		if(terminal.getTerminalDescription() != null && terminal.getTerminalDescription().trim().length() != 0)
		{
			if(alreadySet==1)
			{
				sb.append( " , ");
			}
			sb.append("Terminal_Description");
			alreadySet=1;
		}
		
		if(terminal.getTerminalAllocation()!= null && terminal.getTerminalAllocation().trim().length() != 0)
		{
			if(alreadySet==1)
			{
				sb.append( " , ");
			}
			sb.append("Address_Allocation");
			alreadySet=1;
		}
		
		// Only decides whether Terminal_AddDate is listed; the value written for it in the VALUES
		// part is the current system date, not the terminal's own entry date.
		if(terminal.getEntryDate() != null && terminal.getEntryDate().trim().length() != 0)
		{
			if(alreadySet==1)
			{
				sb.append( " , ");
			}
			sb.append("Terminal_AddDate");
			alreadySet=1;
		}
		
		// An address type of 0 is written; only a negative value leaves the addresstype column
		// out.
		if(terminal.getAddressType()>=0)
		{
			if(alreadySet==1)
			{
				sb.append( " , ");
			}
			sb.append("addresstype");
			alreadySet=1;
		}
		
		if(terminal.getIpAddress()!=null && terminal.getIpAddress().trim().length() != 0)
		{
			if(alreadySet==1)
			{
				sb.append( " , ");
			}
			sb.append("terminal_ipaddress");
			alreadySet=1;
		}
		
		if(terminal.getGLocationID()>0)
		{
			if(alreadySet==1)
			{
				sb.append( " , ");
			}
			sb.append("glocation_id");
			alreadySet=1;
		}
		
		if(terminal.getOrganizationID()>0)
		{
			if(alreadySet==1)
			{
				sb.append( " , ");
			}
			sb.append("organization_id");
			alreadySet=1;
		}
		
		if(terminal.getNLocationID()>0)
		{
			if(alreadySet==1)
			{
				sb.append( " , ");
			}
			sb.append("nlocation_id");
			alreadySet=1;
		}
		
		if(terminal.getTerminalKey() != null && terminal.getTerminalKey().trim().length() != 0)
		{
			if(alreadySet==1)
			{
				sb.append( " , ");
			}
			sb.append("terminal_key");
			alreadySet=1;
		}
		
			// The VALUES part repeats the same tests in the same order as the column list, so
			// column and value counts always match. Adding a column means adding the same test in
			// both halves. For example, user id 5 and MAC "aa" with negative address type and
			// nothing else set give columns Terminal_UserID , Terminal_MACAddress and values '5' ,
			// 'aa'.
			sb.append(") VALUES (");
			// Reset so the separator logic starts over for the values list.
			alreadySet=0;
			if(terminal.getUserID() != 0)
			{
				// Numeric values are written as quoted strings, as in '5', leaving the conversion
				// to the column's type to the database.
				sb.append(" '"+terminal.getUserID()+"'");
				alreadySet=1;
			}
			
			if(terminal.getMACAddress() != null && terminal.getMACAddress().trim().length() != 0)
			{
				if(alreadySet==1)
				{
					sb.append( " , ");
				}
				sb.append("  '"+escapeValue(terminal.getMACAddress())+"' ");
				alreadySet=1;
			}
			
			if(terminal.getTerminalName() != null && terminal.getTerminalName().trim().length() != 0)
			{
				if(alreadySet==1)
				{
					sb.append( " , ");
				}
				sb.append("  '"+DataManager.escapeSpecials(terminal.getTerminalName())+"' ");
				alreadySet=1;
			}
			
			
			if(terminal.getTerminalDescription() != null && terminal.getTerminalDescription().trim().length() != 0)
			{
				if(alreadySet==1)
				{
					sb.append( " , ");
				}
				sb.append("  '"+DataManager.escapeSpecials(terminal.getTerminalDescription())+"' ");
				alreadySet=1;
			}
			
			if(terminal.getTerminalAllocation()!= null && terminal.getTerminalAllocation().trim().length() != 0)
			{
				if(alreadySet==1)
				{
					sb.append( " , ");
				}
				sb.append("  '"+escapeValue(terminal.getTerminalAllocation())+"' ");
				alreadySet=1;
			}
			
			if(terminal.getEntryDate() != null && terminal.getEntryDate().trim().length() != 0)
			{
				if(alreadySet==1)
				{
					sb.append( " , ");
				}
				// DateUtils.getSystemDate is called again when the statement is built, so the
				// stored date is the build time.
				sb.append("  '"+DateUtils.getSystemDate()+"' ");
				alreadySet=1;
			}
			
			if(terminal.getAddressType()>=0)
			{
				if(alreadySet==1)
				{
					sb.append( " , ");
				}
				sb.append("  '"+terminal.getAddressType()+"' ");
				alreadySet=1;
			}
			
			if(terminal.getIpAddress()!=null && terminal.getIpAddress().trim().length() != 0)
			{
				if(alreadySet==1)
				{
					sb.append( " , ");
				}
				sb.append("  '"+DataManager.escapeSpecials(terminal.getIpAddress()) + "' ");
	
				alreadySet=1;
			}
			
			if(terminal.getGLocationID()>0)
			{
				if(alreadySet==1)
				{
					sb.append( " , ");
				}
				sb.append("  '"+terminal.getGLocationID()+"' ");
	
				alreadySet=1;
			}
			
		
			if(terminal.getOrganizationID()>0)
			{
				if(alreadySet==1)
				{
					sb.append( " , ");
				}
				sb.append("  '"+terminal.getOrganizationID() + "' ");
	
				alreadySet=1;
			}
			
		
			if(terminal.getNLocationID()>0)
			{
				if(alreadySet==1)
				{
					sb.append( " , ");
				}
				sb.append("  '"+terminal.getNLocationID() + "' ");
	
				alreadySet=1;
			}
			
			if(terminal.getTerminalKey() != null && terminal.getTerminalKey().trim().length() != 0)
			{
				if(alreadySet==1)
				{
					sb.append( " , ");
				}
				sb.append("  '"+DataManager.escapeSpecials(terminal.getTerminalKey())+"' ");
	
				alreadySet=1;
			}
			
			sb.append(")");
		
		return sb.toString();
	}
	
	/**
	 * Expects termAndMac[0] to be the edited Terminal and termAndMac[1] to be the MAC address the
	 * row is stored under now. It returns -3 when no row has that old address and -5 when a new
	 * address already exists. When the address changes, the result of checkInCurrentLocation is
	 * returned if it is not 1. Otherwise it runs the update and returns 1.
	 */
	public int modifyTerminal(Object[] termAndMac) throws DBAccessException
	{
		DBConnection  dbConnection = null;
		Terminal terminal = (Terminal)termAndMac[0];
		String oldAddress = (String)termAndMac[1];
		
		try
		{
			// LIKE is used for the lookup, so any % or _ left in the old address after escaping
			// acts as a wildcard.
			String sql = "Select * from Terminal where Terminal_MACAddress Like '"+escapeValue(oldAddress)+"'";
			
			try 
			{
				 dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			}
			catch (DBConnectionNotPooledException e) 
			{
				throw new DBAccessException(e);
			} 
			catch (DBConnectionFailedException e) 
			{
				throw new DBAccessException(e);
			} 
			
			OrderedMap[] rs =dbConnection.select(sql);
			
			if(rs.length==0)
			{
				Logger.MANAGER.info("The Old record does not Exits");
				return -3;
			}
			
			// oldAddress must be non-null, since equals is called on it; the overlap and location
			// checks run only when the MAC address is actually being changed.
			if(!oldAddress.equals(terminal.getMACAddress()))// means both are not same
			{
				Logger.MANAGER.fine("MAC Address = "+terminal.getMACAddress());
				/*check for overlapping record with given mcaddress*/
				sql = " Select * from Terminal";
				sql = sql + " where Terminal_MACAddress Like '"+escapeValue(terminal.getMACAddress())+"'";
				
				Logger.MANAGER.info("The over Lapping query is "+sql);
				
				rs =dbConnection.select(sql);
				
				// Any existing row with the new address, whoever owns it, blocks the change with
				// -5.
				if(rs!=null && rs.length>0)
				{
					Logger.MANAGER.info("The MacAddress is OverLapping");
					Logger.MANAGER.info("The MacAddress is OverLapping");
					return -5;
				}
				
				// Runs on a second pooled connection while this one stays open. When it returns 1,
				// it has already deleted the PermittedLocations rows for the old address before
				// the update below runs.
				int result = checkInCurrentLocation(oldAddress);
				
				if(result != 1)
				{
					return result;
				}
			}
			// The update matches on both the terminal's user id and the old address, so it changes
			// nothing if the row belongs to a different user.
			sql = getModifySql(terminal,oldAddress);
			Logger.MANAGER.fine("Sql = "+sql);
			Logger.MANAGER.fine("dbConnection is up = "+dbConnection.isClosed());
			Logger.MANAGER.info("The Update Query is"+sql);
		
			dbConnection.execute(sql);
		
			return 1;
		} // end of try block 
		
		catch (SQLException exp)
		{
			Logger.MANAGER.info("Exception in Updation");
			Logger.EXCEPTION.log(Level.WARNING,"The Exception is"+exp);
			
			throw new DBAccessException(exp);
		}
		finally
		{
			if (dbConnection != null)
			{	
				dbConnection.close();	
				dbConnection = null;
			}
		}
	}
	
	/**
	 * Returns -4 when the address has a row in CurrentLocation. Otherwise it deletes that
	 * address's PermittedLocations rows and returns 1. It opens and closes its own pooled
	 * connection.
	 */
	private int checkInCurrentLocation(String macAddress) throws DBAccessException
	{
		DBConnection dbConnection = null;
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(" select * from ");
		sb.append("CurrentLocation");
		sb.append(" where ");
		sb.append("MACAddress");
		sb.append("='");
		sb.append(escapeValue(macAddress) + "';");
		
		try 
		{
			try 
			{
				 dbConnection = DBConnectionPoolManager.getInstance().getConnection(); 
			} 
			catch (DBConnectionNotPooledException e) 
			{
				throw new DBAccessException(e);
			} 
			catch (DBConnectionFailedException e) 
			{
				throw new DBAccessException(e);
			}  
			
			OrderedMap[] rs =dbConnection.select(sb.toString());
			
			if(rs.length > 0)
			{
				return -4;
			}
			else
			{
				// Reached only when no CurrentLocation row exists; the delete is executed at once
				// and does not depend on whether the caller's later update succeeds.
				String query = " delete from PermittedLocations where MACAddress ='"+escapeValue(macAddress) + "';";
				dbConnection.execute(query);
			}
		}
		catch(SQLException e)
		{
			Logger.EXCEPTION.warning("The Exception is"+e);
			
			throw new DBAccessException(e); 
		}
		finally
		{
			if (dbConnection != null)
			{	
				dbConnection.close();	
				dbConnection = null;
			}
		}
		
		
		return 1;
	}
	
	/**
	 * Moves all the given terminals, found by MAC address, to newUserID. It returns -3 when none
	 * of the addresses exist, -6 when the user is missing or has a User_DeleteDate, and 1 after
	 * the update.
	 */
	public int terminalOwnerUpdate(Terminal[] terminalArray,int newUserID) throws DBAccessException
	{
		DBConnection dbConnection = null;
		
		try 
		{
			 dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} 
		catch (DBConnectionNotPooledException e) 
		{
			throw new DBAccessException(e);
		} 
		catch (DBConnectionFailedException e) 
		{
			throw new DBAccessException(e);
		} 
		
		try
		{
			StringBuffer sb = new StringBuffer();
			
			sb.append("Select * from ");
			sb.append("Terminal");
			sb.append(" where ");
			sb.append("Terminal_MACAddress");
			sb.append(" in (");
			
			// Builds a comma-separated quoted list, so three terminals give 'a','b','c' with no
			// trailing comma.
			for(int i = 0 ;i < terminalArray.length;i++)
			{
				sb.append("'"+escapeValue(terminalArray[i].getMACAddress())+"'");
				
				if( (i + 1) !=  terminalArray.length)
				{
					sb.append(",");
				}
			}
			sb.append(");");
			
			OrderedMap[] rs =dbConnection.select(sb.toString());
			
			// The check passes if at least one listed address exists; addresses with no row are
			// simply not matched by the update.
			if(rs.length == 0)
			{
				Logger.MANAGER.info("The selected terminal does not Exits");
				
				return -3;
			}
			
			sb = new StringBuffer();
			
			sb.append("Select * from ");
			sb.append("Users");
			sb.append(" where ");
			sb.append("User_ID");
			// The user id is compared as a quoted value and User_DeleteDate must be null, so a
			// soft-deleted user counts as missing.
			sb.append(" = '");
			sb.append(newUserID);
			sb.append("' and ");
			sb.append("User_DeleteDate");
			sb.append(" is null;");
			
			OrderedMap[] rs1 =dbConnection.select(sb.toString());
			
			if(rs1.length == 0)
			{
				Logger.MANAGER.info("The User who has new User ID does not Exists");
				
				return -6;
			}
			
			// The same address list is built again for the UPDATE, so the select and the update
			// cover the same terminals.
			sb = new StringBuffer();
			
			sb.append("Update ");
			sb.append("Terminal");
			sb.append(" set ");
			sb.append("Terminal_UserID");
			sb.append(" = '");
			sb.append(newUserID);
			sb.append("' where ");
			sb.append("Terminal_MACAddress");
			sb.append(" in (");
			
			for(int i = 0 ;i < terminalArray.length;i++)
			{
				sb.append("'"+escapeValue(terminalArray[i].getMACAddress())+"'");
				
				if( (i + 1) !=  terminalArray.length)
				{
					sb.append(",");
				}
			}
			sb.append(");");
			
			Logger.MANAGER.fine("Sql = "+sb.toString());
			Logger.MANAGER.fine("dbConnection is up = "+dbConnection.isClosed());
			Logger.MANAGER.info("The Update Query is"+sb.toString());
			
			dbConnection.execute(sb.toString());
			
			return 1;
		}
		catch(SQLException exp) 
		{
			Logger.MANAGER.info("Exception in Updation");
			Logger.EXCEPTION.log(Level.WARNING,"The Exception is"+exp);
			
			throw new DBAccessException(exp);
		}
		finally
		{
			if (dbConnection != null)
			{	
				dbConnection.close();	
				dbConnection = null;
			}
		}
	}
	
	/**
	 * it will build the update query for the given terminal.
	 * @param terminal is Terminal Object to be updated.
	 * @param oldAddress MAC address of the record to update.
	 * @return  modify sql.
	 */
	
	private String getModifySql(Terminal terminal,String oldAddress)
	{
		// Writes every editable column, not just the changed ones: a blank or null name,
		// description, allocation or MAC address is stored as NULL. Terminal_ModifyDate is always
		// set to the current date.
		StringBuffer sb=new StringBuffer();
		
		sb.append("UPDATE "); 
		sb.append("Terminal SET ");
		
		if(terminal.getMACAddress() != null && terminal.getMACAddress().trim().length() != 0)
		{
			sb.append("Terminal_MACAddress= '"+escapeValue(terminal.getMACAddress())+"', ");
		}
		else
		{
			sb.append("Terminal_MACAddress = NULL , ");
		}
		
		sb.append("Terminal_ModifyDate = ");
		sb.append(" '"+getSystemDate()+"' , ");
		
		if(terminal.getTerminalName() != null && terminal.getTerminalName().trim().length() != 0)
		{
			sb.append("Terminal_Name= '"+DataManager.escapeSpecials(terminal.getTerminalName())+"', ");
		}
		else
		{
			sb.append("Terminal_Name = NULL , ");
		}
		
		if(terminal.getTerminalDescription() != null && terminal.getTerminalDescription().trim().length() != 0)
		{
			sb.append("Terminal_Description= '"+DataManager.escapeSpecials(terminal.getTerminalDescription())+"', ");
		}
		else
		{
			sb.append("Terminal_Description = NULL , ");
		}
		
		if(terminal.getTerminalAllocation() != null && terminal.getTerminalAllocation ().trim().length() != 0)
		{
			// Address_Allocation is the last SET item, so it has no trailing comma before WHERE.
			sb.append("Address_Allocation= '"+escapeValue(terminal.getTerminalAllocation ())+"' ");
		}
		else
		{
			sb.append("Address_Allocation = NULL ");
		}
		
		sb.append(" WHERE ");
		// getUserID is put in unquoted, so the row must still belong to the user held in terminal.
		sb.append("Terminal_UserID = "+terminal.getUserID()+" AND ");
		sb.append("Terminal_MACAddress Like  "); 
		sb.append(" '"+escapeValue(oldAddress)+"'");
		
		return sb.toString();
	}
	
	/**
	 * Uses the current system date.
	 */
	
	public static String getSystemDate() 
	{
		return DateUtils.getSystemDate();
	}
	
	/**
	 * Builds the query for the distinct users who own a terminal matching the search. It expects
	 * getTerminalName and getTerminalDescription to be non-null because trim is called on them;
	 * getMACAddress is used as a LIKE pattern as is.
	 */
	protected String getSearchQuery(Terminal terminal)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("Select distinct Users.* from Users , Terminal");
		sb.append( " where User_ID = Terminal_UserID" );
		
		sb.append(" AND Terminal_MACAddress Like '"+escapeValue(terminal.getMACAddress())+"'");
		
		// A blank name places no restriction on the name: LIKE '%' matches any non-null value and
		// the OR also admits NULL.
		if(terminal.getTerminalName().trim().length() == 0)
		{
			sb.append(" AND (");
			sb.append("Terminal_Name");
			sb.append(" Like '%'");
			sb.append(" OR ");
			sb.append("Terminal_Name");
			sb.append(" is NULL )");
		}
		else
		{
			sb.append(" AND Terminal_Name Like '%");
			
			// A name of just "%" gives Like '%%', which matches any non-null name; any other name
			// is escaped for LIKE and matched as a substring.
			if(!terminal.getTerminalName().trim().equals("%"))
			sb.append(DataManager.escapeSpecialsForLike(terminal.getTerminalName()));
			
			sb.append("%'");
		}
		
		if(terminal.getTerminalDescription().trim().length() == 0)
		{
			// A blank description matches any value or NULL; otherwise it is matched as an escaped
			// substring between % signs.
			sb.append("AND (");
			sb.append("Terminal_Description");
			sb.append(" Like '%'");
			sb.append(" OR ");
			sb.append("Terminal_Description");
			sb.append(" is NULL )");
		}
		else
		{
			sb.append(" AND Terminal_Description Like '%"+DataManager.escapeSpecialsForLike(terminal.getTerminalDescription())+"%'");
		}
		
		return sb.toString();
	}
	
	/**
	 * it will search the users and terminals matching the given terminal's
	 * MAC address, name and description.
	 * @param terminal the search conditions.
	 * @return the matching users and terminals.
	 * @throws DBAccessException on SQL Exception.
	 */
	public UserTerminalList getSearchTerminals(Terminal terminal)throws DBAccessException
	{
		// Runs two selects on one connection: first the users found by getSearchQuery, then the
		// matching terminals, and puts both lists plus status 0 into one UserTerminalList. The two
		// lists are not linked row by row.
		DBConnection  dbConnection = null;
		
		UserList userDetails=new UserList();
		TerminalList terminalList=new TerminalList();
		UserTerminalList result=new UserTerminalList();
		
		/*get the querys*/
		String sql=getSearchQuery(terminal);
		
		try 
		{
			Logger.MANAGER.fine("Getting Wanted Terminal list User sql "+sql);
			
			try
			{
				 dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} 
			catch (DBConnectionNotPooledException e) 
			{
				throw new DBAccessException(e);
			} 
			catch (DBConnectionFailedException e) 
			{
				throw new DBAccessException(e);
			} 
			
			OrderedMap[] maps = dbConnection.select(sql);
			
			for(int i=0;i<maps.length;i++)
			{
				OrderedMap rs=maps[i];
				User userTmp=new User();
				
				userTmp.setUserID(Long.parseLong(rs.get("User_ID")));
				userTmp.setName(rs.get("User_Name"));
				userTmp.setIdentification(rs.get("Identification"));
				userTmp.setEntryDate(rs.get("User_AddDate"));
				userTmp.setInfo(rs.get("User_Info"));
				userTmp.setModifyDate(rs.get("User_ModifyDate"));
				userTmp.setDeletedDate(rs.get("User_DeleteDate"));
				userTmp.setKana(rs.get("User_Kana"));
				userTmp.setOrganization(rs.get("User_Organization"));
				
				try
				{
					// Long.parseLong throws NumberFormatException on a null or non-numeric
					// organization_id, so such a user gets organization id 1.
					userTmp.setOrganizationID(Long.parseLong(rs.get("organization_id")));
				}
				catch(NumberFormatException e)
				{
					userTmp.setOrganizationID(1L);
				}
				
				userTmp.setMailAddress(rs.get("User_Email"));
				userTmp.setTelNumber(rs.get("User_Phone"));
				userDetails.add(userTmp);
				
				
			} // end of for loop
			result.setUserList(userDetails);
			
			Logger.MANAGER.fine("dbConnection is up = "+dbConnection.isClosed());
			
			// This terminal query repeats the filters of getSearchQuery without the Users join, so
			// it returns every matching terminal.
			StringBuffer sb=new StringBuffer();
			
			sb.append("Select  * from Terminal");
			
			sb.append( " where Terminal_MACAddress Like '"+escapeValue(terminal.getMACAddress())+"'");
			
			if(terminal.getTerminalName().trim().length() == 0)
			{
				sb.append("AND (");
				sb.append("Terminal_Name");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("Terminal_Name");
				sb.append(" is NULL )");
			}
			else
			{
				// Unlike getSearchQuery, a name of "%" is not treated specially here; it is
				// escaped and searched for like any other text.
				sb.append(" AND Terminal_Name Like '%"+DataManager.escapeSpecialsForLike(terminal.getTerminalName())+"%'");
			}
			
			if(terminal.getTerminalDescription().trim().length() == 0)
			{
				sb.append("AND (");
				sb.append("Terminal_Description");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("Terminal_Description");
				sb.append(" is NULL )");
			}
			else
			{
				sb.append(" AND Terminal_Description Like '%"+DataManager.escapeSpecialsForLike(terminal.getTerminalDescription())+"%'");
			}
			
			sql=sb.toString();
			
			Logger.MANAGER.fine("Getting Wanted Terminal list Terminal sql "+sql);
			
			OrderedMap[] map = dbConnection.select(sql);
			
			for(int i=0;i<map.length;i++)
			{
				OrderedMap rs=map[i];
				Terminal terminalTmp=new Terminal();
				
				terminalTmp.setUserID(Long.parseLong(rs.get("Terminal_UserID")));
				terminalTmp.setMACAddress(rs.get("Terminal_MACAddress"));
				terminalTmp.setTerminalName(rs.get("Terminal_Name"));
				
				terminalTmp.setTerminalDescription(rs.get("Terminal_Description"));
				
				// Any value other than "Static", compared ignoring case and including NULL, is
				// reported as "Dynamic".
				if("Static".equalsIgnoreCase(rs.get("Address_Allocation")))
				{
					terminalTmp.setTerminalAllocation("Static");
				}
				else
				{
					terminalTmp.setTerminalAllocation("Dynamic");
				}
				terminalList.add(terminalTmp);
			}// end of for loop
			result.setTerminalList(terminalList);
			
			result.setStatus(0);
			
		}// end of try 
		catch (SQLException exp)
		{
			Logger.MANAGER.info("The Sql Exception");
			Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is"+exp);
			
			throw new DBAccessException(exp);
		}
		finally
		{
			if (dbConnection != null)
			{
				dbConnection.close();	
				dbConnection = null;
			}
		}
		return result;
	}

	/**
	 * Inserts each Terminal in the list, using getRegisterSql, on the connection supplied by the
	 * caller, which this method neither opens nor closes. Each insert is committed on its own, so
	 * rows inserted before a failure stay committed. An empty list executes nothing and returns 1.
	 */
	public int registerTerminals(LinkedList termList,DBConnection dbConnection) throws DBAccessException
	{	
		Iterator iter = termList.iterator();
		
		while(iter.hasNext()) 
		{
			Terminal term = (Terminal)iter.next();
		
			String sql = getRegisterSql(term);
			
			Logger.MANAGER.info("The Insert Query for Terminal is"+sql);
			
			try 
			{
				dbConnection.execute(sql);
			}
			catch (SQLException e) 
			{
				Logger.MANAGER.info("The Sql Exception111111111");
				Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is"+e);
				
				try 
				{
					// The rollback only undoes work not yet committed, which is the failed insert;
					// a rollback failure is thrown instead of the original insert error.
					dbConnection.rollback();
				} 
				catch (SQLException e1) 
				{
					Logger.MANAGER.info("The Sql Exception22222222222");
					Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is"+e1);
					
					throw new DBAccessException(e1);
				}
				
				throw new DBAccessException(e);
			}
			
			try 
			{
				// Committing after each row means a later failure cannot undo earlier terminals.
				dbConnection.commit();
			} 
			catch (SQLException e) 
			{
				Logger.MANAGER.info("The Sql Exception");
				Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is"+e);
				
				throw new DBAccessException(e);
			}
			
		}
		
		return 1;
	}
	
	
	/**
	 * Reads every Terminal row into a TerminalList with status 0. Only the user id, name,
	 * allocation, MAC address and description are copied.
	 */
	public TerminalStatusList getTerminalList() throws DBAccessException
	{
		DBConnection dbConnection = null;
		try 
		{
			String sql = "select * from Terminal ";
			
			try 
			{
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			}
			catch (DBConnectionNotPooledException e) 
			{
				throw new DBAccessException(e);
			} 
			catch (DBConnectionFailedException e) 
			{
				throw new DBAccessException(e);
			}
			
			OrderedMap[] maps = dbConnection.select(sql);
			TerminalList terminalList=new TerminalList();
			
			for(int i=0;i<maps.length;i++)
			{
				OrderedMap rs=maps[i];
				
				Terminal terminal = new Terminal();
				
				// A null or non-numeric Terminal_UserID makes Long.parseLong throw
				// NumberFormatException, which is not caught here.
				terminal.setUserID(Long.parseLong(rs.get("Terminal_UserID")));
				terminal.setTerminalName(rs.get("Terminal_Name"));
				
				if("Static".equalsIgnoreCase(rs.get("Address_Allocation")))
				{
					terminal.setTerminalAllocation("Static");
				}
				else
				{
					terminal.setTerminalAllocation("Dynamic");
				}
				terminal.setMACAddress(rs.get("Terminal_MACAddress"));
				terminal.setTerminalDescription(rs.get("Terminal_Description"));
				
		
				terminalList.add(terminal);
			}
			
			return new TerminalStatusList(terminalList,0);
		} // end of try block 
		
		catch (SQLException exp)
		{
			Logger.MANAGER.info("The Sql Exception");
			Logger.EXCEPTION.log(Level.WARNING,"The SQL Exception is"+exp);
			throw new DBAccessException(exp);
		}
		finally
		{
			if (dbConnection != null)
			{	
				dbConnection.close();	
				dbConnection = null;
			}
		}
	}

	/**
	 * it will delete all records of the terminal table.
	 * @return true if any record was deleted, false otherwise.
	 * @throws DBAccessException
	 */
	public boolean deleteTerminals() throws DBAccessException
	{
		// Removes every row of Terminal, since the DELETE has no WHERE clause.
		DBConnection  dbConnection = null;
				
		StringBuffer sb = new StringBuffer();
		
		sb.append("DELETE FROM ");
		sb.append("Terminal");
		
		/**
		 * connect to database
		 */
		try 
		{
			 dbConnection = DBConnectionPoolManager.getInstance().getConnection(); 
		} 
		catch (DBConnectionNotPooledException e) 
		{
			throw new DBAccessException(e);
		} 
		catch (DBConnectionFailedException e) 
		{
			throw new DBAccessException(e);
		}  
		
		try
		{
			int status = dbConnection.execute(sb.toString());
			
			// The value returned by execute is treated as the number of rows affected, so an
			// already empty table gives false.
			if(status > 0)
			{
				return true;
			}
			else 
			{
				Logger.MANAGER.info("The terminals  doesn't exist.");
				
				return false;
			}
		} // end of try block 
		catch (SQLException exp)
		{
			Logger.EXCEPTION.log(Level.WARNING,"While the terminals are removing",exp);
			
			throw new DBAccessException(exp);
		}
		finally
		{
			if (dbConnection != null)
			{	
				dbConnection.close();	
				dbConnection = null;
			}
		}
	}
	
	/**
	 * it will modify the location or network of a set of ports.
	 * @param portModify ports, location id and location type.
	 * @return 1 on success, -3 if no port exists.
	 * @throws DBAccessException on SQL Exception.
	 */
	public int modifyPort(Object[] portModify) throws DBAccessException 
	{
		// Expects portModify[0] to be a Port[], portModify[1] the location id and portModify[2]
		// the location type. The last two are parsed from their toString form, so a non-numeric
		// value throws NumberFormatException before any connection is taken.
		DBConnection dbConnection = null;
			
			Port[] port = (Port[])portModify[0];
			long locID = Long.parseLong(portModify[1].toString());
			int loctype = Integer.parseInt(portModify[2].toString());
			
			try
			{
				StringBuffer sb = new StringBuffer();
			
				sb.append("SELECT * FROM ");
				sb.append("Port");
				sb.append(" WHERE ");
				sb.append("port_id"); 
				sb.append(" IN ( ");
				// Port ids are joined unquoted with commas here, while the update below quotes
				// each id.
				for(int i=0;i<port.length;i++){
					if(i!=0)
					{	
					sb.append(",");
					}
				sb.append(port[i].getPort_id());
				}
				sb.append(" )");
			
				String sql = sb.toString();
				
				try 
				{
					dbConnection = DBConnectionPoolManager.getInstance().getConnection();
				}
				catch (DBConnectionNotPooledException e) 
				{
					throw new DBAccessException(e);
				} 
				catch (DBConnectionFailedException e) 
				{
					throw new DBAccessException(e);
				} 
				
				OrderedMap[] rs =dbConnection.select(sql);
				
				// Returns -3 only when none of the ids exist; if some exist, the update still runs
				// for the whole list.
				if(rs.length==0)
				{
					Logger.MANAGER.info("The Old record does not Exits");
					return -3;
				}
				
				sql = getModifySqlForServer(port,locID,loctype);
				Logger.MANAGER.fine("Sql = "+sql);
				Logger.MANAGER.fine("dbConnection is up = "+dbConnection.isClosed());
				Logger.MANAGER.info("The Update Query is"+sql);
			
				dbConnection.execute(sql);
			
				return 1;
			} // end of try block 
			
			catch (SQLException exp)
			{
				Logger.MANAGER.info("Exception in Updation");
				Logger.EXCEPTION.log(Level.WARNING,"The Exception is"+exp);
				
				throw new DBAccessException(exp);
			}
			finally
			{
				if (dbConnection != null)
				{	
					dbConnection.close();	
					dbConnection = null;
				}
			}	
	}
	
	/**
	 * it will build the update query for the given ports.
	 * @param port ports to update
	 * @param locID location or network id to set
	 * @param locType 1 global location, 0 network location, 2 network
	 * @return  modify sql, empty for any other location type.
	 */
	private String getModifySqlForServer(Port[] port,long locID,int locType) 
	{
		// Picks the column from locType: 1 sets glocation_id, 0 sets nlocation_id and 2 sets
		// network_id. For example, ports 7 and 9 with locID 3 and locType 1 give UPDATE Port set
		// glocation_id= '3' WHERE port_id in ( '7', '9').
		StringBuffer sb=new StringBuffer();
		
		if(locType == 1)
		{
			sb.append("UPDATE "); 
			sb.append("Port");
			sb.append(" set ");
			sb.append("glocation_id= '"+locID+"' ");
			sb.append(" WHERE ");
			sb.append("port_id in ( ");
		
			for(int i=0;i<port.length;i++)
			{
				if(i!=0)
				{	
					sb.append(",");
				}
				sb.append(" '"+port[i].getPort_id()+"'");
			}
			sb.append(")");
		}
		else if(locType == 0)
		{
			sb.append("UPDATE "); 
			sb.append("Port");
			sb.append(" set ");
			sb.append("nlocation_id= '"+locID+"' ");
			sb.append(" WHERE ");
			sb.append("port_id in ( ");
		
			for(int i=0;i<port.length;i++)
			{
				if(i!=0)
				{	
					sb.append(",");
				}
				sb.append(" '"+port[i].getPort_id()+"'");
			}
			sb.append(")");
		}
		else if(locType == 2) 
		{
			sb.append("UPDATE "); 
			sb.append("Port");
			sb.append(" set ");
			sb.append("network_id= '"+locID+"' ");
			sb.append(" WHERE ");
			sb.append("port_id in ( ");
		
			for(int i=0;i<port.length;i++)
			{
				if(i!=0)
				{	
					sb.append(",");
				}
				sb.append(" '"+port[i].getPort_id()+"'");
			}
			sb.append(")");
			
		}
		
		return sb.toString();
	}
	
	/**
	 * it will remove the assigned network from the given ports.
	 * @param portList ports to process
	 * @return list of changed ports and per-port results
	 * @throws DBAccessException on SQL Exception.
	 */
	public Object[] deleteAssignedNetwork(ArrayList<Port> portList) throws DBAccessException
	{
		// Clears network_id for each port that has one, unless a SwiMon Service row is found for
		// its switch and interface. It returns the cleared ports and a per-port table whose rows
		// hold "switch - port" and a status string.
		DBConnection dbConnection = null;
		Iterator it = portList.iterator();
		long switchID;
		Port port;
		String checkSQL = null;
		String deleteNetwork = null;
		// One row per input port, at the same index: status "1" means cleared, "0" means blocked
		// by a SwiMon service and "2" means no network was assigned.
		String[][] resultArray = new String[portList.size()][2];
		ArrayList<Port> succesList = new ArrayList<Port>();
		try
		{
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} 
		catch (DBConnectionFailedException e) 
		{
			throw new DBAccessException(e);
		}
		catch (DBConnectionNotPooledException e) 
		{
			throw new DBAccessException(e);
		}
		
		try
		{
			for(int i = 0; i<portList.size();i++)
			{
				port = portList.get(i); 
				switchID = port.getSwitch_id();
				
				// A network id of 0 or less counts as no network, and the database is not queried
				// for that port.
				if(port.getNetwork_id()>0)
				{/*check if the port bind to a SwiMon sensor in database, no matter rule disabled or enabled*/
					 
					checkSQL = getSQLCheckSwiMon(switchID, port.getPortName());
					OrderedMap[] rs = dbConnection.select(checkSQL);
					
					if(rs.length == 0)
					{
						deleteNetwork=getDelNetworkPort(port);
						// Each update is executed as soon as its port passes the check; this
						// method calls neither commit nor rollback.
						dbConnection.execute(deleteNetwork);
						Logger.MANAGER.fine("Deleting assigned network of port, query is = "+ deleteNetwork);
						resultArray[i][0] = port.getSwitchName()+" - "+port.getPortName();
						resultArray[i][1] = 1+"";
						succesList.add(port);
					}
					else
					{
						resultArray[i][0] = port.getSwitchName()+" - "+port.getPortName();
						resultArray[i][1] = 0+"";
						Logger.MANAGER.fine("Assigned network cann't be deleted, the port is registered as SwiMon sensor, the port id is :"+port.getPort_id());	
					}
				}
				else
				{
					resultArray[i][0] = port.getSwitchName()+" - "+port.getPortName();
					resultArray[i][1] = 2+"";
					Logger.MANAGER.fine("Deleting assigned network for port failed, No network assigned, the port id is :"+port.getPort_id());
				}
				
			}
		// succesList holds only the ports that got status "1", in input order.
		return new Object[]{succesList, resultArray};
			
		} catch (SQLException e) 
		{
			Logger.MANAGER.info("Exception in Deleting network of port");
			Logger.EXCEPTION.log(Level.WARNING,"The Exception is"+e);
			
			throw new DBAccessException(e);
		}
		finally
		{
			if (dbConnection != null)
			{	
				dbConnection.close();	
				dbConnection = null;
			}
		}	
	
	}
	/**
	 * it will build the query clearing the network of the particular port.
	 * @param port 
	 * @return it will return Query.
	 */
	private String getDelNetworkPort(Port port) 
	{
		// Sets network_id to NULL for the single row with this port's id, which is written
		// unquoted.
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("Port");
		sb.append(" SET ");
		sb.append("network_id");
		sb.append(" = ");
		sb.append("null");
		sb.append(" WHERE ");
		sb.append("port_id");
		sb.append(" = ");
		sb.append(port.getPort_id());
		
		return sb.toString();
	}
	
	/**
	 * it will check if the particular port has registered as a SwiMon sensor
	 * @param switchID, portName 
	 * @return it will return Query.
	 */
	private String getSQLCheckSwiMon(long switchID, String portName)
	{
		
		// Selects the Service rows of type SwiMon on the given switch; a null portName adds no
		// interface filter, so any SwiMon service on that switch counts as a match.
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ");
		sb.append("Service");
		sb.append(" WHERE ");
		sb.append("Switch_ID");
		sb.append(" = ");
		sb.append(switchID);
		sb.append(" AND ");
		sb.append("AppType");
		sb.append(" ='");
		sb.append("SwiMon");
		sb.append("'");
		if(portName!=null)
		{
			sb.append(" AND (");
			sb.append("Interface");
			sb.append(" LIKE '");
			sb.append(escapeValue(portName));
			sb.append("' OR ");
			sb.append("Interface");
			sb.append(" LIKE '");
			// The second LIKE pattern is the escaped port name followed by "[%", where the
			// trailing % matches any remaining text.
			sb.append(escapeValue(portName) + "[%");
			sb.append("')");
		}
	
		return sb.toString();
	}



}
