/*
 * Builds PostgreSQL SELECT statements that page through the notice table for two kinds of search
 * condition. Both getSearchQuery overloads share one frame: rows whose ID is above start and whose
 * manager_id is this manager's, optional inclusive timestamp bounds, ordering by notice_id and a
 * LIMIT. A caller therefore pages by passing the last ID it received as start. Text values go
 * through quoteLiteral and comma lists through toIntegerList before they reach the SQL.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.genericmsg.serverui.GenericSearchCondition;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.database.NoticeDBManager;
import com.selvinia.mobius.notice.NoticeSearchValue;

public class PostgreSQLNoticeDBManager extends NoticeDBManager {
	private static PostgreSQLNoticeDBManager noticeDBManager;

	/**
	 * These are compile-time constants, so they can serve as case labels in the result filter
	 * below: 0 adds no filter, -1 selects failed results and 1 selects successful ones.
	 */
	private final int UNCONFIRM = 0;
	private final int FAILURE = -1;
	private final int SUCCESS = 1;

	private PostgreSQLNoticeDBManager() {
		super();
	}

	public static PostgreSQLNoticeDBManager getNoticeDBManager() {

		if (noticeDBManager == null) {
			noticeDBManager = new PostgreSQLNoticeDBManager();
		}
		return noticeDBManager;
	}

	/**
	 * Doubles each backslash and single quote, then wraps the text in a PostgreSQL E'' escape
	 * string, so O'Brien becomes E'O''Brien'.
	 */
	private static String quoteLiteral(String value) {
		return "E'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * Rebuilds a comma list from parsed integers, so " 3, 5" yields "3,5". A non-numeric item
	 * throws NumberFormatException, and so does an empty string, which the caller skips by
	 * checking the length first.
	 */
	private static String toIntegerList(String values) {
		StringBuffer list = new StringBuffer();
		String[] items = values.split(",");
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				list.append(",");
			}
			list.append(Integer.parseInt(items[i].trim()));
		}
		return list.toString();
	}

	protected String getSearchQuery(NoticeSearchValue condition, int start,
			int limit) {

		StringBuffer sb = new StringBuffer();

		sb.append("Select * from");
		sb.append(" ");
		sb.append("notice");
		sb.append(" ");
		sb.append("Where");
		sb.append(" ");
		// Identifiers are unquoted, so PostgreSQL folds Notice_ID and notice_id to the same
		// column. Filtering above start and ordering by that column makes each page continue where
		// the previous one ended.
		sb.append("Notice_ID > " + start);
		sb.append(" ");
		sb.append("And");
		sb.append(" ");
		sb.append("manager_id=" + KOBANManager.ID);

		int[] selectedTypes = condition.getTypes();

		// A null or empty type array adds no type filter, while types {2,5} add notice_type In
		// (2,5).
		if (selectedTypes != null && selectedTypes.length > 0) {
			sb.append(" ");
			sb.append("And");
			sb.append(" ");
			sb.append("notice_type");
			sb.append(" ");
			sb.append("In");
			sb.append(" ");
			sb.append("(");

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
			sb.append(" ");
			sb.append("And");
			sb.append(" ");
			sb.append("timestamp >= " + quoteLiteral(startTime));
		}
		if (endTime != null) {
			sb.append(" ");
			sb.append("And");
			sb.append(" ");
			sb.append("timestamp <= " + quoteLiteral(endTime));
		}

		sb.append(" ");
		sb.append("Order by");
		sb.append(" ");
		sb.append("notice_id");

		// limit
		sb.append(" ");
		sb.append("Limit");
		sb.append(" ");
		sb.append(limit);

		return sb.toString();
	}

	protected String getSearchQuery(GenericSearchCondition condition,
			int start, int limit) {

		int selectedOption = condition.getSelectionVariable();

		StringBuffer sb = new StringBuffer();
		sb.append("Select * from");
		sb.append(" ");
		sb.append("notice");

		sb.append(" ");
		sb.append("Where");

		sb.append(" ");
		sb.append("Notice_ID > " + start);

		sb.append(" ");
		sb.append("And");

		sb.append(" ");
		sb.append("manager_id=" + KOBANManager.ID);

		String startTime = condition.getStartTime();
		String endTime = condition.getEndTime();

		if (startTime != null) {
			sb.append(" ");
			sb.append("And");
			sb.append(" ");
			sb.append("timestamp >= " + quoteLiteral(startTime));
		}

		if (endTime != null) {
			sb.append(" ");
			sb.append("And");
			sb.append(" ");
			sb.append("timestamp <= " + quoteLiteral(endTime));
		}

		// A selection value other than 0, -1 or 1 matches no case and, like 0, leaves result_type
		// unfiltered.
		switch (selectedOption) {
		case UNCONFIRM:
			break;

		case FAILURE:
			sb.append(" ");
			sb.append("And");
			sb.append(" ");
			sb.append("result_type < '0'");
			break;
			
		case SUCCESS:
			sb.append(" ");
			sb.append("And");
			sb.append(" ");
			sb.append("result_type = '1'");
			break;
		}
		
		String selectedTypes = condition.get("KOBAN_NOTIFY");

		if (selectedTypes != null && selectedTypes.length() != 0) {
			sb.append(" ");
			sb.append("And");
			sb.append(" ");
			sb.append("notice_type In (" + toIntegerList(selectedTypes) + ")");
		}

		sb.append(" ");
		sb.append("Order by");
		sb.append(" ");
		sb.append("notice_id");

		// limit
		sb.append(" ");
		sb.append("Limit");
		sb.append(" ");
		sb.append(limit);

		return sb.toString();
	}
}
