/*
 * Loads database settings from config/db.properties, sets the shared static dbutils to the
 * utilities matching the configured database type, and then opens a connection held in the
 * instance field dbConnection. createDBConnection must run before either field is used. A
 * configuration that cannot be loaded stops the process, while a failed connection is reported to
 * the caller as DBAccessException.
 */
package com.selvinia.mobius.tool.csvip2.csvpreprocessortool;

import com.selvinia.db.DBConfigParser;
import com.selvinia.db.DBConfigValue;
import com.selvinia.db.DBConnectionFactory;
import com.selvinia.db.DBPropertiesFormatException;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.manager.database.DBUtils;
import com.selvinia.mobius.manager.database.mssql.MSSQLDBUtils;
import com.selvinia.mobius.manager.database.mysql.MySQLDBUtils;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLDBUtils;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.logging.Level;

/**
 * 
 * 
 * DBのコネクションを作成するクラス
 */


public class CreateDBConnection {
	
	/**
	 * Null until createDBConnection succeeds for this instance.
	 */
	protected DBConnection dbConnection;
	static final String DBCONF_DEF = "config/db.properties";
	/**
	 * Static, so the most recently created connection decides the database dialect for every user
	 * of dbutils.
	 */
	public static DBUtils dbutils;
	
	public void createDBConnection() throws DBAccessException {
		
		DBConfigParser newParser = new DBConfigParser();
		String newprop = DBCONF_DEF;
		try {
		    // A missing or malformed configuration ends the process with exit status 0 instead of
		    // throwing.
		    if(!newParser.load(newprop)) {
		    	Logger.EVENT.warning("[ERROR]Failed to load the db configuration file " + newParser);
		        System.exit(0);
		    }
		}
		catch(DBPropertiesFormatException e1) {
			Logger.EVENT.warning("[ERROR]Database configuration file 'db.properties' is invalid.");
		    Logger.EXCEPTION.warning(e1.getMessage());
		    System.exit(0);
		}
		// Reached only after a successful load, since both failure paths exit the process.
		DBConfigValue newConfig = newParser.getConfigValue();
		
		// データベースタイプでDBUtilsを切り替えます。
		if (newConfig.getType() != null && (newConfig.getType().equals("MSSQLServer") || newConfig.getType().startsWith("MSSQLServer"))) {
			dbutils = new MSSQLDBUtils();
		} else if ("MySQL".equals(newConfig.getType())) {
			dbutils = new MySQLDBUtils();
		} else {
			dbutils = new PostgreSQLDBUtils();
		}
		try {
			// dbutils has already been switched at this point, so it follows the new configuration
			// even when connecting fails.
			dbConnection = new DBConnectionFactory(newConfig).createDBConnection();
			Logger.EVENT.fine("Database connection was created correctly. / " + newConfig.toString());
		} catch (SQLException e) {
				Logger.EVENT.warning("[ERROR]Failed to create database connection.");
				Logger.EXCEPTION.log(Level.WARNING, "While new dbconnection is created.", e);
				// On failure the SQLException is wrapped and dbConnection keeps its previous
				// value.
				throw new DBAccessException(e);
		}
	}
}
