package com.selvinia.mobius.manager.database;

/**
 * Makes text safe inside a quoted SQL literal. These rules are MySQL's, where a backslash escapes
 * in literals and is the default escape character of LIKE; the other dialects override them.
 */
public class DBUtils {

	/**
	 * Doubles backslashes and single quotes. null gives null.
	 */
	public String escapeSpecials(String str) {
		if (str == null) {
			return null;
		}
		return str.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * For text inside LIKE '...' without an ESCAPE clause: backslash, '%' and '_' are matched
	 * literally, then the result is escaped as by escapeSpecials. null gives null.
	 */
	public String escapeSpecialsForLike(String str) {
		if (str == null) {
			return null;
		}
		return escapeSpecials(str.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"));
	}

	/**
	 * Condition that follows a column name: "='str' " for text, " is null " for null or blank
	 * text. str must already be escaped.
	 */
	public String getConditionForText(String str) {
		if (str != null && str.trim().length() != 0) {
			return "='" + str + "' ";
		}
		return " is null ";
	}
}
