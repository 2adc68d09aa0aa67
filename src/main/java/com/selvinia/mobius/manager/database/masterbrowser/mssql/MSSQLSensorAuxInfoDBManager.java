/*
 * Supplies the SQL Server form of a match suffix through one shared instance that is created when
 * the class loads.
 */
package com.selvinia.mobius.manager.database.masterbrowser.mssql;

import com.selvinia.mobius.manager.database.SensorAuxInfoDBManager;

public class MSSQLSensorAuxInfoDBManager extends SensorAuxInfoDBManager
{

    private static final MSSQLSensorAuxInfoDBManager INSTANCE = new MSSQLSensorAuxInfoDBManager();

    public static MSSQLSensorAuxInfoDBManager getDBManager()
    {
        return INSTANCE;
    }

    /**
     * T-SQL joins strings with +, so this suffix appends a % wildcard.
     */
    @Override
    protected String getMatchString()
    {
        return "+ '%'";
    }
}
