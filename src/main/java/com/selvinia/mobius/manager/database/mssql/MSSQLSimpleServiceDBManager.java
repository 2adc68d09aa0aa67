/*
 * SQL Server service data manager that inherits all of its behavior from its parent.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.SimpleServiceDBManager;

public class MSSQLSimpleServiceDBManager extends SimpleServiceDBManager {
}
