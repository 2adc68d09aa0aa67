/*
 * Turns a DBConfigValue into live JDBC connections. The constructor resolves a driver class and a
 * numeric database kind from the driver and type settings, then loads that class once. Driver
 * failures surface from the constructor as SQLException, so a constructed factory has already
 * loaded its driver. Each later createConnection call uses the configured URL as-is, or builds one
 * for that kind, and opens it through DriverManager.
 */
package com.selvinia.db;

import com.selvinia.db.pool.DBConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;

public class DBConnectionFactory {

    private DBConfigValue    dbConfig;
    /**
     * 0 means no known type; 1 is MySQL, 2 PostgreSQL, 3 MSSQLServer or MSSQLServer2000, 4
     * MSSQLServer2005, matching the names tested in init.
     */
    private int                driverValue = 0;  
    
    public DBConnectionFactory(DBConfigValue value) throws SQLException {
        init(value);
    }
    
    /**
     * Type names are compared ignoring case, so "mysql" and "MySQL" both give 1.
     */
    private void init(DBConfigValue config) throws SQLException{
        dbConfig = config;
        String    driver             = dbConfig.getDriver();
        String    dbType             = dbConfig.getType();
        
        // An explicit driver wins, and the type then only chooses the URL format; an unknown or
        // missing type leaves driverValue at 0, so createConnection then needs a configured URL.
        if (driver != null){
            DPLogger.DB_LOG.info("Setting DB Driver = " + driver);
            if (dbType != null){
                if (dbType.equalsIgnoreCase("MySQL"))            {
                    driverValue = 1;
                }
                else if (dbType.equalsIgnoreCase("PostgreSQL"))     {
                    driverValue = 2;
                }
                else if (dbType.equalsIgnoreCase("MSSQLServer") 
                        || dbType.equalsIgnoreCase("MSSQLServer2000"))     {
                    driverValue = 3; //2000
                }
                else if (dbType.equalsIgnoreCase("MSSQLServer2005"))    {
                    driverValue = 4;
                }
            }
        }else{            
            // Without a driver, the type picks both the driver class and driverValue, so the type
            // must be non-null here. A type outside the four names leaves driver null, and the
            // forName call below then fails and reaches the generic catch.
            DPLogger.DB_LOG.info("Setting DB Driver. DBTYPE=" + dbType);
            
            if (dbType.equalsIgnoreCase("MySQL"))            {
                driver      = "com.mysql.jdbc.Driver";
                driverValue = 1;
            }else if (dbType.equalsIgnoreCase("PostgreSQL"))     {
                driver      = "org.postgresql.Driver";
                driverValue = 2;
            }
            else if (dbType.equalsIgnoreCase("MSSQLServer") 
                    || dbType.equalsIgnoreCase("MSSQLServer2000"))     {
                driver      = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
                driverValue = 3;    //2000
            }
            else if (dbType.equalsIgnoreCase("MSSQLServer2005"))    {
                driver      = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
                driverValue = 4;
            }
        }
        try {
            // Loading the class runs its static initializer, which by JDBC convention registers
            // the driver with DriverManager; createConnection relies on that registration.
            Class.forName(driver).newInstance();
            DPLogger.DB_LOG.info("Loading DB driver class. DRIVER=" + driver);
            
            
        } catch (ClassNotFoundException classNotFoundException) {
            DPLogger.DB_LOG.warning("ClassNotFoundException while Loading DataBase Driver. ERROR=" + classNotFoundException.getMessage());
            DPLogger.EXCEPTION.log(Level.WARNING, "ClassNotFoundException while Loading DataBase Driver", classNotFoundException);
            throw new SQLException(classNotFoundException.getMessage());
        } catch (InstantiationException instantiationException) {
            DPLogger.DB_LOG.warning("InstantiationException while Loading DataBase Driver. ERROR=" + instantiationException.getMessage());
            DPLogger.EXCEPTION.log(Level.WARNING, "InstantiationException while Loading DataBase Driver", instantiationException);
            throw new SQLException(instantiationException.getMessage());
        } catch (IllegalAccessException illegalAccessException) {
            DPLogger.DB_LOG.warning("IllegalAccessException while Loading DataBase Driver. ERROR=" + illegalAccessException.getMessage());
            DPLogger.EXCEPTION.log(Level.WARNING, "IllegalAccessException while Loading DataBase Driver", illegalAccessException);
            throw new SQLException(illegalAccessException.getMessage());
        } catch (Exception e){
            DPLogger.DB_LOG.warning("Failed to load the DB driver. ERROR=" + e.getMessage());
            DPLogger.EXCEPTION.log(Level.WARNING,"While loading DB driver.",e);
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Wraps a fresh connection in DBConnection; each call opens a new connection through
     * DriverManager.
     */
    public DBConnection createDBConnection() throws SQLException {
        return new DBConnection(createConnection());                
    }
        
    protected Connection createConnection() throws SQLException{
        Connection connection = null;
        
        // toString masks the password, so this line does not log it.
        DPLogger.DB_LOG.info("Creating connection for CONFIG=" + dbConfig.toString());
        
        if (dbConfig.getURL() != null){
            DPLogger.DB_LOG.info("Creating connection by \"" + dbConfig.getURL() +"\"");
            connection = DriverManager.getConnection(dbConfig.getURL());
        }else if (driverValue == 1){
            connection = DriverManager.getConnection("jdbc:mysql://" + dbConfig.getHostIP()
                    + ":" + dbConfig.getPort() + "/" + dbConfig.getName() + "?user=" + dbConfig.getUser()
                    + "&password=" + dbConfig.getPassword() + "&useUnicode=true&characterEncoding=" + dbConfig.getEncoding()
                    );
        }else if (driverValue == 2){
            // PostgreSQL is the only branch that passes user and password as separate arguments
            // rather than inside the URL.
            connection = DriverManager.getConnection("jdbc:postgresql://" + dbConfig.getHostIP()
                                                      + ":" + dbConfig.getPort() + "/" + dbConfig.getName()
                                                      + "?charSet=" + dbConfig.getEncoding()
                                                      , dbConfig.getUser(), dbConfig.getPassword());

        }
        else if (driverValue == 3){//2000
            connection = DriverManager.getConnection("jdbc:microsoft:sqlserver://" + dbConfig.getHostIP()
                                                      + ":" + dbConfig.getPort()  + ";DatabaseName=" + dbConfig.getName()
                                                      + ";User="     + dbConfig.getUser() + ";Password=" + dbConfig.getPassword());
        }else if (driverValue == 4){
            connection = DriverManager.getConnection("jdbc:sqlserver://" + dbConfig.getHostIP() + ":" 
                                                      + dbConfig.getPort()  + ";databaseName=" + dbConfig.getName()
                                                      + ";user=" + dbConfig.getUser() + ";password=" + dbConfig.getPassword());
        }
        else{
            // Reached when no URL is configured and driverValue is still 0.
            DPLogger.DB_LOG.warning("Colud not create connection since the url and db type doesn't exist.");
            
            throw new java.sql.SQLException("Colud not create connection since the url and db type doesn't exist.");
        }
        
        return connection;
        
    }

}
