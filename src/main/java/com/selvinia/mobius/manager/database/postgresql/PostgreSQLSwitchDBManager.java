package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.SwitchDBManager;

public class PostgreSQLSwitchDBManager extends SwitchDBManager {
	/**
	 * ネットワークを元にSQLを作成する
	 * 
	 * @param network
	 *            ネットワーク
	 * @return SQL文字列
	 */
	protected String getConditionSQLByNW(String network) {
		StringBuffer sb = new StringBuffer();
		sb.append("INET(");
		sb.append("IPAddress");
		sb.append(") <<= INET ");
		sb.append(quoteLiteral(network));
		return sb.toString();
	}

	private static String quoteLiteral(String value) {
		return "E'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

}
