/*
 * Picks one SQL dialect (PostgreSQL, MySQL or SQL Server) when the class is first initialized,
 * from the type name the shared connection pool manager reports. It then serves as the entry point
 * for dialect-specific data-access managers. The static block fills dbType and dbUtils. Each
 * switching getter reads dbType on every call, returns the matching implementation, and falls back
 * to the PostgreSQL one for any value it does not handle. Most getters call a static accessor on
 * the dialect class, some build a fresh object per call, and the escaping helpers forward to
 * dbUtils.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.manager.database.masterbrowser.PermittedTerminalDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.mssql.MSSQLSensorAuxInfoDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.mssql.MSSQLWakeOnLANDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.mysql.MySQLWakeOnLANDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.psql.PostgreSQLSensorAuxInfoDBManager;
import com.selvinia.mobius.manager.database.masterbrowser.psql.PostgreSQLWakeOnLANDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLAlarmDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLApManEventDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLCSVImportDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLCSVUploadDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLDBUtils;
import com.selvinia.mobius.manager.database.mssql.MSSQLGLocationDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLNLocationDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLNetworkDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLNetworkServerDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLNoticeDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLOrganizationDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLPermittedTerminalDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLServerDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLServerImportDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLServiceDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLServiceImportDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLSimpleServiceDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLSwitchDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLSwitchGLocRegPortListDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLTchdDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLTchdMapDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLTerminalConnectionHistoryDataManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLTerminalDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLTerminalPermissionDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLTroubleshootDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLUnRegisteredTerminalDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLUsagePatternDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLUserDBManager;
import com.selvinia.mobius.manager.database.mssql.MSSQLUserInfoSearchDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLAlarmDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLApManEventDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLCSVUploadDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLDBUtils;
import com.selvinia.mobius.manager.database.mysql.MySQLGLocationDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLNLocationDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLNetworkDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLNetworkServerDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLNoticeDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLOrganizationDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLPermittedTerminalDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLServerDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLServerImportDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLServiceDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLServiceImportDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLSimpleServiceDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLSwitchGLocRegPortListDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLTchdDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLTchdMapDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLTerminalConnectionHistoryDataManager;
import com.selvinia.mobius.manager.database.mysql.MySQLTerminalDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLTerminalPermissionDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLUnRegisteredTerminalDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLUsagePatternDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLUserDBManager;
import com.selvinia.mobius.manager.database.mysql.MySQLUserInfoSearchDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLAlarmDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLApManEventDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLCSVImportDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLCSVUploadDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLDBUtils;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLGLocationDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLNLocationDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLNetworkDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLNetworkServerDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLNoticeDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLOrganizationDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLPermittedTerminalDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLServerDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLServerImportDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLServiceDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLServiceImportDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLSimpleServiceDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLSwitchDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLSwitchGLocRegPortListDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLTchdDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLTchdMapDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLTerminalConnectionHistoryDataManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLTerminalDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLTerminalPermissionDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLUnRegisteredTerminalDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLUsagePatternDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLUserDBManager;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLUserInfoSearchDBManager;

/**
 * Declared abstract and made up only of static members, so callers reach it through the class name
 * and nothing here depends on an instance.
 */
public abstract class DataManager {

	/**
	 * Starts at 0, which matches none of the dialect codes, and the static block below overwrites
	 * it because static initializers run in source order. It is public and not final, so
	 * reassigning it changes what every switching getter returns from then on, while dbUtils keeps
	 * the dialect picked at load time.
	 */
	public static int dbType = 0;

	/**
	 * Dialect codes used as the case labels in every getter. Adding a database means a new code
	 * here, a branch in the static block and a case in each switch that should not fall back to
	 * PostgreSQL.
	 */
	public static final int POSTGRESQL = 1;
	public static final int MYSQL = 2;
	public static final int MSSQL = 3;

	/**
	 * Assigned in the static block to the helper that matches dbType; escapeSpecials,
	 * escapeSpecialsForLike and getConditionForText all delegate to it.
	 */
	public static DBUtils dbUtils;

	// Pick the database dialect from the pool's configured type; unknown types fall back to PostgreSQL.
	static {
		// The pool manager is consulted only here, during class initialization. Whatever type it
		// reports at that moment fixes the dialect for the rest of the run unless dbType is
		// reassigned later.
		DBConnectionPoolManager pManager = DBConnectionPoolManager.getInstance();
		String _dbType = pManager.getDBType();
		// The null test comes first so equals is never called on null, and a missing type
		// therefore means PostgreSQL. Matching is exact and case-sensitive: "MySQL" selects MySQL,
		// but "mysql" matches no branch, reaches the final else and also yields PostgreSQL.
		if (_dbType == null || _dbType.equals("PostgreSQL")) {
			dbType = POSTGRESQL;
			dbUtils = new PostgreSQLDBUtils();
		} else if (_dbType.equals("MySQL")) {
			dbType = MYSQL;
			dbUtils = new MySQLDBUtils();
		} else if (_dbType.equals("MSSQLServer") || _dbType.startsWith("MSSQLServer")) {
			dbType = MSSQL;
			dbUtils = new MSSQLDBUtils();
		} else {
			dbType = POSTGRESQL;
			dbUtils = new PostgreSQLDBUtils();
		}
	}

	/**
	 * Like most getters below, returns whatever the dialect class's static accessor supplies and
	 * repeats the PostgreSQL accessor under default. A dbType outside 1 to 3, for example the
	 * initial 0 or a reassigned value, still yields a PostgreSQL manager.
	 */
	public static ServerDBManager getServerDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLServerDBManager.getServerDBManager();
		case MYSQL:
			return MySQLServerDBManager.getServerDBManager();
		case MSSQL:
			return MSSQLServerDBManager.getServerDBManager();
		default:
			return PostgreSQLServerDBManager.getServerDBManager();
		}
	}

	/**
	 * Same three-way dispatch as getServerDBManager; the dialect is decided again on each call
	 * from the current dbType, not cached per manager.
	 */
	public static ServiceDBManager getServiceDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLServiceDBManager.getServiceDBManager();
		case MYSQL:
			return MySQLServiceDBManager.getServiceDBManager();
		case MSSQL:
			return MSSQLServiceDBManager.getServiceDBManager();
		default:
			return PostgreSQLServiceDBManager.getServiceDBManager();
		}
	}

	public static NetworkDBManager getNetworkDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLNetworkDBManager.getNetworkDBManager();
		case MYSQL:
			return MySQLNetworkDBManager.getNetworkDBManager();
		case MSSQL:
			return MSSQLNetworkDBManager.getNetworkDBManager();
		default:
			return PostgreSQLNetworkDBManager.getNetworkDBManager();
		}
	}

	public static NetworkServerDBManager getNetworkServerDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLNetworkServerDBManager.getNetworkServerDBManager();
		case MYSQL:
			return MySQLNetworkServerDBManager.getNetworkServerDBManager();
		case MSSQL:
			return MSSQLNetworkServerDBManager.getNetworkServerDBManager();
		default:
			return PostgreSQLNetworkServerDBManager.getNetworkServerDBManager();
		}
	}

	/**
	 * Kept apart from getObtainUserDBManager further down, which hands back a
	 * UserInfoSearchDBManager rather than a UserDBManager.
	 */
	public static UserDBManager getUserDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLUserDBManager.getUserDBManager();
		case MYSQL:
			return MySQLUserDBManager.getUserDBManager();
		case MSSQL:
			return MSSQLUserDBManager.getUserDBManager();
		default:
			return PostgreSQLUserDBManager.getUserDBManager();
		}
	}

	/**
	 * Registered terminals are served by this manager; unregistered ones have their own manager
	 * type from getUnRegisteredTerminalDBManager, each reached through its own dialect accessor.
	 */
	public static TerminalDBManager getTerminalDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLTerminalDBManager.getTerminalDBManager();
		case MYSQL:
			return MySQLTerminalDBManager.getTerminalDBManager();
		case MSSQL:
			return MSSQLTerminalDBManager.getTerminalDBManager();
		default:
			return PostgreSQLTerminalDBManager.getTerminalDBManager();
		}
	}

	public static TchdDBManager getTchdDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLTchdDBManager.getTchdDBManager();
		case MYSQL:
			return MySQLTchdDBManager.getTchdDBManager();
		case MSSQL:
			return MSSQLTchdDBManager.getTchdDBManager();
		default:
			return PostgreSQLTchdDBManager.getTchdDBManager();
		}
	}

	public static TchdMapDBManager getTchdMapDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLTchdMapDBManager.getTchdMapDBManager();
		case MYSQL:
			return MySQLTchdMapDBManager.getTchdMapDBManager();
		case MSSQL:
			return MSSQLTchdMapDBManager.getTchdMapDBManager();
		default:
			return PostgreSQLTchdMapDBManager.getTchdMapDBManager();
		}
	}

	/**
	 * CSV upload has an implementation for all three dialects, unlike CSV import below, which has
	 * no MySQL case.
	 */
	public static CSVUploadDBManager getCSVUploadDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLCSVUploadDBManager.getCSVUploadDBManager();
		case MYSQL:
			return MySQLCSVUploadDBManager.getCSVUploadDBManager();
		case MSSQL:
			return MSSQLCSVUploadDBManager.getCSVUploadDBManager();
		default:
			return PostgreSQLCSVUploadDBManager.getCSVUploadDBManager();
		}
	}

	public static UnRegisteredTerminalDBManager getUnRegisteredTerminalDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLUnRegisteredTerminalDBManager.getUnRegisteredTerminalDBManager();
		case MYSQL:
			return MySQLUnRegisteredTerminalDBManager.getUnRegisteredTerminalDBManager();
		case MSSQL:
			return MSSQLUnRegisteredTerminalDBManager.getUnRegisteredTerminalDBManager();
		default:
			return PostgreSQLUnRegisteredTerminalDBManager.getUnRegisteredTerminalDBManager();
		}
	}

	public static ServerImportDBManager getServerImportDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLServerImportDBManager.getServerImportDBManager();
		case MYSQL:
			return MySQLServerImportDBManager.getServerImportDBManager();
		case MSSQL:
			return MSSQLServerImportDBManager.getServerImportDBManager();
		default:
			return PostgreSQLServerImportDBManager.getServerImportDBManager();
		}
	}

	public static ServiceImportDBManager getServiceImportDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLServiceImportDBManager.getServiceImportDBManager();
		case MYSQL:
			return MySQLServiceImportDBManager.getServiceImportDBManager();
		case MSSQL:
			return MSSQLServiceImportDBManager.getServiceImportDBManager();
		default:
			return PostgreSQLServiceImportDBManager.getServiceImportDBManager();
		}
	}

	public static AlarmDBManager getAlarmDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLAlarmDBManager.getAlarmDBManager();
		case MYSQL:
			return MySQLAlarmDBManager.getAlarmDBManager();
		case MSSQL:
			return MSSQLAlarmDBManager.getAlarmDBManager();
		default:
			return PostgreSQLAlarmDBManager.getAlarmDBManager();
		}
	}

	/**
	 * Unlike the accessor-based getters, builds a new SimpleServiceDBManager on every call.
	 * Callers therefore never share an object, and any state it holds lasts only as long as the
	 * caller keeps the reference.
	 */
	public static SimpleServiceDBManager getSimpleServiceDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return new PostgreSQLSimpleServiceDBManager();
		case MYSQL:
			return new MySQLSimpleServiceDBManager();
		case MSSQL:
			return new MSSQLSimpleServiceDBManager();
		default:
			return new PostgreSQLSimpleServiceDBManager();
		}
	}

	public static UsagePatternTchdDBManager getUsagePatternTchdDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLUsagePatternDBManager.getUsagePatternTchdDBManager();
		case MYSQL:
			return MySQLUsagePatternDBManager.getUsagePatternTchdDBManager();
		case MSSQL:
			return MSSQLUsagePatternDBManager.getUsagePatternTchdDBManager();
		default:
			return PostgreSQLUsagePatternDBManager.getUsagePatternTchdDBManager();
		}
	}

	/**
	 * Has no MYSQL case, so with dbType set to MYSQL the default branch returns a new
	 * PostgreSQLSwitchDBManager. PostgreSQL also gets a new object on each call, whereas SQL
	 * Server goes through MSSQLSwitchDBManager.getInstance().
	 */
	public static SwitchDBManager getSwitchDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return new PostgreSQLSwitchDBManager();
		case MSSQL:
			return MSSQLSwitchDBManager.getInstance();
		default:
			return new PostgreSQLSwitchDBManager();
		}
	}

	/**
	 * Ignores dbType and always delegates to CurrentTCHDDBManager.getInstance(), so the chosen
	 * dialect plays no part in which class is used here.
	 */
	public static CurrentTCHDDBManager getCurrentTCHDDBManager() {
		return CurrentTCHDDBManager.getInstance();
	}

	/**
	 * Also independent of the dialect; a new SensorDBManager is built on every call.
	 */
	public static SensorDBManager getSensorDBManager() {
		return new SensorDBManager();
	}

	/**
	 * Delegates to the dbUtils chosen at class load. If dbType is reassigned later, this helper
	 * and the two below still apply the original dialect's escaping rules while the getters switch
	 * to the new one.
	 */
	public static String escapeSpecials(String str) {
		return dbUtils.escapeSpecials(str);
	}

	/**
	 * Kept separate from escapeSpecials because a LIKE pattern gives extra meaning to wildcard
	 * characters; which characters get escaped, and how, is decided by the dialect helper.
	 */
	public static String escapeSpecialsForLike(String str) {
		return dbUtils.escapeSpecialsForLike(str);
	}

	/**
	 * Returns the dialect helper's condition text for the given string as is; the form of that
	 * condition is decided entirely inside dbUtils.
	 */
	public static String getConditionForText(String str) {
		return dbUtils.getConditionForText(str);
	}

	/**
	 * Returns a UserInfoSearchDBManager from each dialect's getObtainUserDBManager accessor, with
	 * PostgreSQL as the fallback for unknown codes.
	 */
	public static UserInfoSearchDBManager getObtainUserDBManager() {

		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLUserInfoSearchDBManager.getObtainUserDBManager();
		case MYSQL:
			return MySQLUserInfoSearchDBManager.getObtainUserDBManager();
		case MSSQL:
			return MSSQLUserInfoSearchDBManager.getObtainUserDBManager();
		default:
			return PostgreSQLUserInfoSearchDBManager.getObtainUserDBManager();
		}
	}

	public static OrganizationDBManager getObtainOrganizationDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLOrganizationDBManager.getObtainOrganizationDBManager();
		case MYSQL:
			return MySQLOrganizationDBManager.getObtainOrganizationDBManager();
		case MSSQL:
			return MSSQLOrganizationDBManager.getObtainOrganizationDBManager();
		default:
			return PostgreSQLOrganizationDBManager.getObtainOrganizationDBManager();
		}
	}

	public static GLocationDBManager getObtainGLocationDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLGLocationDBManager.getObtainGLocationDBManager();
		case MYSQL:
			return MySQLGLocationDBManager.getObtainGLocationDBManager();
		case MSSQL:
			return MSSQLGLocationDBManager.getObtainGLocationDBManager();
		default:
			return PostgreSQLGLocationDBManager.getObtainGLocationDBManager();
		}
	}

	public static NLocationDBManager getObtainNLocationDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLNLocationDBManager.getObtainNLocationDBManager();
		case MYSQL:
			return MySQLNLocationDBManager.getObtainNLocationDBManager();
		case MSSQL:
			return MSSQLNLocationDBManager.getObtainNLocationDBManager();
		default:
			return PostgreSQLNLocationDBManager.getObtainNLocationDBManager();
		}
	}

	/**
	 * Returns the current dialect's SwitchGLocRegPortListDBManager through each class's
	 * getPortDBManager accessor, with the same PostgreSQL default as the other getters.
	 */
	public static SwitchGLocRegPortListDBManager getPortDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLSwitchGLocRegPortListDBManager.getPortDBManager();
		case MYSQL:
			return MySQLSwitchGLocRegPortListDBManager.getPortDBManager();
		case MSSQL:
			return MSSQLSwitchGLocRegPortListDBManager.getPortDBManager();
		default:
			return PostgreSQLSwitchGLocRegPortListDBManager.getPortDBManager();
		}
	}

	public static TerminalPermissionDBManager getTerminalPermissionDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLTerminalPermissionDBManager.getTerminalPermissionDBManager();
		case MYSQL:
			return MySQLTerminalPermissionDBManager.getTerminalPermissionDBManager();
		case MSSQL:
			return MSSQLTerminalPermissionDBManager.getTerminalPermissionDBManager();
		default:
			return PostgreSQLTerminalPermissionDBManager.getTerminalPermissionDBManager();
		}
	}

	/**
	 * The interface comes from the masterbrowser package, while the three implementations come
	 * from the top-level mysql, mssql and postgresql packages.
	 */
	public static PermittedTerminalDBManager getPermittedTerminalDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLPermittedTerminalDBManager.getPermittedTerminalDBManager();
		case MYSQL:
			return MySQLPermittedTerminalDBManager.getPermittedTerminalDBManager();
		case MSSQL:
			return MSSQLPermittedTerminalDBManager.getPermittedTerminalDBManager();
		default:
			return PostgreSQLPermittedTerminalDBManager.getPermittedTerminalDBManager();
		}
	}

	/**
	 * Only PostgreSQL and SQL Server have import implementations here, so MYSQL reaches default
	 * and gets a PostgreSQLCSVImportDBManager. Each call builds a new manager. Callers must handle
	 * the declared DBAccessException; nothing in this body throws it directly, so any such
	 * exception comes from the constructors.
	 */
	public static CSVImportDBManager getCSVImportDBManager() throws DBAccessException {
		switch (dbType) {
		case POSTGRESQL:
			return new PostgreSQLCSVImportDBManager();
		case MSSQL:
			return new MSSQLCSVImportDBManager();
		default:
			return new PostgreSQLCSVImportDBManager();
		}
	}

	/**
	 * CSV export uses one class for every dialect, and each call returns a new instance.
	 */
	public static CSVExportDBManager getCSVExportDBManager() {
		return new CSVExportDBManager();
	}

	/**
	 * Same as CSV export: no dialect dispatch, and a new VersionDBManager on each call.
	 */
	public static VersionDBManager getVersionDBManager() {
		return new VersionDBManager();
	}

	/**
	 * Dispatches to each dialect's connection-history accessor, with PostgreSQL as the default for
	 * codes outside the three constants.
	 */
	public static TerminalConnectionHistoryDataManager getTerminalConnectionHistoryDataManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLTerminalConnectionHistoryDataManager.getTerminalConnectionHistoryDataManager();
		case MYSQL:
			return MySQLTerminalConnectionHistoryDataManager.getTerminalConnectionHistoryDataManager();
		case MSSQL:
			return MSSQLTerminalConnectionHistoryDataManager.getTerminalConnectionHistoryDataManager();
		default:
			return PostgreSQLTerminalConnectionHistoryDataManager.getTerminalConnectionHistoryDataManager();
		}
	}

	public static NoticeDBManager getNoticeDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLNoticeDBManager.getNoticeDBManager();
		case MYSQL:
			return MySQLNoticeDBManager.getNoticeDBManager();
		case MSSQL:
			return MSSQLNoticeDBManager.getNoticeDBManager();
		default:
			return PostgreSQLNoticeDBManager.getNoticeDBManager();
		}
	}

	public static ApManEventDBManager getApManEventDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLApManEventDBManager.getApManEventDBManager();
		case MYSQL:
			return MySQLApManEventDBManager.getApManEventDBManager();
		case MSSQL:
			return MSSQLApManEventDBManager.getApManEventDBManager();
		default:
			return PostgreSQLApManEventDBManager.getApManEventDBManager();
		}
	}

	/**
	 * PostgreSQL, MySQL and any unknown dbType all get the generic TroubleshootDBManager, and only
	 * SQL Server gets MSSQLTroubleshootDBManager. Every branch constructs a new object, so no
	 * instance is shared between calls.
	 */
	public static TroubleshootDBManager getTroubledshootDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return new TroubleshootDBManager();
		case MYSQL:
			return new TroubleshootDBManager();
		case MSSQL:
			return new MSSQLTroubleshootDBManager();
		default:
			return new TroubleshootDBManager();
		}

	}

	/**
	 * Independent of the dialect, like getSensorDBManager: a fresh TerminalUtilDBManager per call.
	 */
	public static TerminalUtilDBManager getTerminalUtilDBManager() {
		return new TerminalUtilDBManager();
	}

	/**
	 * The Wake-on-LAN implementations come from the masterbrowser sub-packages rather than the
	 * top-level dialect packages. Dispatch follows the same three-way pattern with a PostgreSQL
	 * default.
	 */
	public static WakeOnLANDBManager getWakeOnLANDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLWakeOnLANDBManager.getWakeOnLANDBManager();
		case MYSQL:
			return MySQLWakeOnLANDBManager.getWakeOnLANDBManager();
		case MSSQL:
			return MSSQLWakeOnLANDBManager.getWakeOnLANDBManager();
		default:
			return PostgreSQLWakeOnLANDBManager.getWakeOnLANDBManager();
		}
	}

	/**
	 * Has no MYSQL case, so with dbType set to MYSQL the default returns the PostgreSQL sensor
	 * auxiliary manager, and MySQL shares that implementation. Both dialect classes expose
	 * getDBManager() rather than an accessor named after the returned type.
	 */
	public static SensorAuxInfoDBManager getSensorAuxInfoDBManager() {
		switch (dbType) {
		case POSTGRESQL:
			return PostgreSQLSensorAuxInfoDBManager.getDBManager();
		case MSSQL:
			return MSSQLSensorAuxInfoDBManager.getDBManager();
		default:
			return PostgreSQLSensorAuxInfoDBManager.getDBManager();
		}
	}

}
