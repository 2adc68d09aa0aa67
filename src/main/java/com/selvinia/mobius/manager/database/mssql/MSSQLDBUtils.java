package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.DBUtils;

/**
 * SQL Server treats a backslash as plain text, and LIKE has no default escape character, so its
 * wildcards '%', '_' and '[' are matched literally by putting them in brackets.
 */
public class MSSQLDBUtils extends DBUtils {

	public String escapeSpecials(String str) {
		if (str == null) {
			return null;
		}
		return str.replace("'", "''");
	}

	public String escapeSpecialsForLike(String str) {
		if (str == null) {
			return null;
		}
		return escapeSpecials(str.replace("[", "[[]").replace("%", "[%]").replace("_", "[_]"));
	}
}
