/*
 * Builds SELECT text over the notice table for three searches: an unpaged NoticeSearchValue search
 * ordered by timestamp, and paged NoticeSearchValue and GenericSearchCondition searches ordered by
 * notice_id. Every query keeps only rows whose manager_id equals KOBANManager.ID and may narrow by
 * notice type and by start and end timestamps. The generic form can also filter on result_type.
 * Paged queries return at most limit rows with notice_id above start. The manager is a lazily
 * created singleton.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.genericmsg.serverui.GenericSearchCondition;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.database.NoticeDBManager;
import com.selvinia.mobius.notice.NoticeSearchValue;

import java.util.ArrayList;

public class MySQLNoticeDBManager extends NoticeDBManager {
	private static MySQLNoticeDBManager noticeDBManager;
	
	private MySQLNoticeDBManager() {
	}
	
	public static MySQLNoticeDBManager getNoticeDBManager() {
		if (noticeDBManager == null) {
			noticeDBManager = new MySQLNoticeDBManager();
		}
		return noticeDBManager;
	}
	
	/**
	 * Doubles backslashes and then single quotes so the value fits inside a quoted literal, so
	 * it's becomes it''s.
	 */
	private static String escape(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Trims and parses each comma-separated item, so " 2,5" gives "2, 5". A blank or non-numeric
	 * item throws NumberFormatException.
	 */
	private static String toIdList(String ids) {
		StringBuffer sb = new StringBuffer();
		String[] items = ids.split(",");
		for (int i = 0; i < items.length; i++) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(Long.parseLong(items[i].trim()));
		}
		return sb.toString();
	}
	
	/**
	 * Wraps the single unpaged query in an array for callers that expect a list of queries. If
	 * building it throws NumberFormatException, the array comes back empty instead.
	 */
	protected String[] getSearchQuery(NoticeSearchValue condition) {
		ArrayList querys = new ArrayList();
		try {
			try {
				querys.add(getOneQuery(condition));
			} catch (NumberFormatException e) {
			}
		} catch (NumberFormatException e) {
		}
		
		return (String[])querys.toArray(new String[querys.size()]);
	}
	
	/**
	 * Unpaged, with no notice_id bound and no LIMIT. An empty types array adds no type filter.
	 */
	private String getOneQuery(NoticeSearchValue condition) {
		StringBuffer sb = new StringBuffer();
		sb.append("Select * from notice");
		sb.append(" Where ");
		sb.append("manager_id=" + KOBANManager.ID);
		int[] selectedTypes = condition.getTypes();
		if (selectedTypes.length > 0) {
			sb.append(" And ");
			sb.append("notice_type In (");
			for (int i = 0; i < selectedTypes.length; i++) {
				sb.append(selectedTypes[i]);
				if (i + 1 < selectedTypes.length) {
					sb.append(",");
				}
			}
			sb.append(")");
		}
		String startTime = condition.getStartTime();
		String endTime = condition.getEndTime();
		if (startTime != null) {
			sb.append(" And ");
			sb.append("timestamp >= '" + escape(startTime) + "'");
		}
		if (endTime != null) {
			sb.append(" And ");
			sb.append("timestamp <= '" + escape(endTime) + "'");
		}

		sb.append(" Order by ");
		sb.append("timestamp");
		return sb.toString();
	}
	
	@Override
	protected String getSearchQuery(NoticeSearchValue condition, int start, int limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("Select * from notice");
		sb.append(" Where ");
		// The rows are ordered by notice_id below, so a caller that passes the largest notice_id
		// of one page as start gets the next page.
		sb.append("notice_id > " + start);
		sb.append(" And ");
		sb.append("manager_id=" + KOBANManager.ID);
		int[] selectedTypes = condition.getTypes();
		// Null or empty types add no filter; {2, 5} becomes notice_type In (2,5).
		if (selectedTypes != null && selectedTypes.length > 0) {
			sb.append(" And ");
			sb.append("notice_type In (");
			for (int i = 0; i < selectedTypes.length; i++) {
				sb.append(selectedTypes[i]);
				if (i + 1 < selectedTypes.length) {
					sb.append(",");
				}
			}
			sb.append(")");
		}
		String startTime = condition.getStartTime();
		String endTime = condition.getEndTime();
		if (startTime != null) {
			sb.append(" And ");
			sb.append("timestamp >= '" + escape(startTime) + "'");
		}
		if (endTime != null) {
			sb.append(" And ");
			sb.append("timestamp <= '" + escape(endTime) + "'");
		}

		sb.append(" Order by ");
		sb.append("notice_id");
		sb.append(" Limit " + limit);
		
		return sb.toString();
	}

	/**
	 * The generic form reads its type list from the KOBAN_NOTIFY key as a comma-separated string
	 * rather than an int array.
	 */
	@Override
	protected String getSearchQuery(GenericSearchCondition condition, int start, int limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("Select * from notice");
		sb.append(" Where ");

		sb.append("notice_id > " + start);
		sb.append(" And ");
		
		sb.append("manager_id=" + KOBANManager.ID);
		String startTime = condition.getStartTime();
		String endTime = condition.getEndTime();
		if (startTime != null) {
			sb.append(" And ");
			sb.append("timestamp >= '" + escape(startTime) + "'");
		}
		if (endTime != null) {
			sb.append(" And ");
			sb.append("timestamp <= '" + escape(endTime) + "'");
		}

		// -1 keeps failures (result_type below 0), 1 successes; any other value adds no filter.
		if (condition.getSelectionVariable() == -1) {
			sb.append(" And result_type < 0");
		} else if (condition.getSelectionVariable() == 1) {
			sb.append(" And result_type = 1");
		}
		String selectedTypes = condition.get("KOBAN_NOTIFY");
		// An empty string is skipped because toIdList would throw NumberFormatException on it.
		if (selectedTypes != null && selectedTypes.length() != 0) {
			sb.append(" And ");
			sb.append("notice_type In (" + toIdList(selectedTypes) + ")");
		}
		sb.append(" Order by ");
		sb.append("notice_id");
		sb.append(" Limit " + limit);
		
		return sb.toString();
	}


	
}
