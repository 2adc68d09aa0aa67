/*
 * Decides once, when the class loads, which database family the master browser data layer uses, by
 * reading the type name from the shared connection pool manager. It then hands out the matching
 * data managers for users, switches, terminals, switch ports, registered ports, permitted
 * terminals and detected terminals. Both private static fields are assigned only in the static
 * block, so a type that changes on the pool after this class has loaded is never picked up. The
 * string escaping methods all forward to the one DBUtils helper chosen in that same block.
 */
package com.selvinia.mobius.manager.database.masterbrowser;

import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.manager.database.DBUtils;
import com.selvinia.mobius.manager.database.masterbrowser.mssql.MSSQLDetectedTerminalDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.mssql.MSSQLMBSwitchDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.mssql.MSSQLMBTerminalDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.mssql.MSSQLMBUserDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.mssql.MSSQLPermittedTerminalDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.mssql.MSSQLRegisteredPortDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.mssql.MSSQLSwitchPortDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.mysql.MySQLMBSwitchDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.mysql.MySQLMBTerminalDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.mysql.MySQLMBUserDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.mysql.MySQLSwitchPortDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.psql.PostgreSQLDetectedTerminalDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.psql.PostgreSQLMBSwitchDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.psql.PostgreSQLMBTerminalDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.psql.PostgreSQLMBUserDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.psql.PostgreSQLPermittedTerminalDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.psql.PostgreSQLRegisteredPortDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.psql.PostgreSQLSwitchPortDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLDBUtils;
import com.selvinia.mobius.manager.database.mysql.MySQLDBUtils;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLDBUtils;

/**
 * Picks the database-specific managers and escaping helper once, from the type configured on the
 * connection pool.
 */
public abstract class MasterBrowserDataManager {

	/**
	 * Starts at 0, which matches none of the constants, but the static block always replaces it
	 * before any static method of this class can run.
	 */
	private static int dbType = 0;
	private static final int POSTGRESQL = 1;
	private static final int MYSQL = 2;
	private static final int MSSQL = 3;

	private static DBUtils dbUtils;
	static {
		// The pool must already know its type when this class is first touched, because the type
		// is read here and never again.
		DBConnectionPoolManager pManager = DBConnectionPoolManager
				.getInstance();
		String _dbType = pManager.getDBType();
		// A null type is handled here as PostgreSQL, so the equals and startsWith calls below
		// never see null.
		if (_dbType == null || _dbType.equals("PostgreSQL")) {
			dbType = POSTGRESQL;
			dbUtils = new PostgreSQLDBUtils();
		} else if (_dbType.equals("MySQL")) {
			dbType = MYSQL;
			dbUtils = new MySQLDBUtils();
		} else if (_dbType.equals("MSSQLServer")
				|| _dbType.startsWith("MSSQLServer")) {
			// Reached for "MSSQLServer" and for any name that starts with it, because the
			// startsWith test already covers the equals test. All comparisons are case-sensitive,
			// so a name such as "mysql" falls through to the PostgreSQL fallback.
			dbType = MSSQL;
			dbUtils = new MSSQLDBUtils();
		} else {
			// Unrecognised type names fall back to PostgreSQL rather than failing.
			dbType = POSTGRESQL;
			dbUtils = new PostgreSQLDBUtils();// default
		}
	}

	/**
	 * Delegates to the chosen class's own static getter, so whether repeated calls share one
	 * object is decided there. This differs from the three getters further down, which construct a
	 * new object each time.
	 */
	public static MBUserDBManager getMBUserDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLMBUserDBManager.getMBUserDBManager();
		case MYSQL:
			return MySQLMBUserDBManager.getMBUserDBManager();
		case MSSQL:
			return MSSQLMBUserDBManager.getMBUserDBManager();
		// The static block always sets dbType to one of the three constants, so this branch is
		// only a fallback.
		default:
			return PostgreSQLMBUserDBManager.getMBUserDBManager();
		}
	}
	
	public static MBSwitchDBManager getMBSwitchDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLMBSwitchDBManager.getMBSwitchDBManager();
		case MYSQL:
			return MySQLMBSwitchDBManager.getMBSwitchDBManager();
		case MSSQL:
			return MSSQLMBSwitchDBManager.getMBSwitchDBManager();
		default:
			return PostgreSQLMBSwitchDBManager.getMBSwitchDBManager();
		}
	}

	public static MBTerminalDBManager getMBTerminalDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLMBTerminalDBManager.getMBTerminalDBManager();
		case MYSQL:
			return MySQLMBTerminalDBManager.getMBTerminalDBManager();
		case MSSQL:
			return MSSQLMBTerminalDBManager.getMBTerminalDBManager();
		default:
			return PostgreSQLMBTerminalDBManager.getMBTerminalDBManager();
		}
	}

	/**
	 * The per-database method is spelled getSwichPortDBManager on all three classes, so any new
	 * database class must keep that exact name.
	 */
	public static SwitchPortDBManager getSwitchPortDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLSwitchPortDBManager.getSwichPortDBManager();
		case MYSQL:
			return MySQLSwitchPortDBManager.getSwichPortDBManager();
		case MSSQL:
			return MSSQLSwitchPortDBManager.getSwichPortDBManager();
		default:
			return PostgreSQLSwitchPortDBManager.getSwichPortDBManager();
		}
	}

	/**
	 * These three getters create a new instance on every call. Only SQL Server has its own
	 * implementation here; every other type gets the PostgreSQL one.
	 */
	public static RegisteredPortDBManager getRegPortDBManager() {
		// MySQL has no case here, so a MySQL setup gets the PostgreSQL implementation for
		// registered ports.
		switch (dbType) {
		case MSSQL:
			return new MSSQLRegisteredPortDBManager();
		default:
			return new PostgreSQLRegisteredPortDBManager();
		}
	}

	public static PermittedTerminalDBManager getPermittedTerminalDBManager() {
		switch (dbType) {
		case MSSQL:
			return new MSSQLPermittedTerminalDBManager();
		default:
			return new PostgreSQLPermittedTerminalDBManager();
		}
	}

	public static DetectedTerminalDBManager getDetectedTerminalDBManager() {
		switch (dbType) {
		case MSSQL:
			return new MSSQLDetectedTerminalDBManager();
		default:
			return new PostgreSQLDetectedTerminalDBManager();
		}
	}

	/**
	 * Escaping follows the rules of the helper chosen at class load.
	 */
	public static String escapeSpecials(String str) {
		// dbUtils is never null at this point, because every branch of the static block assigns
		// it. The str argument is passed on unchecked, so null handling is up to the helper.
		return dbUtils.escapeSpecials(str);
	}

	public static String escapeSpecialsForLike(String str) {
		return dbUtils.escapeSpecialsForLike(str);
	}

	/**
	 * Returns whatever condition text the chosen helper builds for str; this class adds nothing to
	 * it.
	 */
	public static String getConditionForText(String str) {
		return dbUtils.getConditionForText(str);
	}
}
