/*
 * Stores notices in the notice table and reads, summarizes and deletes them for the running
 * manager. Inserts write KOBANManager.ID into manager_id, and the summary and delete queries
 * filter on it. Subclasses supply the search SQL through the abstract getSearchQuery overloads,
 * and both getAlarm methods page by passing in the last NOTICE_ID fetched as the next start.
 * createAlarm turns rows into WarningNotice objects. The public searchOvered flag tells the caller
 * of the GenericSearchCondition search whether its result was cut off.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.notification.WarningNotice;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.genericmsg.serverui.GenericSearchCondition;
import com.selvinia.genericmsg.shared.GenericMessage;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.notice.NoticeConstants;
import com.selvinia.mobius.notice.NoticeSearchValue;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;

public abstract class NoticeDBManager implements NoticeConstants { 

	/**
	 * Column aliases for the summary query: getSearchSummaryQuery writes them and getSummaryData
	 * reads the row by them, so the two must match.
	 */
	private final String MAX_TAG = "max";
	private final String MIN_TAG = "min";
	private final String COUNT_TAG = "count";
	
	/**
	 * Table and column names used both to build SQL and to read values out of result rows.
	 */
	public static final String NOTICEDB = "notice";
	public static final String NOTICE_ID = "notice_id";
	public static final String TIMESTAMP = "timestamp";
	public static final String NOTICE_TYPE = "notice_type";
	public static final String RESULT_TYPE = "result_type";
	public static final String ADDRESS_TYPE = "address_type";
	public static final String IPADDRESS = "ipaddress";
	public static final String MANAGER_ID = "manager_id";
	public static final String MESSAGE = "message";
	public static final String PROPERTIES = "properties";

	/**
	 * Reset to false at the start of each getAlarm(GenericSearchCondition) call and set to true
	 * when matches exceed the condition's limitation. It holds only the latest such search on this
	 * instance.
	 */
	public boolean searchOvered = false;
	
	protected abstract String getSearchQuery(NoticeSearchValue condition, int start, int limit);

	protected abstract String getSearchQuery(GenericSearchCondition condition, int start, int limit);
	
	public void insertNotice(GenericMessage gm) throws DBAccessException{
		
		DBConnection dbcon;
		try {
		dbcon = DBConnectionPoolManager.getInstance().getConnection();
		}catch(DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		}catch(DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}
		String sql = this.getInsertQuery(gm);
		
		try{
			int result = dbcon.execute(sql);
			// A zero count is treated as a failed insert. The DBAccessException thrown here is not
			// an SQLException, so it skips the catch below and leaves after the finally closes the
			// connection.
			if(result == 0){
				throw new DBAccessException("Unable to insert into notice db. RESULT=" + result);
			}

		}catch(SQLException e){
			throw new DBAccessException("Unable to insert into Notice db. ERROR=" + e.getMessage(),e,sql);
		}finally{
			if(dbcon != null){
				dbcon.close();
			}

		}
	}
	
	private String getInsertQuery(GenericMessage gm) {
		// Any '/' in the DB-formatted time becomes '-' before the value is quoted into the
		// statement.
		String timestamp = DateUtils.getTimeFromMillsForDB(gm.getTimestamp());
		timestamp = timestamp.replaceAll("/", "-");
		int resultType = this.checkResultType(gm);
		
		StringBuffer sb = new StringBuffer();
		sb.append("Insert Into ").append(NOTICEDB);
		// The column order must match the value order below: timestamp, notice type, result type,
		// source address, manager ID, message, then the body text as properties.
		sb.append("(").append(TIMESTAMP)
			.append(","+NOTICE_TYPE)
			.append(","+RESULT_TYPE)
			.append(","+IPADDRESS)
			.append(","+MANAGER_ID)
			.append(","+MESSAGE)
			.append(","+PROPERTIES)
			.append(")");
		
		sb.append(" values( ");
		sb.append("'"+timestamp+"'");
		sb.append(",");
		// String.valueOf turns a missing attribute into the text "null", which is stored as is.
		sb.append("'"+DataManager.escapeSpecials(String.valueOf(gm.getBodyAttribute("NOTICE_TYPE")))+"'");
		sb.append(",");
		sb.append("'"+resultType+"'");
		sb.append(",");
		sb.append("'"+DataManager.escapeSpecials(String.valueOf(gm.getSource()))+"'");
		sb.append(",");
		sb.append("'"+KOBANManager.ID+"'");
		
		sb.append(",");
		sb.append("'"+DataManager.escapeSpecials(String.valueOf(gm.getMessage()))+"'");
		sb.append(",");
		// Stored as the body's toString text. createAlarm expects this text in a {key=value,
		// key=value} shape.
		sb.append("'"+DataManager.escapeSpecials(gm.getMessageBody().toString())+"'");
		
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Maps the KOBAN_NOTIFY_RESULT attribute to a stored code. Sensor states map to Sensor status
	 * constants; policy success, port reachable and 802.1X success map to 1; policy failure and
	 * 802.1X failure map to -1; a missing or unlisted value maps to 0.
	 */
	private int checkResultType(GenericMessage gm) {
		String resultType = (String)gm.getBodyAttribute("KOBAN_NOTIFY_RESULT");
		int result = 0;
		if(resultType != null) {
			if(resultType.equals("SENSOR_CONNECT_ERROR")) {
				result = Sensor.STATUS_CONNECT_ERROR;
			}else if(resultType.equals("SENSOR_NETWORK_ERROR")){
				result = Sensor.STATUS_NW_ERROR;
			}else if(resultType.equals("SENSOR_PROCESS_STOPPED")){
				result = Sensor.STATUS_PROCESS_STOPPED;
			}else if(resultType.equals("SENSOR_PROGRAM_ERROR")){
				result = Sensor.STATUS_PROGRAM_ERROR;
			}else if(resultType.equals("SENSOR_UNSUPPORTED_SWITCH")){
				result = Sensor.STATUS_UNSUPPORTED_SWITCH;
			}else if(resultType.equals("POLICY_ACTION_RESULT_FAIL")){
				result = -1;
			}else if(resultType.equals("POLICY_ACTION_RESULT_SUCCESS")){
				result = 1;
			}else if(resultType.equals("SENSOR_PORT_UNREACHABLE")){
				result = Sensor.STATUS_UNREACHABLE;
			}else if(resultType.equals("SENSOR_PROCESS_STARTED")){
				result = Sensor.STATUS_STARTED;
			}else if(resultType.equals("SENSOR_PORT_REACHABLE")){
				result = 1;
			}else if(resultType.equals("KOBAN_AUTH8021X_SUCCESS")){
				result = 1;
			}else if(resultType.equals("KOBAN_AUTH8021X_FAILED")){
				result = -1;
			}
		}
		return result;
	}
	
	/**
	 * Returns the earliest timestamp, the latest timestamp and the row count of this manager's
	 * notices, as strings. It returns null when no row comes back or the select fails; pool
	 * exceptions are not caught.
	 */
	public String[] getSummaryData() throws DBConnectionNotPooledException, DBConnectionFailedException{
		DBConnection dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		String sql = this.getSearchSummaryQuery();

		OrderedMap[] maps = null;
		try{
			maps = dbConnection.select(sql);
			if(maps.length == 0){
				Logger.ALARM.warning("Failed to get summary data from Alarm table.");
				return null;
			}
			String[] summary = new String[3]; 
			
			summary[0] = maps[0].get(MIN_TAG);
			summary[1] = maps[0].get(MAX_TAG);
			summary[2] = maps[0].get(COUNT_TAG);
			Logger.ALARM.info("Summary data was gotten. MIN="+summary[0]+" MAX="+summary[1]+" COUNT="+summary[2]);
			return summary;
		}catch(SQLException e1){
			Logger.ALARM.info("SqlException is thrown. sql is " + sql);
			Logger.EXCEPTION.log(Level.WARNING, "While alarm is selecting" + e1);
			return null;
		}finally{
			if(dbConnection != null){
				dbConnection.close();
			}
		}	

	}
	
	private String getSearchSummaryQuery() {
		StringBuffer sb = new StringBuffer();
		sb.append("Select min("+ TIMESTAMP +") As "+ MIN_TAG);
			sb.append(", max("+ TIMESTAMP +") As "+ MAX_TAG);
			sb.append(", count("+ TIMESTAMP +") As "+COUNT_TAG);
		sb.append(" From "+NOTICEDB);
		sb.append(" Where "+ MANAGER_ID +" = "+ KOBANManager.ID);
		return sb.toString();
	}

    /**
     * Returns null if a select gives null or throws SQLException, and an empty array when nothing
     * matched.
     */
    public WarningNotice[] getAlarm(NoticeSearchValue condition) throws DBConnectionNotPooledException, DBConnectionFailedException{
		DBConnection dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		try{
			int start = 0;
			ArrayList alarmList = new ArrayList();
			boolean remains = true;
			// Pages forward using the NOTICE_ID of the last row fetched as the next start. The
			// loop ends when a page is empty or has fewer than getLimit() rows.
			while(remains){
				OrderedMap[] maps = null;
				String sql = this.getSearchQuery(condition,start,condition.getLimit());
				maps = dbConnection.select(sql);
				
				if(maps == null ){
					return null;
				}
				for(int i = 0;i < maps.length;i++){
					alarmList.add(createAlarm(maps[i]));
				}
				if(alarmList.size() > 0){
					// start is read from the accumulated list, so it keeps its previous value
					// after an empty page. A non-numeric NOTICE_ID throws NumberFormatException
					// out of the method.
					String strID = ((WarningNotice)alarmList.get(alarmList.size()-1)).getProperty("NOTICE_ID");
					start = Integer.parseInt(strID);
				}
				// With a limit of 100, a first page of 100 rows whose last NOTICE_ID is 250 sets
				// start to 250. A second page of 40 rows then ends the loop with 140 notices.
				if(maps.length == 0 || maps.length < condition.getLimit()){
					remains = false;
				}
			}
			if(alarmList.size() == 0){
				Logger.ALARM.info("Matched alarm doesn't exist in DB.");
				return new WarningNotice[0];
			}else{
				Logger.ALARM.info(alarmList.size()+" alarms are found from DB.");
				return (WarningNotice[])alarmList.toArray(new WarningNotice[alarmList.size()]);
			}
		}catch(SQLException e1){
			Logger.ALARM.warning("Failed to select. ERROR="+e1.getLocalizedMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While alarm is selecting",e1);
			return null;
		}finally{
			if(dbConnection != null){
				dbConnection.close();
			}
		}
	}
  
	private WarningNotice createAlarm(OrderedMap map){
		WarningNotice alarm = new WarningNotice();
		alarm.setProperty("NOTICE_ID",map.get(NOTICE_ID));
		alarm.setTimeStamp(map.get(TIMESTAMP));
		alarm.setSourceIPAddress(map.get(IPADDRESS));
		alarm.setMessage(map.get(MESSAGE));
		try{
			// If notice_type does not parse, the error is logged and the data type is left unset.
			alarm.setDataType(Integer.parseInt(map.get(NOTICE_TYPE)));
		}catch(NumberFormatException e){
			Logger.ALARM.warning("Unable to parse the alarm type as "+map.get(NOTICE_TYPE));
		}
		
		String tmp = map.get(PROPERTIES);
		 if(tmp != null){
			 // {realhost=null, destip=null, sourceip=null, msg=hoge, eventtime=null}
			 if(tmp.startsWith("{")){
				 tmp = tmp.substring(1,tmp.length());
			 }
			 if(tmp.endsWith("}")){
				 tmp = tmp.substring(0,tmp.length()-1);
			 }
			 // For example, "{msg=hoge, a=b=c, x=}" loses its braces and splits into three
			 // entries, and only msg=hoge is kept. "a=b=c" splits into three parts, and "x="
			 // splits into one because split drops the trailing empty string.
			 String[] propStrs = tmp.split(", ");
			 for(int i=0;i < propStrs.length;i++){
				String[] fields = propStrs[i].trim().split("=");
				if(fields.length == 2){
					alarm.setProperty(fields[0],fields[1]);
				}
			 }
		 }
		 // Set after the stored properties, so a stored MANAGER key is replaced by this manager's
		 // address.
		 tmp = KOBANManager.address;
		 alarm.setProperty("MANAGER",tmp);
		return alarm;
	}

    /**
     * Pages in fixed blocks of 1000 rows, capped by getLimitation(). With a cap of 2500, two full
     * pages bring in 2000 notices; a third full page would make 3000, so only 500 of its rows are
     * added, searchOvered becomes true and the loop stops.
     */
    public WarningNotice[] getAlarm(GenericSearchCondition condition) throws DBConnectionNotPooledException, DBConnectionFailedException{
		DBConnection dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		try{
			int start = 0;
			ArrayList alarmList = new ArrayList();
			boolean remains = true;
			searchOvered = false;
			int searchlimit = condition.getLimitation();
			while(remains){
				OrderedMap[] maps = null;
				//１０００件まで取得
				String sql = this.getSearchQuery(condition,start,1000);
				maps = dbConnection.select(sql);

				if(maps == null ){
					return null;
				}

				if((alarmList.size() + maps.length) > searchlimit){
					remains = false;
					searchOvered = true;
					for(int i = 0; alarmList.size() < searchlimit && i < maps.length; i++){
						alarmList.add(createAlarm(maps[i]));
					}
				}else{
					if(maps.length < 1000){
						remains = false;
					}
					// id keeps the last NOTICE_ID in this page that parses as an int. A row that
					// fails to parse is still added but leaves id unchanged.
					int id = 0;
					for(int i = 0; i<maps.length; i++){
						alarmList.add(createAlarm(maps[i]));
						try{
							id = Integer.parseInt(maps[i].get(NOTICE_ID));
						}catch(NumberFormatException e){
						}
					}
					start = id;
				}
			}
			if(alarmList.size() == 0){
				Logger.ALARM.info("Matched alarm doesn't exist in DB.");
				return new WarningNotice[0];
			}else{
				Logger.ALARM.info(alarmList.size()+" alarms are found from DB.");
				return (WarningNotice[])alarmList.toArray(new WarningNotice[alarmList.size()]);
			}
		}catch(SQLException e1){
			Logger.ALARM.warning("Failed to select. ERROR="+e1.getLocalizedMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While alarm is selecting",e1);
			return null;
		}finally{
			if(dbConnection != null){
				dbConnection.close();
			}
		}
	}

	/**
	 * Deletes this manager's notices with a timestamp at or before time and returns the count from
	 * execute. Any SQLException is logged and rethrown.
	 */
	public int deleteAlarms(String time) throws SQLException, DBConnectionNotPooledException, DBConnectionFailedException{
		DBConnection dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		try{
			int result = dbConnection.execute(this.getDeleteQuery(time));
			if(result > 0){
				Logger.ALARM.info(result + " alarms are deleted by "+time);
			}else{
				Logger.ALARM.warning("Alarms of the specified period doesn't exist.");
			}
			return result;
		}catch(SQLException e){
			Logger.ALARM.warning("Failed to delete. ERROR="+e.getLocalizedMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While alarm is deleting",e);
			throw e;
		}finally{
			if(dbConnection != null){
				dbConnection.close();
			}
		}

	}

	private String getDeleteQuery(String time) {
		StringBuffer sb = new StringBuffer();
		sb.append("Delete From ").append(NOTICEDB);
		sb.append(" Where ");
		sb.append(MANAGER_ID +" = "+ KOBANManager.ID);
		sb.append(" AND ");
		sb.append(TIMESTAMP + " <= ");
		sb.append("'"+DataManager.escapeSpecials(String.valueOf(time))+"'");
		return sb.toString();
	}

	/**
	 * Deletes this manager's notices by ID; the manager_id filter leaves other managers' rows
	 * alone. For example, ids {3, 7, 9} build "...In (3,7,9)".
	 */
	public int deleteAlarms(int[] ids) throws DBConnectionNotPooledException, DBConnectionFailedException, SQLException{
		DBConnection dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		try{
			int result = dbConnection.execute(this.getDeleteQuery(ids));
			if(result > 0){
				Logger.ALARM.info(result + " alarms are deleted in "+ids.length);
			}else{
				Logger.ALARM.warning("The specified alarms doesn't exist.");
			}
			return result;
		}catch(SQLException e){
			Logger.ALARM.warning("Failed to delete. ERROR="+e.getLocalizedMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While alarm is deleting",e);
			throw e;
		}finally{
			if(dbConnection != null){
				dbConnection.close();
			}
		}

	}  
	
	private String getDeleteQuery(int[] ids) {
		StringBuffer sb = new StringBuffer();
		sb.append("Delete From ").append(NOTICEDB);
		sb.append(" Where ");
		sb.append(MANAGER_ID +" = "+ KOBANManager.ID);
		sb.append(" AND ");
		sb.append(NOTICE_ID + " In (");
		for(int i=0; i<ids.length; i++){
			sb.append(ids[i]);
			if((i+1) < ids.length){
				sb.append(",");
			}
		}
		sb.append(")");
		return sb.toString();
	}

}
