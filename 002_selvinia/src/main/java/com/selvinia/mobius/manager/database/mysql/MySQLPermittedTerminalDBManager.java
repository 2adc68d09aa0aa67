package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.masterbrowser.PermittedTerminalDBManager;

/**
 * The field is typed as the base class. The getter creates the one instance on its first call and
 * returns it afterwards.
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
	return null;
    }

    @Override
    protected String getSQLToGetBaseSwitch(String locationname, long[] ids,
	    long lastid, String lastmac, int limit) {
	return null;
    }

    @Override
    protected String getSQLToGet(long[] glocationids, long lastid,
	    String lastmac, int limit) {
	return null;
    }
}
