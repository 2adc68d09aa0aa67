/*
 * An empty SimpleServiceDBManager subclass with no getter and no overrides.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.SimpleServiceDBManager;

public class MySQLSimpleServiceDBManager extends SimpleServiceDBManager {
}
