/*
 * Reads and writes rows of the Service table through pooled database connections, building each
 * SQL statement as text with string fields passed through DataManager escaping. Each public method
 * takes a connection from DBConnectionPoolManager, runs one or more select or execute calls on it,
 * and closes it in a finally block once it has been obtained. Most methods report failure as
 * status codes: -2 when the pool reports the connection is not pooled, and -1 when the connection
 * fails or an SQLException occurs. getServiceList throws DBAccessException instead, and
 * getInterface returns null. Registering or modifying a service first checks that the server does
 * not already hold a service of the same type, unless the service is exempt.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.service.Service;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Declares no fields, so calls share no state apart from the class lock that registerService takes
 * around insert and ID lookup.
 */
public abstract class ServiceDBManager implements DBManagerConstants{
	/**
	 * Returns 1 after deleting, -3 when no row has this ID, -1 on connection failure or
	 * SQLException, and -2 when the connection is not pooled. The existence check and the delete
	 * run on the same connection.
	 */
	public int deleteService(long id)
    {
        DBConnection dbConnection = null;
		String sqlQuery = "";
        StringBuffer sb = new StringBuffer();
		sb.append("Select * from ");
        sb.append("Service");
        sb.append(" where ");
        sb.append("Service_ID");
        sb.append(" = ");
        sb.append(id);
		sqlQuery = sb.toString();
		// The query is built and logged before a connection is requested, so it is logged even
		// when acquisition fails.
		Logger.MANAGER.info("The Search Query is"+sqlQuery);
		int result = 0;
        try {
        	dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
        	return -2;
        } catch (DBConnectionFailedException e) {
            return -1;
        }
        OrderedMap[] maps;
		try {
			maps = dbConnection.select(sqlQuery);
			// A null result and an empty result both count as not found; the early return of -3
			// still passes through the finally that closes the connection.
			if(maps != null && maps.length > 0) {
				Logger.MANAGER.info("The Service is present in the Database");
			}
			else{
				Logger.MANAGER.info("The Seleceted Service is Not present in the Database");
				return -3;
			}
			sb = new StringBuffer();
			sb.append(" Delete from ");
			sb.append("Service");
			sb.append(" where ");
			sb.append("Service_ID");
			sb.append(" = ");
			sb.append(id);
			sqlQuery = sb.toString();
			Logger.MANAGER.fine("The delete query is sqlquery "+sqlQuery);
			// The row count from execute is not checked; success is set once execute returns
			// without an SQLException.
			dbConnection.execute(sqlQuery);
			Logger.MANAGER.info("Service with ServiceID "+id+" deleted");
		} catch (SQLException se) {
			Logger.EXCEPTION.log(Level.WARNING,"Service could not be deleted due to SQlException",se);
			Logger.MANAGER.info("Service could not be deleted due to SQlException");
			return -1;
		}
		finally {
			if(dbConnection != null)
				dbConnection.close();
		}
		result = 1;
        return result;
    }
	
	
	/**
	 * Rewrites Server_ID, ServiceType, AppType, LogFilePath and Interface of an existing row.
	 * Returns 1 on success, -4 when the ID is absent or the update changes no row, -3 when another
	 * service on the target server has the same type, -1 on connection failure or SQLException,
	 * and -2 when not pooled.
	 */
	public int modifyService(Service service) 
	{
		  DBConnection dbConnection = null;
	        
	        long serviceID = service.getServiceID();
	        long serverID = service.getServerID();
	        String serviceType = DataManager.escapeSpecials(service.getServiceType());
	        String interfaceName = DataManager.escapeSpecials(service.getInterface());
	        String logPathFile  = DataManager.escapeSpecials(service.getLogPathFile());
	        String appType = DataManager.escapeSpecials(service.getAppType());

	        try {
	            StringBuffer sb = new StringBuffer();
	            
	            
	            /** Checks whether the selected service is present in the database. */
	            sb.append(" Select * from ");
	            sb.append("Service");
	            sb.append(" where ");
	            sb.append("Service_ID");
	            sb.append(" = ");
	            sb.append(service.getServiceID());
	            
	        	try {
	                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
	            } catch (DBConnectionNotPooledException e) {
                return -2;
	            } catch (DBConnectionFailedException e) {
	                return -1;
	            }
	            
	            // This runs inside the outer try, so an SQLException here returns -1 and the
	            // finally still closes the connection.
	            OrderedMap[] maps = dbConnection.select(sb.toString());
	        
	            if(maps != null && maps.length > 0) {
	           
	            	sb = new StringBuffer();
	            	 sb.append(" Select * from ");
	                 sb.append("Service");
	                 sb.append(" where ");
	                 // The clash check uses the new server ID and type, so it finds any existing
	                 // row the updated service would duplicate.
	                 sb.append("Server_ID=" + service.getServerID());
	                 sb.append(" and ");
	                 sb.append("ServiceType Like '"+DataManager.escapeSpecials(service.getServiceType())+"' ");
	                 Logger.MANAGER.info("The query to find out the Uniqueness is"+sb.toString());
	               
	                 OrderedMap[] values =dbConnection.select(sb.toString());
	                 
	 				// Services of type "Packet Monitor" skip the clash check, so several of them
	 				// may share one server.
	 				if(!service.getServiceType().equals("Packet Monitor")){
	                	 
	                 if(values != null && values.length > 0) {
	                	
	                      // Takes the first column of the first match as its ID. Example: updating
	                      // service 7 to a type it already has on server 2 matches row 7 itself
	                      // and passes, while a match on row 9 returns -3. Only the first matching
	                      // row is compared.
	                      long oldServiceID = Long.parseLong(values[0].get(0));
	                	if (oldServiceID != service.getServiceID()){
	                		
                        return -3;
	                	}
	                     }
	                    }
	            } else {
                return -4;
	            }
	            
    	   		sb = new StringBuffer();
    	   		sb.append("Update  Service set Server_ID=" + serverID);
	            sb.append(" , ServiceType = '" + serviceType + "',");
	            sb.append("AppType = '" + appType);
	            // A null value still writes the column, as an empty string. Example: with both
	            // values null the text ends "AppType = 'x',LogFilePath= '', Interface = '' Where
	            // Service_ID = 7".
	            if(logPathFile != null) {
	                sb.append("',LogFilePath= '" + logPathFile);
	            } else {
	                sb.append("',LogFilePath= '");
	            }
	            if(interfaceName != null) {
	                sb.append("', Interface = '" + interfaceName);
	            } else {
	                sb.append("', Interface = '");
	            }
	            sb.append("' Where Service_ID = " + serviceID);
	            
            
            String sqlQuery = sb.toString();
            int result = 0;
            Logger.MANAGER.fine("sqlquery " + sqlQuery);
            result = dbConnection.execute(sqlQuery);
            // An update that touches no row gets the same -4 as a missing ID.
            if(result < 1) {
                return -4;
            }
        } catch (SQLException exp) {
        	Logger.MANAGER.log(Level.WARNING,"Service could not be deleted",exp);
            return -1;
        } finally {
            if(dbConnection != null)
                dbConnection.close();
        }
		return 1;
	}
    
	/**
	 * Inserts a new row and returns its Service_ID. Returns -3 when the server already has this
	 * type and the service may not be added to the same server, -1 on connection failure or
	 * SQLException, -2 when not pooled, and 0 if the ID read-back yields no row.
	 */
	public long registerService(Service service)
	{
	
		DBConnection dbConnection = null;
	
			long serviceID = 0;
			StringBuffer sb = new StringBuffer();
		try {
			// The connection is taken before the try that closes it, so these early returns happen
			// with nothing to release.
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
	
		} catch (DBConnectionNotPooledException e) 
		{
			return -2L;
		} catch (DBConnectionFailedException e) 
		{
			 return -1L;
		}
		try 
		{
			// When the service may be added to the same server, the duplicate check is skipped
			// entirely.
			if(service.canAddToSameServer())
			{
				/**
				 * Log for the service type which is added even though it is
				 * already there for the same server 
				 */
				Logger.MANAGER.info("The Service type came for Insertition"+service.getAppType());
			}
			else
			{
				/**
				 * Checks whether a service of the same type is already
				 * registered for the server.
				 */
				sb.append(" Select * from ");
				sb.append("Service");
				sb.append(" where ");
				sb.append("Server_ID=" + service.getServerID());
				sb.append(" and ");
				sb.append("ServiceType Like " + "'" + 
						DataManager.escapeSpecials(service.getServiceType()) + "' ");

				Logger.MANAGER.info("The query to find out the Uniqueness is"+sb.toString());

				OrderedMap[] maps =dbConnection.select(sb.toString());     

				if(maps != null && maps.length > 0) 
				{
					return -3L;
				}
			}

			// The insert and the max(Service_ID) read are held under one class-wide lock, so two
			// registrations in this JVM cannot interleave between them. The new ID is taken as the
			// largest in the table. Example: with rows 1 to 5 present, the insert makes 6 and max
			// returns 6.
			synchronized (ServiceDBManager.class) {
			String sqlQuery = getRegisterQuery(service);
			Logger.MANAGER.finer(sqlQuery);
			dbConnection.execute(sqlQuery);
			sb = new StringBuffer();
			sb.append(" Select max( ");
			sb.append("Service_ID");
			sb.append(" ) from ");
			sb.append("Service");
			Logger.MANAGER.info("The query to get the ServiceID is"+sb.toString());
			OrderedMap[] maps = dbConnection.select(sb.toString());
			if(maps != null && maps.length > 0) {
				serviceID = Long.parseLong(maps[0].get(0));
			}
			}
		}
		catch(SQLException exp)
		{
			Logger.MANAGER.info("Sql Exception");
			Logger.EXCEPTION.log(Level.WARNING,"The Exception is ",exp);
			return -1L;
		}
		finally 
		{
			if(dbConnection != null)
				dbConnection.close();
		}
		return serviceID;

	}
    /**
     * Returns a two-element array: a list holding one Service per row plus status 0, or {null, -1}
     * when the pool hands back a null connection. Pool errors and SQLException are wrapped in
     * DBAccessException.
     */
    public Object[] getServiceList() throws DBAccessException {
        DBConnection dbConnection = null;
        ArrayList arrayList = null;
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            if(dbConnection == null) {
            	Logger.MANAGER.info("Unable to create DB Connection cannot get service list");
                return new Object[]{null, new Integer(-1)};
            }
            OrderedMap[] maps = dbConnection.select("select * from  Service");
            arrayList = new ArrayList();
			// Rows are converted through createService in the order select returns them.
			for (int i = 0; i < maps.length; i++) {
                OrderedMap rs = maps[i];
		            Service service = createService(rs);
		            arrayList.add(service);
		        }
		}
		catch(SQLException exp)
		{
			 Logger.MANAGER.info("The SqlException");
			 Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is"+exp);
			 throw new DBAccessException(exp);
		 }
		finally 
		{
			if(dbConnection != null) 
			{
				dbConnection.close();
			}
		}
        return new Object[]{arrayList, new Integer(0)};
	}
	/**
	 * Builds a Service from one row. A missing, empty or non-numeric Server_ID becomes 0 and is
	 * logged. Service_ID is parsed with no guard, so a bad value there throws
	 * NumberFormatException to the caller.
	 */
	private Service createService(OrderedMap rs) 
	{
		String serverIDStr = rs.get("Server_ID");
		long serverID = 0;
		if(serverIDStr != null && !serverIDStr.equals("")) 
		{
			try 
			{
				serverID = Long.parseLong(serverIDStr);
			} catch (NumberFormatException exp) {
				Logger.MANAGER.info("NumberFormatException ");
				Logger.EXCEPTION.log(Level.WARNING,"NumberFormatException is "+exp);
			}
		}
		Service service = new Service(
				Long.parseLong(rs.get("Service_ID")),//serviceID
				serverID,//serverID
				rs.get("ServiceType"),//serviceType
				rs.get("AppType"),//appType
				rs.get("LogFilePath"),//logPathFile
				rs.get("Interface"),//interfaceName
				null
		);
		return service;
	}
	
	/**
	 * Matches server and type with LIKE, escaping the type through escapeSpecialsForLike. Returns
	 * -1 when nothing matches, -2 or -1 on connection errors, and -1 on SQLException.
	 */
	public long getServiceID(int serverID, String serviceType) 
	{
		
		DBConnection dbConnection = null;
		 String sql = "SELECT * from Service where Server_ID = " + serverID + " AND " + "ServiceType" 
		        			+ " LIKE " + "'" + DataManager.escapeSpecialsForLike(serviceType) + "'";
		        
		        long serviceID = -1;
		        try {
		            try {
		                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		            } catch (DBConnectionNotPooledException e) 
		            {
		                return -2L;
		            } catch (DBConnectionFailedException e) 
		            {
		                return -1L;
		            }
		            
		            Logger.MANAGER.finer(sql);
		        
				OrderedMap[] maps =dbConnection.select(sql);
				// Each match overwrites serviceID, so the last row wins. Example: matches with IDs
				// 3 then 8 return 8.
				for (int i = 0; i < maps.length; i++) 
				{
                    OrderedMap rs = maps[i];
					serviceID = Long.parseLong(rs.get("Service_ID"));
		        }

		    }
		    catch(SQLException exp)
		    {
		        Logger.MANAGER.info("The Sql Exception");
		        Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception "+exp);
		        return -1L;
		    } 
		    finally {
		        if(dbConnection != null) {
		            dbConnection.close();
		        }
		    }
		    return serviceID;
		
	}
	
	/**
	 * Tests for an exact type match with = and escapeSpecials rather than LIKE. Returns 1 if any
	 * row exists, 0 if none, -1 on connection failure or SQLException, and -2 when not pooled.
	 */
	public int getService(long serverID, String serviceType) 
	{
		
	
	DBConnection dbConnection = null;
    String sql = "SELECT * from Service where Server_ID = " + serverID 
       + " and " + "ServiceType" + " = '" 
       + DataManager.escapeSpecials(serviceType) + "';";


    try {
        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            return -2;
        } catch (DBConnectionFailedException e) {
            return -1;
        }
        
        Logger.MANAGER.finer(sql);
        
        OrderedMap[] maps =dbConnection.select(sql);
        if(maps != null && maps.length >0) {
        	return 1;
        } else {
        	return 0;
        }
	}
	catch(SQLException exp)
	{
		Logger.MANAGER.info("The Sql Exception");
		Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception "+exp);
		return -1;
	} 
	finally {
		if(dbConnection != null) {
			dbConnection.close();
		}
	}
    
		
	}
	
	/**
	 * Returns {Service, 0} for the matching row, {null, 0} when none matches, {null, -1} on
	 * connection failure or SQLException, and {null, -2} when not pooled. The numeric ID is
	 * compared with LIKE against its quoted text.
	 */
	public Object[] getService(int serviceID) {
        DBConnection dbConnection = null;
        
        String sql = "SELECT * from Service where Service_ID"
                    + " LIKE  " + "'" + serviceID + "'";
        
        Service serviceTmp = null; 
        
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                return new Object[]{null, new Integer(-2)};
            } catch (DBConnectionFailedException e) {
                return new Object[]{null, new Integer(-1)};
            }
            
            Logger.MANAGER.finer(sql);
            
            OrderedMap[] maps =dbConnection.select(sql);
		for (int i = 0; i < maps.length; i++) 
		{
            OrderedMap rs = maps[i];
		            
            	// A fresh Service is built for each row, so only the last row is returned.
            	// Server_ID is parsed directly here, unlike in createService, so an empty value
            	// throws NumberFormatException; the finally still closes the connection.
            	serviceTmp = new Service();
		        serviceTmp.setServiceID(Long.parseLong(rs.get("Service_ID")));
		        serviceTmp.setServerID(Long.parseLong(rs.get("Server_ID")));
		        serviceTmp.setServiceType(rs.get("ServiceType"));
		        serviceTmp.setAppType(rs.get("AppType"));
		        serviceTmp.setLogPathFile(rs.get("LogFilePath"));
		        serviceTmp.setInterface(rs.get("Interface"));
            }
         return new Object[]{serviceTmp, new Integer(0)};
		}
		catch(SQLException exp)
		{
			 Logger.MANAGER.info("The Sql Exception ");
			 Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is"+exp);
			 return new Object[]{null, new Integer(-1)};
		 }
		finally 
		{
			if(dbConnection != null) 
			{
				dbConnection.close();
			}
		}
	}
	
	/**
	 * Returns the Interface value of the first row with this ID. Null comes back when no row
	 * matches, when no connection can be had, or on SQLException, so a caller cannot tell these
	 * cases apart from a stored null.
	 */
	public String getInterface(int serviceID) 
	{
		DBConnection dbConnection = null;
		String sql = "SELECT INTERFACE from Service where Service_ID" 
							+ " LIKE  " + "'" + serviceID + "'";
		String interfaceName = null;
		 try {
		        try {
		            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		        } catch (DBConnectionNotPooledException e) 
		        {
		            return null;
		        } catch (DBConnectionFailedException e) 
		        {
		            return null;
		        }
		        
		        Logger.MANAGER.finer(sql);
		        
		        OrderedMap[] maps =dbConnection.select(sql);
		        if(maps != null && maps.length > 0) {
		            interfaceName = maps[0].get("Interface");
		        }
		    }
			catch(SQLException exp)
			{
				Logger.EXCEPTION.warning("The Exception is"+exp);
				return null;
			}
			finally 
			{
				if(dbConnection != null)
					dbConnection.close();
			}
			
		return interfaceName;

	}

/**
 * Builds the INSERT text for registerService. Service_ID is not supplied, which is why
 * registerService reads it back afterwards.
 */
private String getRegisterQuery(Service service) {
		
		boolean interfaceValue = true;
		boolean logFilePath = true;
		
		/*
		 * If interface or log file path is null or empty the column is not
		 * concatenated to the final query
		 */
		
		if(service.getInterface() == null || service.getInterface().trim().length() == 0) {
			interfaceValue = false;
		} 
		
		if(service.getLogPathFile() == null || service.getLogPathFile().trim().length() == 0) {
			logFilePath = false;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append(" Insert into ");
		sb.append("Service");
		sb.append(" ( ");
		sb.append("Server_ID, ");
		sb.append("ServiceType, ");
		sb.append("AppType");
		// Column names and values are appended under the same two flags and in the same order, so
		// they stay aligned. Example: an interface of "eth0" and a log path of "  " give four
		// columns, ending in Interface, and four values.
		if(interfaceValue) {
			sb.append(", Interface");
		}
		if(logFilePath) {
			sb.append(", LogFilePath");
		}
		sb.append(" ) values ( ");
		sb.append(service.getServerID() + " , ");
		sb.append(" '" + DataManager.escapeSpecials(service.getServiceType()) + "' , ");
		sb.append(" '" + DataManager.escapeSpecials(service.getAppType())  + "'");
		if(interfaceValue) {
			sb.append(", '" + DataManager.escapeSpecials(service.getInterface()) + "' ");
		}
		if(logFilePath) {
			sb.append(", '" + DataManager.escapeSpecials(service.getLogPathFile()) + "' ");
		}
		sb.append(")");
		return sb.toString();
	}

}
