/*
 * An empty DBUtils subclass; all behavior is inherited unchanged.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.DBUtils;

public class MySQLDBUtils extends DBUtils {

}
