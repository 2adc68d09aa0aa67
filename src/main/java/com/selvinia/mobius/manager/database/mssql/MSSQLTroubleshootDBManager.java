/*
 * Collects SQL Server status figures for troubleshooting through a pooled connection. getOtherInfo
 * runs a fixed list of single-value statistics queries and maps each returned column name to its
 * value. getOtherInfo2 lists the database files as comma-joined rows, headed by the query text.
 * Each method borrows one connection, turns pool failures into DBAccessException, and closes the
 * connection in a finally block.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.manager.database.TroubleshootDBManager;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class MSSQLTroubleshootDBManager extends TroubleshootDBManager {

	/**
	 * Each query returns one row with one aliased column; the alias becomes the map key, so the
	 * order of this list sets the order of the result map.
	 */
	private String[] STATISTIC_QUERY =
		{	"SELECT @@CONNECTIONS as connections",
			"SELECT @@CPU_BUSY as CPU_RUNNING",
			"SELECT @@IDLE as CPU_IDLE",
			"SELECT @@IO_BUSY as IO_BUSY",
			"SELECT @@TOTAL_ERRORS as TOTAL_DISKWRITE_ERROR",
			"SELECT @@TOTAL_READ as TOTAL_DISKREAD"
		};
	
	@Override
	public Map<String,String> getOtherInfo() throws DBAccessException{
		DBConnection conn = null;
		String key = null;
		String value = null;
		final Map<String,String> result = new LinkedHashMap<String,String>();
	
		try {
			// A pool failure is thrown before the try block, so the finally block only runs once a
			// connection is held.
			conn = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}
		try{

			OrderedMap[] rdbOM = null;
			for(String sql: STATISTIC_QUERY){
				try{
					rdbOM = conn.select(sql);
					// Only the first column of the first row is read; a query with no rows, or
					// with a null key or value, adds no entry.
					if(rdbOM.length > 0 && rdbOM[0].getSize() > 0){
						key = rdbOM[0].getKey(0);
						value = rdbOM[0].get(0);
						if(key != null && value != null){
							result.put(key, value);
						}
					}

				}catch (SQLException e) {
					Logger.MANAGER.warning("Failed to get db info. ERROR="+e.getMessage()+" SQL="+sql);
					Logger.EXCEPTION.log(Level.WARNING, "While getting db info.", e);
				}
			}

			// When no query produced an entry, the caller gets null instead of an empty map.
			if(result.size() < 1){
				return null;
			}
			return result;
		}
		finally{
			if(conn != null){
				conn.close();
			}
		}

	}

	@Override
	public String[] getOtherInfo2() throws DBAccessException{

		DBConnection conn = null;
		final String sql = "SELECT * FROM dbo.sysfiles";

		try {
			conn = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}
		final List<String> result = new ArrayList<String>();
		// The query text is always the first element, followed by "Nothing", one line per row, or
		// the error message.
		result.add(sql);
		try{
			final OrderedMap[] rdbMap = conn.select(sql);
			if(rdbMap.length < 1){
				result.add("Nothing");				
			}else{
				for(OrderedMap map: rdbMap){
					final StringBuffer sb = new StringBuffer();

					// Column values are joined in column order with commas and no trailing comma;
					// for example, values a, b and c give a,b,c.
					for(int i=0;i<map.getSize();i++){
						sb.append(map.get(i));
						if(i+1 < map.getSize()){
							sb.append(",");
						}
					}
					result.add(sb.toString());
				}
			}

		}catch (SQLException e) {
			// A query failure is returned as text after the query line instead of being thrown.
			result.add(e.getMessage());
			Logger.MANAGER.warning("Failed to get db info. ERROR="+e.getMessage()+" SQL="+sql);
			Logger.EXCEPTION.log(Level.WARNING, "While getting db info.", e);
		}finally{
			if(conn != null){
				conn.close();
			}
		}
		return result.toArray(new String[result.size()]);
	}
}
