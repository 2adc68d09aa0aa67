/*
 * Reads the Service rows whose AppType is Sensor, SwiMon or CpMonitor and turns each one into a
 * nine-field String array for CSV export.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DBからCSVファイル出力のためのデータを抽出するメソッドを提供する。
 */
public class CSVExportDBManager implements DBManagerConstants{

    /**
     * Returns null rather than an empty list when no rows match; pool and SQL errors are both
     * raised as DBAccessException, and the connection is closed in finally.
     */
    public List<String[]> getServiceRecords() throws DBAccessException{
		DBConnection dbcon = null;
		try{
			dbcon = DBConnectionPoolManager.getInstance().getConnection();
		}catch(DBConnectionNotPooledException e){
			throw new DBAccessException(e);
		}catch(DBConnectionFailedException e){
			throw new DBAccessException(e);
		}
		StringBuffer sb = new StringBuffer();
		// The three OR'd equality tests are the whole WHERE clause, so no parentheses are needed.
		sb.append("SELECT * FROM ");
		sb.append("Service");
		sb.append(" WHERE ");
		sb.append("AppType");
		sb.append(" = '");
		sb.append("Sensor");
		sb.append("' OR ");
		sb.append("AppType");
		sb.append(" = '");
		sb.append("SwiMon");
		sb.append("' OR ");
		sb.append("AppType");
		sb.append(" = '");
		sb.append("CpMonitor");
		sb.append("'");
		String sql = sb.toString();
		try {
			OrderedMap maps[] = dbcon.select(sql);
			Logger.MANAGER.info(maps.length + " records were gotten from Service table." );
			if(maps.length<1) return(null);
			List<String[]> result = new ArrayList<String[]>(maps.length);
			for(OrderedMap rs : maps)result.add(createField(rs));
			return result;
		} catch (SQLException e) {
			Logger.MANAGER.warning("Failed to get Service records. ERROR=" + e.getMessage() + " SQL=" + sql);
			throw new DBAccessException("Failed to get records of Service. ERROR=" + e.getMessage());
		} finally {
			if(dbcon != null) dbcon.close();
		}
    }

    /**
     * Fields are ID, converted service type, converted app type, log path, interface, then server,
     * switch, network and location IDs; the two converted values become "" when SensorDBManager's
     * conversion gives null, while the other columns are passed through as read, null included.
     */
    protected String[] createField(OrderedMap rs){
	String[] field = new String[9];
	String servicetype = SensorDBManager.convertServiceType(rs.get("ServiceType"));
	String apptype = SensorDBManager.convertAppType(rs.get("AppType"));
	if(servicetype == null) servicetype = "";
	if(apptype == null) apptype = "";
	field[0] = rs.get("Service_ID");
	field[1] = servicetype;
	field[2] = apptype;
	field[3] = rs.get("LogFilePath");
	field[4] = rs.get("Interface");
	field[5] = rs.get("Server_ID");
	field[6] = rs.get("Switch_ID");
	field[7] = rs.get("Network_ID");
	field[8] = rs.get("NLocation_ID");
	return field;
    }
}
