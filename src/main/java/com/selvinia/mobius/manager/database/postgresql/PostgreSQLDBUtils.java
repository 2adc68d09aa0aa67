package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.DBUtils;

/**
 * With standard_conforming_strings on (the default), a backslash is plain text in a literal, so
 * only single quotes are doubled. LIKE still uses the backslash as its escape character.
 */
public class PostgreSQLDBUtils extends DBUtils {

	public String escapeSpecials(String str) {
		if (str == null) {
			return null;
		}
		return str.replace("'", "''");
	}
}
