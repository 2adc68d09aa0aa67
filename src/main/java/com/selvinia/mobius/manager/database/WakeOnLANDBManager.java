/*
 * Looks up Wake-on-LAN data (MAC, broadcast address, model number) for a sensor by its IP.
 * getWakeOnLANSensorInfo builds a query joining sensorauxinfo, Server and Service, runs it on a
 * pooled connection and closes the connection in finally. The end of the query comes from the
 * abstract getMatchString, so each subclass decides how the Service interface is matched against
 * the sensor's interface column. The result is a three-element array, or null when no row matches.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.logging.Level;

/**
 * This is database manager for WakeOnLAN settings
 */
public abstract class WakeOnLANDBManager implements DBManagerConstants {
	public String[] getWakeOnLANSensorInfo(String sensorIp) 
		throws DBAccessException {
		DBConnection dbConnection = null;
		String[] data = null;
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			String query = this.getSensorAUXWakeOnLAN(sensorIp);
			Logger.SENSOR.info("Query for Wake On LAN:" + query);
			OrderedMap[] maps = dbConnection.select(query);
			if(maps != null){
				// A new array is made for every row, so when several rows match, the last one is
				// returned.
				for (int i = 0; i < maps.length; i++) {
					data = new String[3];
					OrderedMap result = maps[i];
					data[0] = result.get("macaddress");
					data[1] = result.get("broadcastaddress");
					data[2] = result.get("modelnumber");
				}
			}
		} catch (DBConnectionNotPooledException e) {
			Logger.SENSOR.info("DBPool Exception");
			Logger.EXCEPTION.log(
				Level.WARNING, "The DBPool Exception is" + e
			);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.SENSOR.info("DBPool Exception");
			Logger.EXCEPTION.log(
				Level.WARNING, "The DBPool Exception is" + e
			);
			throw new DBAccessException(e);
		} catch (SQLException e) {
			throw new DBAccessException(e);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
		return data;
	}
	
	/**
	 * Keeps only rows where the sensor's IP equals a Server IP and equals sensorIp, the server has
	 * no DeleteDate, the service belongs to KOBANManager.ID and is a 'Packet Monitor' of app type
	 * 'Sensor', and a broadcast address is present.
	 */
	private String getSensorAUXWakeOnLAN(String sensorIp){
		StringBuffer query = new StringBuffer();
		query.append("SELECT ");
		query.append("sensorauxinfo");
		query.append(".");
		query.append("macaddress");
		query.append(",");
		query.append("sensorauxinfo");
		query.append(".");
		query.append("broadcastaddress");
		query.append(",");
		query.append("sensorauxinfo");
		query.append(".");
		query.append("modelnumber");
		query.append(" FROM ");
		query.append("sensorauxinfo");
		query.append(",");
		query.append("Server");
		query.append(",");
		query.append("Service");
		query.append(" WHERE ");
		query.append("sensorauxinfo");
		query.append(".");
		query.append("ipaddress");
		query.append(" = ");
		query.append("Server");
		query.append(".");
		query.append("IPAddress");
		query.append(" AND ");
		query.append("sensorauxinfo");
		query.append(".");
		query.append("ipaddress");
		query.append(" = '");
		query.append(sensorIp == null ? null : sensorIp.replace("'", "''"));
		query.append("'");
		query.append(" AND ");
		query.append("Server");
		query.append(".");
		query.append("DeleteDate");
		query.append(" IS NULL AND ");
		query.append("Service");
		query.append(".");
		query.append("Manager_ID");
		query.append(" = ");
		query.append(KOBANManager.ID);
		query.append(" AND ");
		query.append("Server");
		query.append(".");
		query.append("ID");
		query.append(" = ");
		query.append("Service");
		query.append(".");
		query.append("Server_ID");
		query.append(" AND ");
		query.append("sensorauxinfo");
		query.append(".");
		query.append("broadcastaddress");
		query.append(" IS NOT NULL");
		query.append(" AND ");
		query.append("Service");
		query.append(".");
		query.append("ServiceType");
		query.append(" = 'Packet Monitor'");
		query.append(" AND ");
		query.append("Service");
		query.append(".");
		query.append("AppType");
		query.append(" = 'Sensor'");
		query.append(" AND ");
		query.append("Service");
		query.append(".");
		query.append("Interface");
		query.append(" like ");
		query.append("sensorauxinfo");
		query.append(".");
		query.append("interface");
		// The subclass string is appended directly after sensorauxinfo.interface with no space, so
		// it must bring its own leading operator or whitespace. It also ends the statement.
		query.append(this.getMatchString());
		return query.toString();
	}
	
	protected abstract String getMatchString();
}
