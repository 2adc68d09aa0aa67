/*
 * Stores, searches, deletes and summarizes rows of the Alarm table through pooled connections,
 * turning each row into a WarningNotice and each notice back into an Insert statement. Both
 * getAlarm variants page through results by calling the subclass's getSearchQuery with a start ID
 * and a page size, and build notices with createAlarm. insertAlarm packs the extra notice
 * properties into one comma-separated key=value column via getPropStr, and createAlarm splits that
 * column apart again. Each public method takes its own connection from the pool and closes it in a
 * finally block, and the delete, summary and insert statements are tied to KOBANManager.ID.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.notification.WarningNotice;
import com.selvinia.genericmsg.serverui.GenericSearchCondition;
import com.selvinia.mobius.alarm.AlarmConstants;
import com.selvinia.mobius.alarm.AlarmSearchValue;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * Alarm Database Manager.<br>
 * アラーム用データベースマネージャーの抽象クラス。
 */
public abstract class AlarmDBManager implements AlarmConstants
{
    /**
     * Table and column names, used both as literal SQL text and as keys into the row maps that
     * select returns.
     */
    public static final String ALARMDB = "Alarm";
    public static final String ALARM_ID = "Alarm_ID";
    public static final String ALARM_TYPE = "Alarm_Type";
    public static final String TIMESTAMP = "Timestamp";
    public static final String MACADDRESS = "MACAddress";
    public static final String IPADDRESS = "IPAddress";
    public static final String SOURCE_ID = "Source_ID";
    public static final String MANAGER_ID = "Manager_ID";
    public static final String NLOCATION_ID = "NLocation_ID";
    public static final String GLOCATION_ID = "GLocation_ID";
    public static final String PROPERTIES = "Properties";

    /**
     * Column aliases for the summary query; getSummaryData reads the row back with these same
     * keys, so the aliases and the lookups must stay identical.
     */
    private final String MAX_TAG = "max";
    private final String MIN_TAG = "min";
    private final String COUNT_TAG = "count";
    
    /**
     * Set to true by the GenericSearchCondition getAlarm when the limitation cut results short,
     * and reset to false at the start of each such call.
     */
    public boolean searchOvered = false;

    /**
     * AlarmSearchValueに合致するアラームを取得する。
     */
    public WarningNotice[] getAlarm(AlarmSearchValue condition)
            throws DBConnectionNotPooledException,
            DBConnectionFailedException
    {
        // The connection is taken outside the try, so a pool failure propagates to the caller
        // before the finally block exists.
        DBConnection dbConnection = DBConnectionPoolManager.getInstance()
                .getConnection();
        try
        {
            // Paging loop: each round asks for up to getLimit rows from start, and the last
            // collected alarm's ALARM_ID becomes the next start. With limit 100, a full page whose
            // last ID is 257 leads to a query built with start 257, and a page of 40 rows ends the
            // loop.
            int start = 0;
            ArrayList alarmList = new ArrayList();
            boolean remains = true;
            while (remains)
            {
                OrderedMap[] maps = null;
                String sql = getSearchQuery(condition, start, condition
                        .getLimit());
                maps = dbConnection.select(sql);
                // A null page ends the whole search with null, discarding rows already gathered.
                if (maps == null)
                {
                    return null;
                }
                // An empty page ends the loop; this happens when the previous page held exactly
                // getLimit rows.
                if (maps.length == 0)
                {
                    break;
                }
                for (int i = 0; i < maps.length; i++)
                {
                    // insert to alarm list
                    alarmList.add(createAlarm(maps[i]));
                }
                // 次のアラームは今（IDがstartまで）のアラームの次のアラームから。
                String strID = ((WarningNotice) alarmList
                        .get(alarmList.size() - 1))
                        .getProperty("ALARM_ID");
                // A null or non-numeric ALARM_ID throws NumberFormatException, which the
                // SQLException handler below does not catch.
                start = Integer.parseInt(strID);
                if (maps.length < condition.getLimit())
                {
                    remains = false;
                }
            }
            if (alarmList.size() == 0)
            {
                Logger.ALARM.info("Matched alarm doesn't exist in DB.");
                return new WarningNotice[0];
            }
            Logger.ALARM.info(alarmList.size()
                    + " alarms are found from DB.");
            return (WarningNotice[]) alarmList
                    .toArray(new WarningNotice[alarmList.size()]);
        }
        catch (SQLException e1)
        {
            // SQL failures are logged and reported as null, while a search with no matches returns
            // an empty array.
            Logger.ALARM.warning("Failed to select. ERROR="
                    + e1.getLocalizedMessage());
            Logger.EXCEPTION.log(Level.WARNING, "While alarm is selecting", e1);
            return null;
        }
        finally
        {
            if (dbConnection != null)
                dbConnection.close();
        }
    }

    /**
     * Pages 1000 rows at a time and caps the total at condition.getLimitation(); failures are
     * wrapped in DBAccessException instead of returning null.
     */
    public WarningNotice[] getAlarm(GenericSearchCondition condition)
            throws DBAccessException
    {
        DBConnection dbConnection = null;
        try
        {
            dbConnection = DBConnectionPoolManager.getInstance()
                    .getConnection();
        }
        catch (DBConnectionFailedException e2)
        {
            throw new DBAccessException(e2);
        }
        catch (DBConnectionNotPooledException e2)
        {
            throw new DBAccessException(e2);
        }
        try
        {
            int start = 0;
            ArrayList<WarningNotice> alarmList = new ArrayList<WarningNotice>();
            boolean remains = true;
            searchOvered = false;
            int searchlimit = condition.getLimitation();
            
            while (remains)
            {
                OrderedMap[] maps = null;
                String sql = getSearchQuery(condition, start, 1000);
                maps = dbConnection.select(sql);
                if (maps == null)
                {
                    return null;
                }
                // If this page would push the total past the limitation, rows are taken only until
                // the list reaches it. With limitation 2500 and 2000 rows collected, a third page
                // of 1000 adds 500 and sets searchOvered. Exactly reaching the limitation does not
                // set it.
                if(alarmList.size() + maps.length > searchlimit)
                {
                    remains = false;
                    searchOvered = true;
                    for (int i = 0; alarmList.size() < searchlimit && i < maps.length; i++)
                    {
                        // insert to alarm list
                        alarmList.add(createAlarm(maps[i]));
                    }
                    // remains is now false, so continue ends the loop without moving start.
                    continue;
                }
               
                // A short page is the last one, but its rows are still added below.
                if (maps.length < 1000)
                {
                    remains = false;
                }
                // id keeps the last ALARM_ID in the page that parsed as an integer; rows whose ID
                // does not parse are still added but leave id unchanged.
                int id = 0;
                for (int i = 0; i < maps.length; i++)
                {
                    // insert to alarm list
                    alarmList.add(createAlarm(maps[i]));
                    try{
                        id = Integer.parseInt(maps[i].get(ALARM_ID));
                    } catch (NumberFormatException e){
                        // non-numeric IDs are skipped
                    }
                }
                // 次のアラームは今（IDがstartまで）のアラームの次のアラームから。
                start = id;
            }
            if (alarmList.size() == 0)
            {
                Logger.ALARM.info("Matched alarm doesn't exist in DB.");
                return new WarningNotice[0];
            }
            Logger.ALARM.info(alarmList.size()
                    + " alarms are found from DB.");
            return alarmList
                    .toArray(new WarningNotice[alarmList.size()]);
        }
        catch (SQLException e1)
        {
            // Unlike the AlarmSearchValue variant, the SQL failure is wrapped and rethrown, and it
            // is not written to the EXCEPTION log.
            Logger.ALARM.warning("Failed to select. ERROR="
                    + e1.getLocalizedMessage());
            throw new DBAccessException(e1);
        }
        finally
        {
            if (dbConnection != null)
                dbConnection.close();
        }
    }

    /**
     * Deletes this manager's alarms with the given IDs and returns the driver's affected-row
     * count. A count of 0 is only logged as a warning, while SQL errors are logged and rethrown.
     */
    public int deleteAlarms(int[] ids) throws DBConnectionNotPooledException,
            DBConnectionFailedException, SQLException
    {
        DBConnection dbConnection = DBConnectionPoolManager.getInstance()
                .getConnection();
        try
        {
            int result = dbConnection.execute(getDeleteQuery(ids));
            if (result > 0)
            {
                // The log compares the rows actually removed with the number of IDs requested.
                Logger.ALARM.info(result + " alarms are deleted in "
                        + ids.length);
                return result;
            }
            else
            {
                Logger.ALARM
                        .warning("The specified alarms doesn't exist.");
                return result;
            }
        }
        catch (SQLException e)
        {
            Logger.ALARM.warning("Failed to delete. ERROR="
                    + e.getLocalizedMessage());
            Logger.EXCEPTION.log(Level.WARNING, "While alarm is deleting", e);
            throw e;
        }
        finally
        {
            if (dbConnection != null)
                dbConnection.close();
        }
    }
    
    /**
     * Deletes every alarm of this manager whose Timestamp is at or before time, with the same
     * result and error handling as the ID-based delete.
     */
    public int deleteAlarms(String time) throws SQLException, DBConnectionNotPooledException, DBConnectionFailedException
    {
        DBConnection dbConnection = DBConnectionPoolManager.getInstance()
                .getConnection();
        try
        {
            int result = dbConnection.execute(getDeleteQuery(time));
            if (result > 0)
            {
                Logger.ALARM.info(result + " alarms are deleted by "
                        + time);
                return result;
            }
            else
            {
                Logger.ALARM
                        .warning("Alarms of the specified period doesn't exist.");
                return result;
            }
        }
        catch (SQLException e)
        {
            Logger.ALARM.warning("Failed to delete. ERROR="
                    + e.getLocalizedMessage());
            Logger.EXCEPTION.log(Level.WARNING, "While alarm is deleting", e);
            throw e;
        }
        finally
        {
            if (dbConnection != null)
                dbConnection.close();
        }
    }

    private String getDeleteQuery(String time)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Delete From ");
        sb.append(ALARMDB);
        sb.append(" Where ");
        // Limits the delete to rows this manager wrote, which insertAlarm stamps with
        // KOBANManager.ID.
        sb.append(MANAGER_ID + " = " + KOBANManager.ID);
        sb.append(" AND ");
        sb.append(TIMESTAMP + " <= ");
        // time is escaped before quoting; a null time is concatenated as the text null, giving
        // 'null'.
        sb.append("'" + (time == null ? null : DataManager.escapeSpecials(time)) + "'");
        return sb.toString();
    }

    /**
     * Produces, for ids {3,7,9}, a statement ending in Alarm_ID In (3,7,9); the ints are appended
     * without quoting or escaping.
     */
    private String getDeleteQuery(int[] ids)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Delete From ");
        sb.append(ALARMDB);
        sb.append(" Where ");
        sb.append(MANAGER_ID + " = " + KOBANManager.ID);
        sb.append(" AND ");
        sb.append(ALARM_ID + " In (");
        for (int i = 0; i < ids.length; i++)
        {
            sb.append(ids[i]);
            if (i + 1 < ids.length)
            {
                sb.append(",");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * 検索結果の1行から1件アラームを作って戻す。
     */
    private WarningNotice createAlarm(OrderedMap map)
    {
        // Copies one row into a notice; the ID, MAC address and source go under uppercase property
        // keys. An Alarm_Type that does not parse is logged, and the data type is left unset.
        WarningNotice alarm = new WarningNotice();
        alarm.setProperty("ALARM_ID", map.get(ALARM_ID));
        alarm.setTimeStamp(map.get(TIMESTAMP));
        alarm.setSourceIPAddress(map.get(IPADDRESS));
        try
        {
            alarm.setDataType(Integer.parseInt(map.get(ALARM_TYPE)));
        }
        catch (NumberFormatException e)
        {
            Logger.ALARM.warning("Unable to parse the alarm type as "
                    + map.get(ALARM_TYPE));
        }

        String tmp = map.get(SOURCE_ID);
        if (tmp != null)
        {
            alarm.setProperty("SOURCE_ID", tmp);
        }
        tmp = map.get(MACADDRESS);
        if (tmp != null)
        {
            alarm.setProperty("MACADDRESS", tmp);
        }
        tmp = map.get(PROPERTIES);
        if (tmp != null)
        {
            // Reverses getPropStr: "level=3,zone=A" becomes properties level=3 and zone=A. A piece
            // without exactly one '=', such as a value that itself contains '=', is dropped, and a
            // value containing ',' is split into separate pieces.
            String[] propStrs = tmp.split(",");
            for (int i = 0; i < propStrs.length; i++)
            {
                String[] fields = propStrs[i].split("=");
                if (fields.length == 2)
                {
                    alarm.setProperty(fields[0], fields[1]);
                }
            }
        }
        // MANAGER comes from this process's KOBANManager.address, not from the row.
        tmp = KOBANManager.address;
        alarm.setProperty("MANAGER", tmp);
        // These two are read with the literal keys GLOCATION_ID and NLOCATION_ID and are set even
        // when the lookup gives null.
        tmp = map.get("GLOCATION_ID");
        alarm.setProperty("GLOCATION_ID", tmp);
        tmp = map.get("NLOCATION_ID");
        alarm.setProperty("NLOCATION_ID", tmp);

        return alarm;
    }

    /**
     * 現在存在するアラーム情報のサマリーをゲットする。
     */
    public String[] getSummaryData() throws DBConnectionNotPooledException,
            DBConnectionFailedException
    {
        // 取ってくる
        DBConnection dbConnection = DBConnectionPoolManager.getInstance()
                .getConnection();
        // Returns {min timestamp, max timestamp, count} for this manager's alarms, in the order
        // the array positions below fix.
        String sql = getSearchSummaryQuery();
        OrderedMap[] maps = null;
        try
        {
            maps = dbConnection.select(sql);
            // No row at all is reported as null with a warning.
            if (maps.length == 0)
            {
                Logger.ALARM.warning("Failed to get summary data from "
                        + ALARMDB + " table.");
                return null;
            }
            String[] summary = new String[3]; // min, max, count
            summary[0] = maps[0].get(MIN_TAG);
            summary[1] = maps[0].get(MAX_TAG);
            summary[2] = maps[0].get(COUNT_TAG);

            Logger.ALARM.info("Summary data was gotten. MIN="
                    + summary[0] + " MAX=" + summary[1] + " COUNT="
                    + summary[2]);
            return summary;
        }
        catch (SQLException e1)
        {
            // An SQL failure is logged with the statement text, and null is returned, as for an
            // empty result.
            Logger.ALARM.info("SqlException is thrown. sql is " + sql);
            Logger.EXCEPTION.log(Level.WARNING, "While alarm is selecting"
                    + e1);
            return null;
        }
        finally
        {
            if (dbConnection != null)
                dbConnection.close();
        }
    }

    /**
     * 特定のアラームを挿入する。
     */
    public void insertAlarm(WarningNotice alarm, Sensor sensor)
            throws DBAccessException
    {
        // Pool failures are wrapped in DBAccessException, as are all the other failures of this
        // method.
        DBConnection dbcon;
        try
        {
            dbcon = DBConnectionPoolManager.getInstance()
                    .getConnection();
        }
        catch (DBConnectionNotPooledException e)
        {
            throw new DBAccessException(e);
        }
        catch (DBConnectionFailedException e)
        {
            throw new DBAccessException(e);
        }

        String macAddress = alarm.getProperty("MACADDRESS");
        // A notice whose MACADDRESS property is the literal text MACADDRESS is rejected; a null or
        // any other value passes. The connection is closed here because the finally below is not
        // yet in effect.
        if ("MACADDRESS".equals(macAddress))
        {
            Logger.ALARM.warning("Invalid alarm. MacAddress doesn't exist.");
            if (dbcon != null)
                dbcon.close();
            throw new DBAccessException(
                    "Invalid alarm. MacAddress doesn't exist.");
        }
        String sql = getInsertQuery(alarm, sensor);
        try
        {
            int result = dbcon.execute(sql);
            // Zero affected rows count as failure; this DBAccessException is not caught by the
            // SQLException handler, so it reaches the caller directly, and the finally block still
            // closes the connection.
            if (result == 0)
            {
                Logger.ALARM
                        .warning("Failed to insert the alarm to "
                                + ALARMDB + " table.");
                throw new DBAccessException(
                        "Unable to insert into alarm db. RESULT=" + result);
            }
            Logger.ALARM.info("Success to insert the alarm to "
                    + ALARMDB + " table. " + alarm);
            Logger.EVENT.info("Success to insert the alarm to "
                    + ALARMDB + " table. " + alarm);
            return;
        }
        catch (SQLException e1)
        {
            Logger.ALARM.info("Unable to insert into alarm db. ERROR="
                    + e1.getMessage() + sql);
            Logger.EXCEPTION.log(Level.WARNING, "While alarm is selecting"
                    + e1);
            // The failing SQL text is passed along in the exception.
            throw new DBAccessException(
                    "Unable to insert into alarm db. ERROR="
                            + e1.getMessage(), e1, sql);
        }
        finally
        {
            if (dbcon != null)
                dbcon.close();
        }
    }

    /**
     * Column and value lists are built in parallel: each optional column is added to both under
     * the same condition and in the same order, so positions line up. With only a MAC address and
     * a sensor the result is
     * (Alarm_Type,Timestamp,MACAddress,Source_ID,GLocation_ID,NLocation_ID,Manager_ID) Values
     * (type,'ts','mac',service,g,n,ID).
     */
    private String getInsertQuery(WarningNotice alarm, Sensor sensor)
    {
        int alarm_type = alarm.getDataType();
        String timestamp = alarm.getTimeStamp();
        String macAddress = alarm.getProperty("MACADDRESS");
        // The same placeholder MAC text that insertAlarm rejects is treated as absent here, so the
        // column is left out.
        if ("MACADDRESS".equals(macAddress))
        {
            macAddress = null;
        }
        String ipAddress = alarm.getSourceIPAddress();
        String propStr = getPropStr(alarm);
        StringBuffer sb = new StringBuffer();
        sb.append("Insert Into ");
        sb.append(ALARMDB);
        sb.append(" (");
        sb.append(ALARM_TYPE);
        sb.append(",");
        sb.append(TIMESTAMP);
        if (macAddress != null)
        {
            sb.append(",");
            sb.append(MACADDRESS);
        }
        if (ipAddress != null)
        {
            sb.append(",");
            sb.append(IPADDRESS);
        }
        if (sensor != null)
        {
            sb.append(",");
            sb.append(SOURCE_ID);
            sb.append(",");
            sb.append(GLOCATION_ID);
            sb.append(",");
            sb.append(NLOCATION_ID);
        }
        if (propStr != null)
        {
            sb.append(",");
            sb.append(PROPERTIES);
        }
        sb.append(",");
        sb.append(MANAGER_ID);
        sb.append(")");
        sb.append(" Values (");
        sb.append(alarm_type);
        sb.append(",");
        // A null timestamp is written as the quoted text 'null'.
        sb.append("'" + (timestamp == null ? null : DataManager.escapeSpecials(timestamp)) + "'");
        if (macAddress != null)
        {
            sb.append(",");
            sb.append("'" + DataManager.escapeSpecials(macAddress) + "'");
        }
        if (ipAddress != null)
        {
            sb.append(",");
            sb.append("'" + DataManager.escapeSpecials(ipAddress) + "'");
        }
        if (sensor != null)
        {
            sb.append(",");
            // Sensor values are appended unquoted and unescaped, as numbers or whatever their
            // string form is.
            sb.append(sensor.getServiceID());
            sb.append(",");
            sb.append(sensor.getGLocationID());
            sb.append(",");
            sb.append(sensor.getNLocationID());
        }
        if (propStr != null)
        {
            sb.append(",");
            sb.append("'" + DataManager.escapeSpecials(propStr) + "'");
        }
        sb.append(",");
        sb.append(KOBANManager.ID);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Joins every property except MACADDRESS and Source_ID into "k1=v1,k2=v2" for the Properties
     * column, or returns null when there are no keys left. The check uses the Source_ID
     * column-name spelling, so a key spelled SOURCE_ID is kept, and keys or values containing ','
     * or '=' will not split back cleanly in createAlarm.
     */
    private String getPropStr(WarningNotice notice)
    {
        String[] keys = notice.getPropKeyList();
        if (keys.length < 1)
            return null;

        ArrayList<String> list = new ArrayList<String>();

        for (int i = 0; i < keys.length; i++)
        {
            if ("MACADDRESS".equals(keys[i]))
            {
                continue;
            }
            if (SOURCE_ID.equals(keys[i]))
            {
                continue;
            }
            list.add(keys[i] + "=" + notice.getProperty(keys[i]));
        }
        if (list.size() < 1)
            return null;

        StringBuffer sb = new StringBuffer();
        Iterator ite = list.iterator();
        while (ite.hasNext())
        {
            sb.append(ite.next());
            if (ite.hasNext())
            {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * アラームの検索用のSQLを生成して返す。
     */
    protected abstract String getSearchQuery(AlarmSearchValue condition,
            int start, int arraySize);
    
    /**
     * Called by the GenericSearchCondition getAlarm with start 0 on the first page, and afterwards
     * with the last parsed ALARM_ID of the previous page and an arraySize of 1000.
     */
    protected abstract String getSearchQuery(GenericSearchCondition condition,
            int start, int arraySize);

    /**
     * Builds Select min(Timestamp) As min, max(Timestamp) As max, count(Timestamp) As count From
     * Alarm Where Manager_ID = ID, yielding one row.
     */
    private String getSearchSummaryQuery()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Select " + "min(" + TIMESTAMP + ") As " + MIN_TAG + ","
                + " max(" + TIMESTAMP + ") As " + MAX_TAG + ","
                + " count(" + TIMESTAMP + ") As " + COUNT_TAG);
        sb.append(" From " + ALARMDB);
        sb.append(" Where " + MANAGER_ID + " = " + KOBANManager.ID);
        return sb.toString();
    }
}
