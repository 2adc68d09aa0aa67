package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.csvimport.CSVDataList;
import com.selvinia.mobius.csvimport.CSVDataObject;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.Iterator;

public class CSVImportDBManager implements DBManagerConstants
{
    protected DBConnection		dbConnection				= null;
    /**
     * Register Sensor List using CSV Import.
     */
    public void registerSensor(CSVDataList sensorList) throws DBAccessException
    {
        Logger.MANAGER.info("Execute Importing Sensor SIZE="
                + sensorList.size()
                + " KEY="
                + sensorList.getTag());
        String sql = null;
        int result = 0;
        String tag = sensorList.getTag();
        for( Iterator iter = sensorList.iterator(); iter.hasNext(); )
        {
            CSVDataObject csvData = (CSVDataObject) iter.next();
            Sensor sensor = (Sensor) csvData.getValue();
            char flag = csvData.getFlag();
            StringBuffer sb = null;
            switch( flag )
            {
                case 'I':
                    break;
                default:
                    sb = new StringBuffer();
                    sb.append("SELECT ");
                    sb.append(" * ");
                    sb.append(" FROM ");
                    sb.append("Server");
                    sb.append(" WHERE ");
                    sb.append("IPAddress");
                    sb.append("='");
                    sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
                    sb.append("' AND ");
                    sb.append("DeleteDate");
                    sb.append(" IS NULL ");
                    sql = sb.toString();
                    try
                    {
                        OrderedMap[] map = dbConnection.select(sql);
                        if( map.length > 0 )
                        {
                            Logger.MANAGER.warning("Sensor ["
                                    + sensor.getIPAddress()
                                    + "] already exist in db.");
                            csvData.setError(2);
                            throw new DBAccessException(csvData,
                                    "Sensor ["
                                    + sensor.getIPAddress()
                                    + "] already exist in db.");
                        }
                    }
                    catch( SQLException e )
                    {
                        Logger.MANAGER.warning("Failed to select Sensor. ERROR="
                                + e.getMessage()
                                + " SQL="
                                + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    sb = new StringBuffer();
                    sb.append("DELETE FROM ");
                    sb.append("Server");
                    sb.append(" WHERE ");
                    sb.append("IPAddress");
                    sb.append("='");
                    sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
                    sb.append("'");
                    sql = sb.toString();
                    try
                    {
                        result = dbConnection.execute(sql);
                    }
                    catch( SQLException e )
                    {
                        // a failed cleanup of a deleted server row is ignored
                    }
                    sql = getRegisterSensorSql(sensor, true);
                    try
                    {
                        result = dbConnection.execute(sql);
                    }
                    catch( SQLException e )
                    {
                        Logger.MANAGER.warning("Failed to insert Sensor. ERROR="
                                + e.getMessage()
                                + " SQL="
                                + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if( result < 1 )
                    {
                        Logger.MANAGER.warning("Failed to insert Sensor. RETURN="
                                + result
                                + " SQL="
                                + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData,
                                "Failed to insert Sensor. RETURN="
                                + result);
                    }
                    break;
                case 'D':
                    sb = new StringBuffer();
                    sb.append("SELECT * FROM ");
                    sb.append("Server");
                    sb.append(" WHERE ");
                    if( "ServerName".equalsIgnoreCase(tag) )
                    {
                        sb.append("Name");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(sensor.getHostName()));
                        sb.append("'");
                    }
                    else if( "ServerAddress".equalsIgnoreCase(tag) )
                    {
                        sb.append("IPAddress");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
                        sb.append("'");
                    }
                    else
                    {
                        sb.append("ID");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(String.valueOf(sensor.getOwnerID())));
                        sb.append("'");
                    }
                    sql = sb.toString();
                    try
                    {
                        OrderedMap[] map = dbConnection.select(sql);
                        if( map.length < 1 )
                        {
                            Logger.MANAGER.warning("Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result
                                    + " SQL="
                                    + sql);
                            csvData.setError(1);
                            throw new DBAccessException(csvData,
                                    "Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result);
                        }

                        if( map.length > 1 )
                        {
                            Logger.MANAGER.warning("Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result
                                    + " SQL="
                                    + sql);
                            csvData.setError(2);
                            throw new DBAccessException(csvData,
                                    "Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result);
                        }

                        Long targetID = Long.parseLong(map[0].get("ID"));
                        sb = new StringBuffer();
                        sb.append("SELECT * FROM ");
                        sb.append("Service");
                        sb.append(" WHERE ");
                        sb.append("Server_ID");
                        sb.append(" = '");
                        sb.append(targetID);
                        sb.append("' AND ");
                        sb.append("ServiceType");
                        sb.append(" != '");
                        sb.append("Packet Monitor");
                        sb.append("'");
                        sql = sb.toString();
                        map = dbConnection.select(sql);
                        if( map.length < 1 )
                        {
                            sb = new StringBuffer();
                            sb.append("DELETE FROM ");
                            sb.append("Service");
                            sb.append(" WHERE ");
                            sb.append("Server_ID");
                            sb.append(" = '");
                            sb.append(targetID);
                            sb.append("' AND ");
                            sb.append("ServiceType");
                            sb.append(" = '");
                            sb.append("Packet Monitor");
                            sb.append("'");
                            sql = sb.toString();
                            dbConnection.execute(sql);
                            sb = new StringBuffer();
                            sb.append("UPDATE ");
                            sb.append("Server");
                            sb.append(" SET ");
                            sb.append("DeleteDate");
                            sb.append("='");
                            sb.append(DateUtils.getSystemDate());
                            sb.append("'");
                            sb.append(" WHERE ");
                            if( tag.equalsIgnoreCase("ServerName") )
                            {
                                sb.append("Name");
                                sb.append(" = '");
                                sb.append(DataManager.escapeSpecials(sensor.getHostName()));
                                sb.append("'");
                            }
                            else if( tag.equalsIgnoreCase("ServerAddress") )
                            {
                                sb.append("IPAddress");
                                sb.append(" = '");
                                sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
                                sb.append("'");
                            }
                            else
                            {
                                sb.append("ID");
                                sb.append(" = '");
                                sb.append(DataManager.escapeSpecials(String.valueOf(sensor.getOwnerID())));
                                sb.append("'");
                            }
                            sql = sb.toString();
                            result = dbConnection.execute(sql);
                            if( result < 1 )
                            {
                                Logger.MANAGER.warning("Failed to delete "
                                        + sensor.getServiceType()
                                        + "Server. RETURN="
                                        + result
                                        + " SQL="
                                        + sql);
                                csvData.setError(1);
                                throw new DBAccessException(csvData,
                                        "Failed to detele "
                                        + sensor.getServiceType()
                                        + "Server. RETURN="
                                        + result);
                            }
                        }
                        else
                        {
                            sb = new StringBuffer();
                            sb.append("DELETE FROM ");
                            sb.append("Service");
                            sb.append(" WHERE ");
                            sb.append("Server_ID");
                            sb.append(" = '");
                            sb.append(targetID);
                            sb.append("' AND ");
                            sb.append("ServiceType");
                            sb.append(" = '");
                            sb.append("Packet Monitor");
                            sb.append("'");
                            sql = sb.toString();
                            dbConnection.execute(sql);
                        }
                    }
                    catch( SQLException e )
                    {
                        Logger.MANAGER.warning("Failed to delete "
                                + sensor.getServiceType()
                                + "Server. ERROR="
                                + e.getMessage()
                                + " SQL="
                                + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    break;
                case 'M':
                    sb = new StringBuffer();
                    sb.append("SELECT * FROM ");
                    sb.append("Server");
                    sb.append(" WHERE ");
                    if( "ServerName".equalsIgnoreCase(tag) )
                    {
                        sb.append("Name");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(sensor.getHostName()));
                        sb.append("'");
                    }
                    else if( "ServerAddress".equalsIgnoreCase(tag) )
                    {
                        sb.append("IPAddress");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
                        sb.append("'");
                    }
                    else
                    {
                        sb.append("ID");
                        sb.append(" = '");
                        sb.append(DataManager.escapeSpecials(String.valueOf(sensor.getOwnerID())));
                        sb.append("'");
                    }

                    sql = sb.toString();
                    try
                    {
                        OrderedMap[] map = dbConnection.select(sql);
                        if( map.length < 1 )
                        {
                            Logger.MANAGER.warning("Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result
                                    + " SQL="
                                    + sql);
                            csvData.setError(1);
                            throw new DBAccessException(csvData,
                                    "Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result);
                        }

                        if( map.length > 1 )
                        {
                            Logger.MANAGER.warning("Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result
                                    + " SQL="
                                    + sql);
                            csvData.setError(2);
                            throw new DBAccessException(csvData,
                                    "Failed to update "
                                    + sensor.getServiceType()
                                    + "Server. RETURN="
                                    + result);
                        }

                        String ip = map[0].get("IPAddress");// String
                        map[0].get("ID");// String

                        if( !sensor.getIPAddress().equalsIgnoreCase(ip) )
                        {
                            // the new address may only be taken over from a deleted server
                            sb = new StringBuffer();
                            sb.append("SELECT * FROM ");
                            sb.append("Server");
                            sb.append(" WHERE ");
                            sb.append("IPAddress");
                            sb.append(" = '");
                            sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
                            sb.append("'");

                            sql = sb.toString();

                            map = dbConnection.select(sql);
                            if( map.length > 0 )
                            {
                                if( map.length != 1 )
                                {
                                    Logger.MANAGER.warning("Failed to update "
                                            + sensor.getServiceType()
                                            + "Server. RETURN="
                                            + result
                                            + " SQL="
                                            + sql);
                                    csvData.setError(2);
                                    throw new DBAccessException(csvData,
                                            "Failed to update "
                                            + sensor.getServiceType()
                                            + "Server. RETURN="
                                            + result);
                                }
                                String delDate = map[0].get("DeleteDate");
                                if( delDate == null || delDate.trim().length() < 1 )
                                {
                                    Logger.MANAGER.warning("Failed to update "
                                            + sensor.getServiceType()
                                            + "Server. RETURN="
                                            + result
                                            + " SQL="
                                            + sql);
                                    csvData.setError(2);
                                    throw new DBAccessException(csvData,
                                            "Failed to update "
                                            + sensor.getServiceType()
                                            + "Server. RETURN="
                                            + result);
                                }
                                sb = new StringBuffer();
                                sb.append("DELETE FROM ");
                                sb.append("Server");
                                sb.append(" WHERE ");
                                sb.append("IPAddress");
                                sb.append(" = '");
                                sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
                                sb.append("'");
                                sql = sb.toString();
                                int delResult = dbConnection.execute(sql);
                                if( delResult < 1 )
                                {
                                    Logger.MANAGER.warning("Failed to update "
                                            + sensor.getServiceType()
                                            + "Server. RETURN="
                                            + result
                                            + " SQL="
                                            + sql);
                                    csvData.setError(1);
                                    throw new DBAccessException(csvData,
                                            "Failed to update "
                                            + sensor.getServiceType()
                                            + "Server. RETURN="
                                            + result);
                                }
                            }
                        }
                        sql = getSensorModifySql(sensor, sensorList.getTag(), false);
                        result = dbConnection.execute(sql);
                    }
                    catch( SQLException e )
                    {
                        Logger.MANAGER.warning("Failed to update Sensor. ERROR="
                                + e.getMessage()
                                + " SQL="
                                + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if( result < 1 )
                    {
                        Logger.MANAGER.warning("Failed to update Sensor. RETURN="
                                + result
                                + " SQL="
                                + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData,
                                "Failed to update Sensor. RETURN="
                                + result);
                    }
                    break;
            }
        }
    }
}
