/*
 * Keeps the apmaneventtable rows that belong to this manager by building SQL text through string
 * concatenation and running it on a connection borrowed from DBConnectionPoolManager, which is
 * closed in a finally block each time. Deletes select rows either by age, with an alerttype
 * condition that separates WebMon rows (type 6) from all others, or by a list of event IDs, and
 * both routes end in deleteEvents. Inserts map one ApmanEvent to one row, and summaries return the
 * min and max timestamp and the row count. Searches page through results in blocks of 1000 using a
 * query supplied by a subclass, and set the public searchOvered flag when the caller's limit cuts
 * the result short.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.apman.policy.ApManPolicyConstants;
import com.selvinia.apman.policy.ApmanEvent;
import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.genericmsg.serverui.GenericSearchCondition;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Managerが管理しているMonitorProcess(Service, ApplicationManager)が出力した
 * ApMan及びWebMonに関するログを管理する。
 * (監視対象装置の変化及び、アラームに関するログを含む。)
 */
public abstract class ApManEventDBManager implements ApManPolicyConstants {
	/** SQL文のmax要素を取り出すためのタグ  */
	private final String MAX_TAG = "max";
	/** SQL文のmin要素を取り出すためのタグ  */
	private final String MIN_TAG = "min";
	/** SQL文のcount要素を取り出すためのタグ  */
	private final String COUNT_TAG = "count";

	/** SQL検索において規定制限を超えたかどうかを表す  */
	public boolean searchOvered = false;

	/** WebMonの場合のタイプ  */
	protected final int WEBMON_TYPE = 6;
	/** WebMonの場合の名前 */
	private final String WEBMON_TYPESTR = "WEBMON";

	/**
	 * 指定された時刻以前に発生したログの削除を行う。
	 * 但し、WebMonに関するログは削除されない。
	 * @param time データ削除基準時刻を表す日時文字列
	 * @return 削除したデータ数
	 * @throws DBAccessException 削除作業に失敗したときに発生する例外
	 * @throws NoExistTargetException 削除予定のデータが存在しない場合に発生する例外
	 */
	public int deleteApManEvent(String time) throws DBAccessException, NoExistTargetException {
		// Passing "<>6" makes deleteEvent filter on alerttype <>6, so rows of every type except
		// WebMon at or before time are removed.
		return deleteEvent(time, "<>"+WEBMON_TYPE);
	}

	/**
	 * 指定された時刻以前に発生したWebMonに関するログのみ削除する。
	 * @param time データ削除基準時刻を表す日時文字列
	 * @return 削除したデータ数
	 * @throws DBAccessException 削除作業に失敗したときに発生する例外
	 * @throws NoExistTargetException 削除予定のデータが存在しない場合に発生する例外
	 */
	public int deleteWebMonAlarm(String time) throws DBAccessException, NoExistTargetException {
		// The condition "=6" limits the same age-based delete to WebMon rows.
		return deleteEvent(time, "="+WEBMON_TYPE);
	}

	/**
	 * 指定されたイベントの削除を行う。
	 * @param ids 削除予定のイベントIDを格納した配列
	 * @return 削除したイベント数
	 * @throws DBAccessException 削除作業に失敗したときに発生する例外
	 * @throws NoExistTargetException 削除予定のデータが存在しない場合に発生する例外
	 */
	public int deleteEvent(int[] ids) throws DBAccessException, NoExistTargetException {
		StringBuffer sb = new StringBuffer();

		sb.append("DELETE FROM ");
		sb.append("apmaneventtable");
		sb.append(" WHERE ");
		sb.append("managerid");
		sb.append("=");
		sb.append(KOBANManager.ID);
		sb.append(" AND ");
		sb.append("event_id");
		// An empty array is rejected before the statement is finished, since ids[0] below could
		// not be read and the WHERE clause would end at "event_id".
		if(ids.length == 0) {
			Logger.APMAN.warning("The specified alarms doesn't exist.");
			throw new NoExistTargetException("The specified alarms doesn't exist.");
		}
		// Several IDs become an IN list, e.g. {3,7,9} gives event_id IN (3,7,9); a single ID gives
		// event_id=3.
		if(ids.length>1) {
			sb.append(" IN (");
			for(int i=0; i<ids.length; i++) {
				sb.append(ids[i]);
				if(i+1 < ids.length) sb.append(",");
			}
			sb.append(")");
		}else {
			sb.append("=");
			sb.append(ids[0]);
		}
		return deleteEvents(sb.toString());
	}

	/**
	 * 条件を指定しイベント削除を行う。
	 * @param time イベント削除基準となる時刻
	 * @param typecondition アラームタイプの条件を表す文字列
	 * @return 削除数
	 * @throws DBAccessException 削除作業に失敗したときに発生する例外
	 * @throws NoExistTargetException 削除予定のデータが存在しない場合に発生する例外
	 */
	private int deleteEvent(String time, String typecondition)
	throws DBAccessException, NoExistTargetException {
		// SQL文に埋め込むため特殊文字をエスケープする
		if(time != null) time = DataManager.dbUtils.escapeSpecials(time);
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ");
		sb.append("apmaneventtable");
		sb.append(" WHERE ");
		sb.append("managerid");
		sb.append("=");
		sb.append(KOBANManager.ID);
		sb.append(" AND ");
		sb.append("alerttype");
		sb.append(" ");
		// typecondition is inserted as raw SQL with its operator included, e.g. "<>6" yields
		// "alerttype <>6".
		sb.append(typecondition);
		sb.append(" AND ");
		sb.append("timestamp");
		// The comparison is inclusive, so rows stamped exactly at time are deleted too.
		sb.append(" <= '");
		sb.append(time);
		sb.append("'");

		return deleteEvents(sb.toString());
	}

	/**
	 * イベント削除SQLを実行する。
	 * @param sql 削除用SQL
	 * @return 実行結果
	 * @throws DBAccessException 削除作業に失敗したときに発生する例外
	 * @throws NoExistTargetException 削除予定のデータが存在しない場合に発生する例外
	 */
	private int deleteEvents(String sql)throws DBAccessException, NoExistTargetException{
		int result;
		DBConnection dbcon = null;
		try{
			dbcon = DBConnectionPoolManager.getInstance().getConnection();
		}catch(DBConnectionNotPooledException e){
			throw new DBAccessException(e);
		}catch(DBConnectionFailedException e){
			throw new DBAccessException(e);
		}
		try {
			result = dbcon.execute(sql);
			// execute returns the affected row count; zero matches are reported to callers as
			// NoExistTargetException rather than as a 0 return.
			if (result <= 0){
				Logger.APMAN.warning("The specified alarms doesn't exist.");
				throw new NoExistTargetException("The specified alarms doesn't exist.");
			}
			Logger.APMAN.info(result + "record Apman Event were deleted.");
			return result;
		} catch (SQLException e) {
			Logger.APMAN.warning("Failed to delete. ERROR=" + e.getMessage() + " SQL=" + sql);
			Logger.EXCEPTION.log(Level.WARNING, "While Apman Event is deleting", e);
			throw new DBAccessException(e);
		}finally {
			// The connection is closed on success, on no match and on SQL failure alike.
			if(dbcon != null) dbcon.close();
		}
	}

	/**
	 * ログ情報データベースに格納する。
	 * @param log 格納先のログ
	 * @return 格納結果
	 * @throws DBAccessException 格納に失敗した場合に発生する例外
	 */
	public int addLog(ApmanEvent log) throws DBAccessException{
		// The count from execute is returned as is; unlike deleteEvents, a zero count does not
		// raise an exception.
		int count = 0;
		DBConnection dbConnection = null;
		try {
			dbConnection = DBConnectionPoolManager.getInstance().
														getConnection();
		} catch (DBConnectionFailedException e1) {
			throw new DBAccessException(e1);
		} catch (DBConnectionNotPooledException e1) {
			throw new DBAccessException(e1);
		}
		try {
			count = dbConnection.execute(getInsertSQL(log));
		} catch (SQLException e) {
			throw new DBAccessException(e);
		} finally {
			if(dbConnection != null) dbConnection.close();
		}
		return count;
	}

	/**
	 * 挿入に用いるSQL文を出力
	 * @param log 格納先のログ
	 * @return SQL文
	 */
	protected String getInsertSQL(ApmanEvent log){
		StringBuilder query = new StringBuilder();
		// The column list and the VALUES list must stay in the same order, e.g. timestamp first
		// pairs with escapeValue(getTimeStamp()) first.
		query.append("INSERT INTO apmaneventtable");
		query.append("( timestamp");
		query.append(", managerid");

		query.append(", monitoraddresstype");
		query.append(", monitoraddress");
		query.append(", monitorinterface");

		query.append(", alerttype");
		query.append(", targetipaddresstype");
		query.append(", targetipaddress");

		query.append(", statustype");
		query.append(", rulename");
		query.append(", impact");

		query.append(", rulecontent");
		query.append(")VALUES(");
		query.append(escapeValue(log.getTimeStamp()) + ", ");
		// managerid is written as a quoted literal, while the numeric type columns below are
		// appended unquoted.
		query.append("'"  + KOBANManager.ID + "', ");

		query.append(log.getMonitorAddressType() + ", ");
		query.append(escapeValue(log.getMonitorAddress()) + ", ");
		// A null interface becomes SQL NULL; otherwise it is escaped and quoted.
		if(log.getMonitorInterface() == null){
			query.append("NULL, ");
		}else{
			query.append("'"  + DataManager.dbUtils.escapeSpecials(log.getMonitorInterface()) + "', ");
		}

		query.append(log.getAlertType() + ", ");
		query.append(log.getTargetAddressType() + ", ");
		query.append(escapeValue(log.getTargetAddress()) + ", " );

		// The status string is stored as 0 or 1 through getStatus, e.g. "CLEARED" is stored as '0'
		// and "OCCURED" as '1'.
		query.append("'"  + getStatus(log.getStatusType()) + "', " );
		query.append("'"  + DataManager.dbUtils.escapeSpecials(log.getRuleNAme()) + "', " );
		query.append("'"  + log.getImpact() + "', ");

		query.append("'"  + DataManager.dbUtils.escapeSpecials(log.getRuleContent()) + "'"  );
		query.append(")");
		return(query.toString());
	}

	/**
	 * Gives unquoted SQL NULL for null, or the escaped value in single quotes, e.g. abc becomes
	 * 'abc'.
	 */
	private String escapeValue(String value){
		if(value == null) return "NULL";
		return "'" + DataManager.dbUtils.escapeSpecials(value) + "'";
	}

	/**
	 * Only CLEARED and REACHABLE map to 0; any other value, null included, maps to 1, and
	 * createApManEvent reads 1 back as OCCURED and everything else as CLEARED.
	 */
	private int getStatus(String statusType){
		if("CLEARED".equals(statusType) || "REACHABLE".equals(statusType)){
			return 0;
		}
		return 1;
	}

	/**
	 * A positive numeric string is returned as parsed, e.g. "6" gives 6; "0", negative numbers and
	 * non-numbers fall through to the name table, where APMAN to WEBMON give 1 to 6 and anything
	 * else gives -1.
	 */
	private int getAlertType(String alertType){
		try{
			if(Integer.parseInt(alertType) > 0){
				return Integer.parseInt(alertType);
			}
		}catch(NumberFormatException e){
			// NumberFormatExceptionがthrowされた場合は、数字に変換できない。
			// 数字に変換できなかった場合は、alertTypeに"APMAN"や"HTTP"などの文字列が
			// 指定されていることが考えられる。
		}
		if(alertType.equals("APMAN")) return 1;
		if(alertType.equals("HTTP")) return 2;
		if(alertType.equals("PING")) return 3;
		if(alertType.equals("SNMP")) return 4;
		if(alertType.equals("CPMON")) return 5;
		if(WEBMON_TYPESTR.equals(alertType)){
			return WEBMON_TYPE;
		}
		return(-1);
	}

	/**
	 * Builds the SELECT for one page; getApManEvents passes the event_id of the previous page's
	 * last row as start (0 at first) and 1000 as limit, and reads the result columns by name in
	 * createApManEvent.
	 */
	protected abstract String getSearchQuery(GenericSearchCondition condition, int start, int limit);

	/**
	 * WebMonによるアラームのサマリー情報を取得する。
	 * サマリー情報には、最小日時、最大日時及びWebMonの総数が含まれる。
	 * @return WebMonアラームの最小日時、最大日時、数を順に格納したString配列。取得に失敗した場合はnull。
	 * @throws DBConnectionNotPooledException DBコネクションプールがない場合に発生する例外
	 * @throws DBConnectionFailedException DBコネクションの取得に失敗した場合に発生する例外
	 */
	public String[] getWebMonAlarmSummaryData() throws DBConnectionNotPooledException, DBConnectionFailedException{
		// The condition is appended after the WHERE managerid clause of getSearchSummaryQuery, so
		// it has to begin with AND.
		return getSummaryData("" +" AND " + "alerttype" + " = " + WEBMON_TYPE);
	}

	/**
	 * ApMan及びポリシー関連ログのサマリー情報を取得する。
	 * サマリー情報には、最小日時、最大日時及びApManログの総数が含まれる。
	 * @return ApManログの最小日時、最大日時、数を順に格納したString配列。取得に失敗した場合はnull。
	 * @throws DBConnectionNotPooledException DBコネクションプールがない場合に発生する例外
	 * @throws DBConnectionFailedException DBコネクションの取得に失敗した場合に発生する例外
	 */
	public String[] getApManSummaryData() throws DBConnectionNotPooledException, DBConnectionFailedException{
		return getSummaryData("" + " AND " + "alerttype" + " <> " + WEBMON_TYPE);
	}

	/**
	 * 指定されたデータの範囲に該当するイベントのサマリーデータを取得する。
	 * サマリー情報には、最小日時、最大日時及びログの総数が含まれる。
	 * @param condition 基準となる条件文の文字列
	 * @return サマリー情報を格納した配列
	 * @throws DBConnectionNotPooledException DBコネクションプールがない場合に発生する例外
	 * @throws DBConnectionFailedException DBコネクションの取得に失敗した場合に発生する例外
	 */
	private String[] getSummaryData(String condition) throws DBConnectionNotPooledException, DBConnectionFailedException{
		// Unlike the delete and insert paths, pool exceptions reach the caller unwrapped.
		DBConnection dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		String sql = getSearchSummaryQuery() + condition;
		OrderedMap maps[] = null;
		try {
			maps = dbConnection.select(sql);
			if(maps.length == 0){
				Logger.APMAN.warning("Failed to get summary data from ApmanEvent Table.");
				return null;
			}
			// The order min, max, count is what callers rely on, matching the documented return
			// value.
			String[] summary = new String[3];
			summary[0] = maps[0].get(MIN_TAG);
			summary[1] = maps[0].get(MAX_TAG);
			summary[2] = maps[0].get(COUNT_TAG);
			Logger.APMAN.info("Summary data was gotten."
					+ " MIN=" + summary[0]
					+ " MAX=" + summary[1]
					+ " COUNT=" + summary[2]);
			return summary;
		} catch (SQLException e1) {
			Logger.APMAN.info("SqlException is thrown. sql is " + sql);
			Logger.EXCEPTION.log(Level.WARNING, "While Apman Event is selecting" + e1);
			return null;
		} finally {
			if(dbConnection != null) dbConnection.close();
		}
	}

	/**
	 * ApManログのサマリー情報を取得するSQL文を生成する。
	 * @return 生成されたSQL文
	 */
	private String getSearchSummaryQuery(){
		StringBuffer sb = new StringBuffer();
		// The aliases are the same tags used above to read values from the result row.
		sb.append("Select min(timestamp) As " + MIN_TAG + ",");
		sb.append(" max(timestamp) As " + MAX_TAG + ",");
		sb.append(" count(timestamp) As " + COUNT_TAG);
		sb.append(" From apmaneventtable");
		sb.append(" Where managerid = " + KOBANManager.ID);
		return sb.toString();
	}

	/**
	 * ApManログを取得する。
	 * @param condition 条件文の文字列
	 * @return 取得されたApManログ。0個の場合は空の配列、検索に失敗した場合はnullが返る。
	 * @throws DBConnectionNotPooledException  DBコネクションプールがない場合に発生する例外
	 * @throws DBConnectionFailedException DBコネクションの取得に失敗した場合に発生する例外
	 */
	public ApmanEvent[] getApManEvents(GenericSearchCondition condition)
	throws DBConnectionNotPooledException, DBConnectionFailedException{
		DBConnection dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		try {
			int start = 0;
			boolean remains = true;
			ArrayList<ApmanEvent> apmanEventList = new ArrayList<ApmanEvent>();
			// The flag is reset at the start of each call so that it only describes this search.
			searchOvered = false;
			int searchlimit = condition.getLimitation();
			while(remains) {
				OrderedMap[] maps = null;
				String sql = getSearchQuery(condition, start, 1000);
				maps = dbConnection.select(sql);
				// A null result from select ends the whole search with null, discarding rows
				// already gathered.
				if(maps == null) { return null; }
				// Worked case with limit 2500: pages of 1000 bring the total to 1000 and then
				// 2000; the third page would make 3000, so only 500 of its rows are taken and
				// searchOvered is set.
				if(apmanEventList.size() + maps.length > searchlimit) {
					remains = false;
					searchOvered = true;
					for(int i=0;
							apmanEventList.size()<searchlimit && i<maps.length;
							i++) {
						apmanEventList.add(createApManEvent(maps[i]));
					}
				}else {
					// A short page is the last one; with exactly 2000 matching rows and limit
					// 2000, a third page of 0 rows ends the loop without setting searchOvered.
					if(maps.length<1000) remains = false;
					int id=0;
					for(int i = 0; i<maps.length; i++) {
						apmanEventList.add(createApManEvent(maps[i]));
						try {
							// A row whose event_id does not parse keeps the previous row's id as
							// the cursor.
							id = Integer.parseInt(maps[i].get("event_id"));
						} catch(NumberFormatException e) {}
					}
					// The last parsed event_id on this page becomes start for the next
					// getSearchQuery call.
					start = id;
				}
			}
			// An empty match returns a zero-length array, leaving null to mean a failed search.
			if(apmanEventList.size() == 0) {
				Logger.APMAN.info("Matched ApMan Events doesn't exist in DB.");
				return(new ApmanEvent[0]);
			}
			Logger.APMAN.info(apmanEventList.size()  + " ApMan Events are found from DB.");
			return apmanEventList.toArray(new ApmanEvent[apmanEventList.size()]);
		} catch (SQLException e1) {
			Logger.APMAN.warning("Failed to select. ERROR=" + e1.getLocalizedMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While Apman Event is selecting", e1);
			return null;
		} finally {
			if(dbConnection != null) dbConnection.close();
		}
	}

	/**
	 * 取得したログマップから対応するApManログを作成する。
	 * @param map ログマップ
	 * @return 生成されたApManログ
	 */
	private ApmanEvent createApManEvent(OrderedMap map) {
		// Unparseable address and status types fall back to 0 with a warning, but alerttype and
		// impact are parsed without a catch, so a bad value raises NumberFormatException out of
		// getApManEvents.
		ApmanEvent ae = new ApmanEvent();
		ae.setApmanEventID(map.get("event_id"));
		ae.setTimeStamp(map.get("timestamp"));

		int monitorAddType = 0;
		try {
			monitorAddType = Integer.parseInt(map.get("monitoraddresstype"));
		} catch (NumberFormatException e) {
			Logger.APMAN.warning("Invalid Monitor Address type");
		}
		ae.setMonitorAddressType(monitorAddType);
		ae.setMonitorAddress(map.get("monitoraddress"));

		ae.setAlertType(Integer.parseInt(map.get("alerttype")));

		// Target address and rule name are set only when the column has a value, otherwise
		// ApmanEvent keeps its own default.
		if(map.get("targetipaddress") != null) {
			ae.setTargetAddress(map.get("targetipaddress"));
		}
		int targetAddType = 0;
		try {
			targetAddType = Integer.parseInt(map.get("targetipaddresstype"));
		} catch (NumberFormatException e) {
			Logger.APMAN.warning("Invalid Target Host Address type");
		}
		ae.setTargetAddressType(targetAddType);

		int statusType = 0;
		try {
			statusType = Integer.parseInt(map.get("statustype"));
		} catch (NumberFormatException e) {
			Logger.APMAN.warning("Invalid Status type");
		}
		// Status 1 is read as OCCURED; any other value, including the fallback 0, is read as
		// CLEARED.
		if(1 == statusType) {
			ae.setStatusType("OCCURED");
		}else {
			ae.setStatusType("CLEARED");
		}

		if(map.get("rulename") != null) {
			ae.setRuleNAme(map.get("rulename"));
		}
		ae.setRuleContent(map.get("rulecontent"));
		ae.setImpact(Integer.parseInt(map.get("impact")));
		return ae;
	}

	/**
	 * The codes "1" to "6" map back to their names; any other string, e.g. "7", falls back to
	 * "APMAN".
	 */
	private String getAlertTypeName(String alertType){
		String tmpAlertType = "APMAN";
		if(alertType.equals("1")){
			tmpAlertType = "APMAN";
		}else if(alertType.equals("2")){
			tmpAlertType = "HTTP";
		}else if(alertType.equals("3")){
			tmpAlertType = "PING";
		}else if(alertType.equals("4")){
			tmpAlertType = "SNMP";
		}else if(alertType.equals("5")){
			tmpAlertType = "CPMON";
		}else if(alertType.equals("6")){
			tmpAlertType = WEBMON_TYPESTR;
		}
		return tmpAlertType;
	}
}
