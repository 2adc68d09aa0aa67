/*
 * Provides a shared SQL Server wake-on-LAN manager that is created on first use. Its only override
 * is the match suffix.
 */
package com.selvinia.mobius.manager.database.masterbrowser.mssql;

import com.selvinia.mobius.manager.database.WakeOnLANDBManager;

public class MSSQLWakeOnLANDBManager extends WakeOnLANDBManager
{
    private static WakeOnLANDBManager wakeOnLANDBManager;

    public static WakeOnLANDBManager getWakeOnLANDBManager()
    {
        if (wakeOnLANDBManager == null)
        {
            wakeOnLANDBManager = new MSSQLWakeOnLANDBManager();
        }
        return wakeOnLANDBManager;
    }

    /**
     * T-SQL's + joins strings, so this appends a % wildcard. The leading space keeps it apart from
     * the text before it.
     */
    @Override
    protected String getMatchString()
    {
        return " + '%'";
    }
}
