package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.masterbrowser.PermittedTerminalDBManager;

/**
 * The field is typed as the base class. The getter creates the one instance on its first call and
 * returns it afterwards. The queries are those of the PostgreSQL class: SELECT, the column list, the
 * base clause and a LIMIT when limit is positive.
 */
public class MySQLPermittedTerminalDBManager extends
	PermittedTerminalDBManager {
    private static PermittedTerminalDBManager permittedTerminalDBManager;
    
    private MySQLPermittedTerminalDBManager() {
    };
    
    public static PermittedTerminalDBManager getPermittedTerminalDBManager() {
        if (permittedTerminalDBManager == null) {
            permittedTerminalDBManager = new MySQLPermittedTerminalDBManager();
        }
        return permittedTerminalDBManager;
    }

    @Override
    protected String getSQLToGetBasePort(String locationname, long[] ids,
	    long lastid, String lastmac, int limit) {
	return "SELECT " + getPTLColumns() + getSQLToGetBasePort(locationname, ids, lastid, lastmac)
		+ (0 < limit ? " LIMIT " + limit : "");
    }

    @Override
    protected String getSQLToGetBaseSwitch(String locationname, long[] ids,
	    long lastid, String lastmac, int limit) {
	return "SELECT DISTINCT " + getPTLColumns() + getSQLToGetBaseSwitch(locationname, ids, lastid, lastmac)
		+ (0 < limit ? " LIMIT " + limit : "");
    }

    @Override
    protected String getSQLToGet(long[] glocationids, long lastid,
	    String lastmac, int limit) {
	return "SELECT " + getPTLColumns() + getSQLToGet(glocationids, lastid, lastmac)
		+ (0 < limit ? " LIMIT " + limit : "");
    }
}
