/*
 * Builds SQL Server query text for notice searches scoped to KOBANManager.ID. There are three
 * forms: an unpaged typed query returned as an array of zero or one strings, a paged typed query,
 * and a paged generic query that can also filter on the result. The paged forms take up to TOP
 * limit rows with notice_id above start, ordered by notice_id so the last ID is the next start.
 * Quotes in time values are doubled. Comma-separated type lists are parsed as long numbers.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.genericmsg.serverui.GenericSearchCondition;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.database.NoticeDBManager;
import com.selvinia.mobius.notice.NoticeSearchValue;

import java.util.ArrayList;

public class MSSQLNoticeDBManager extends NoticeDBManager {

	private static MSSQLNoticeDBManager noticeDBManager = null;
	
	
	
	/**
	 * Selection values compared against getSelectionVariable. UNCONFIRM (0) adds no result clause.
	 */
	private final int UNCONFIRM = 0;

	private final int FAILURE = -1;
	
	private final int SUCCESS = 1;
	
	
	private MSSQLNoticeDBManager(){
		
	}
	
	public static MSSQLNoticeDBManager getNoticeDBManager() {
		if(noticeDBManager == null){
			noticeDBManager = new MSSQLNoticeDBManager();
		}
		
		return noticeDBManager;
	}
	
	/**
	 * If building the query raises NumberFormatException, an empty array is returned instead of
	 * one holding a query.
	 */
	protected String[] getSearchQuery(NoticeSearchValue condition) {
		ArrayList querys = new ArrayList();
		try {
			querys.add(getOneQuery(condition));
		} catch (NumberFormatException e) {}
		return (String[]) querys.toArray(new String[querys.size()]);
	}


	/**
	 * Has no TOP or ID bound, so it returns every match, ordered by timestamp rather than by ID.
	 */
	private String getOneQuery(NoticeSearchValue condition) {
		StringBuffer sb = new StringBuffer();
		sb.append("Select * from notice");
		sb.append(" Where ");
		sb.append("manager_id="+KOBANManager.ID);
		int[] selectedTypes = condition.getTypes();
		// Types {1, 2} add "notice_type In (1,2)", with a comma only between items.
		if (selectedTypes.length > 0) {
			sb.append(" And ");
			sb.append("notice_type In (");
			for (int i = 0; i < selectedTypes.length; i++) {
				sb.append(selectedTypes[i]);
				if ((i + 1) < selectedTypes.length) {
					sb.append(",");
				}
			}			
			sb.append(")");
		}
		String startTime = condition.getStartTime();
		String endTime = condition.getEndTime();
		if (startTime != null) {
			sb.append(" And ");
			sb.append("timestamp >= '" + startTime.replace("'", "''")+"'");
		}
		if (endTime != null) {
			sb.append(" And ");
			sb.append("timestamp <= '" + endTime.replace("'", "''")+"'");
		}
		sb.append(" Order by timestamp");

		return sb.toString();
		}


	/* (non-Javadoc)
	 * @see com.selvinia.mobius.manager.database.NoticeDBManager#getSearchQuery(com.selvinia.mobius.notice.NoticeSearchValue, int, int)
	 */
	@Override
	protected String getSearchQuery(NoticeSearchValue condition, int start,
			int limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("Select TOP "+limit+"* from notice");
		sb.append(" Where ");
		// Keyset bound: start 0 gives the first page, and the last notice_id returned is the start
		// for the next one.
		sb.append("Notice_ID > " + start);
		sb.append(" And ");
		sb.append("manager_id="+KOBANManager.ID);
		int[] selectedTypes = condition.getTypes();
		if (selectedTypes != null && selectedTypes.length > 0) {
			sb.append(" And ");
			sb.append("notice_type In (");
			for (int i = 0; i < selectedTypes.length; i++) {
				sb.append(selectedTypes[i]);
				if ((i + 1) < selectedTypes.length) {
					sb.append(",");
				}
			}			
			sb.append(")");
		}
		String startTime = condition.getStartTime();
		String endTime = condition.getEndTime();
		if (startTime != null) {
			sb.append(" And ");
			sb.append("timestamp >= '" + startTime.replace("'", "''")+"'");
		}
		if (endTime != null) {
			sb.append(" And ");
			sb.append("timestamp <= '" + endTime.replace("'", "''")+"'");
		}
		sb.append(" Order by notice_id");

		return sb.toString();
	}


	protected String getSearchQuery(GenericSearchCondition pCondition, int start, int limit) {
		int selectedOption = pCondition.getSelectionVariable();
		StringBuffer sb = new StringBuffer();
		sb.append("Select TOP "+limit+"* from notice");
		sb.append(" Where ");
		sb.append("Notice_ID > " + start);
		sb.append(" And ");
		sb.append("manager_id="+KOBANManager.ID);
		String startTime = pCondition.getStartTime();
		String endTime = pCondition.getEndTime();
		if (startTime != null) {
			sb.append(" And ");
			sb.append("timestamp >= '" + startTime.replace("'", "''") + "'");
		}
		if (endTime != null) {
			sb.append(" And ");
			sb.append("timestamp <= '" + endTime.replace("'", "''") + "'");
		}
		// Option -1 keeps rows whose result_type is below '0', and option 1 keeps result_type '1'.
		// Option 0 or any other value adds no result clause.
		if(selectedOption != UNCONFIRM){
			if(selectedOption == FAILURE){
				sb.append(" And ");
				sb.append("result_type < '0'");	
			}else if(selectedOption == SUCCESS){
				sb.append(" And ");
				sb.append("result_type = '1'");	
			}			
		}

		// Value such as "2,5" becomes "notice_type In (2, 5)"; null or empty adds nothing.
		String selectedTypes = pCondition.get("KOBAN_NOTIFY");
		if(selectedTypes != null && selectedTypes.length() != 0){
			sb.append(" And ");
			sb.append("notice_type In (" + toIdList(selectedTypes)+")");
		}

		sb.append(" Order by notice_id");

		return sb.toString();
	}

	/**
	 * Splits on commas, trims and parses each item as long, and joins with ", ". "2, 5" gives "2,
	 * 5", and a non-numeric item throws NumberFormatException.
	 */
	private static String toIdList(String list) {
		String[] items = list.split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(Long.parseLong(items[i].trim()));
		}
		return sb.toString();
	}
}
