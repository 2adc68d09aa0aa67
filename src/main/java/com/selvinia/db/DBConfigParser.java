/*
 * Loads database connection settings from a properties file and turns them into a DBConfigValue.
 * load picks a source and reads it into the shared prop table. It then calls checkProperty, which
 * rejects incomplete settings and logs every entry. getConfigValue later copies the trimmed values
 * into a fresh DBConfigValue, so load must run first or every field of the result keeps its
 * default.
 */
package com.selvinia.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

public class DBConfigParser {

    /**
     * Keys looked up in the properties file; as with any Properties lookup, matching is
     * case-sensitive.
     */
    private final String DB_TYPE_TAG    = "DB_TYPE";
    private final String DRIVER_TAG     = "DRIVER";
    private final String URL_TAG        = "URL";
    private final String HOSTIP_TAG     = "HOSTIP";//ADDRESS
    private final String DBPORT_TAG     = "DBPORT";
    private final String DATABASE_TAG   = "DATABASE";//DATABASE_NAME
    private final String USER_TAG       = "USER";
    private final String PASSWORD_TAG   = "PASSWORD";
    private final String ENCODING_TAG      = "ENCODING";
    private final String DB_QUERY_TAG         = "DB_QUERY";

    /**
     * Shared by load, checkProperty and getConfigValue; Properties.load adds entries without
     * clearing old ones, so a second load keeps keys from the first unless the new source
     * overrides them.
     */
    protected Properties prop;
    
    protected final String CONF_FILE = "./config/db.properties";
    private final String PROP_FILE = "/db.properties";

    
    /**
     * Path chosen by the last load call, reported by getConFileName.
     */
    protected String confile;
    
    public DBConfigParser() {
        prop = new Properties();
    }
    /**
     * Tries three sources in order and stops at the first that exists: the path as a file, then
     * the classpath resource /db.properties, then the classpath resource named by the path with a
     * leading slash. Returns false when none is found or reading fails with IOException; a
     * DBPropertiesFormatException from checkProperty is not caught here and reaches the caller.
     */
    public boolean load(String fileName) throws DBPropertiesFormatException {
        
        // A null name falls back to the default relative path, which resolves against the working
        // directory.
        if (fileName == null){
            confile = CONF_FILE;            
        }else{
            confile = fileName;
        }
        
        try {
            
            File file = new File(confile);
            
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    prop.load(in);
                }
                checkProperty();
                return true;
            }else{
                
                // This resource name is fixed, so it is tried whatever name was passed, whenever
                // that name is not an existing file.
                InputStream is = this.getClass().getResourceAsStream(PROP_FILE);
                if (is != null) {
                    prop.load(is);
                    is.close();
                    checkProperty();
                    return true;
                }else{ 
                    // Example: load("conf/x.properties") reaches this step as the resource
                    // "/conf/x.properties".
                    URL  url       = this.getClass().getResource("/"+confile);
                    if (url != null){
                        try (InputStream in = url.openStream()) {
                            prop.load(in);
                        }
                        checkProperty();
                        return true;
                    }else{
                        DPLogger.DB_LOG.warning("Uanble to load the dbconfig.proprites. FILE=" + fileName);
                    }
                }
            }
        }catch (IOException e){
            DPLogger.DB_LOG.warning("Failed to load dbconfig.proprites. FILE=" + fileName + " ERROR=" + e.getMessage());
            DPLogger.EXCEPTION.log(Level.WARNING,"While the config file is loading. ",e);
        }
        return false;
    }
    
    public boolean load() throws DBPropertiesFormatException {
        return load(CONF_FILE);
    }

    /**
     * Either DRIVER or DB_TYPE must be present. When URL is set, the checks on host, port,
     * database, encoding, user and password are all skipped. Otherwise each of those keys must
     * exist, and DBPORT must parse as an integer after trimming. Checking stops at the first
     * missing key, whose name goes into the exception message.
     */
    protected void checkProperty() throws DBPropertiesFormatException {

        if (prop.getProperty(DRIVER_TAG) == null && prop.getProperty(DB_TYPE_TAG) == null){
            throw new DBPropertiesFormatException("Could not find  " + DB_TYPE_TAG);
        }else if (prop.getProperty(URL_TAG) == null){
            if (prop.getProperty(HOSTIP_TAG) == null){
                throw new DBPropertiesFormatException("Could not find  " + HOSTIP_TAG);
            }else if (prop.getProperty(DBPORT_TAG) == null){
                throw new DBPropertiesFormatException("Could not find  " + DBPORT_TAG);
            }else{
                try {
                    // Parsed only to validate; the value is discarded here and parsed again in
                    // getConfigValue.
                    Integer.parseInt(prop.getProperty(DBPORT_TAG).trim());
                }catch (NumberFormatException e){
                    throw new DBPropertiesFormatException("Could not read  " + DBPORT_TAG);
                }
            }
            
            if ( prop.getProperty(DATABASE_TAG) == null){
                throw new DBPropertiesFormatException("Could not find  " + DATABASE_TAG);
            }else if (prop.getProperty(ENCODING_TAG) == null){
                throw new DBPropertiesFormatException("Could not find  " + ENCODING_TAG);
            }else if ( prop.getProperty(USER_TAG) == null){
                throw new DBPropertiesFormatException("Could not find  " + USER_TAG);
            }else if (prop.getProperty(PASSWORD_TAG) == null){
                throw new DBPropertiesFormatException("Could not find  " + PASSWORD_TAG);
            }
        }
        
        DPLogger.EVENT.config("Following records are read from database configuration to the file. File = " + CONF_FILE + ".");

        Iterator iter = prop.keySet().iterator();

        while (iter.hasNext()){
            String key = (String) iter.next();
            String val = (String)prop.get(key);
            // the password is masked in the log
            if (PASSWORD_TAG.equals(key)) val = "*****";
            // Masking matches only the exact key PASSWORD; any other key is logged with its value
            // in full.
            DPLogger.EVENT.config("\t" + key + "=" + val);
        }
    }

    /**
     * Each key absent from prop leaves its field unset: null for strings, 0 for the port.
     */
    public DBConfigValue getConfigValue(){
        
        DBConfigValue dbAtt = new DBConfigValue();

        if (prop.getProperty(DB_TYPE_TAG) != null){
            dbAtt.setType(prop.getProperty(DB_TYPE_TAG).trim());
        }
        
        if (prop.getProperty(HOSTIP_TAG) != null){
            dbAtt.setHostIP(prop.getProperty(HOSTIP_TAG).trim());
        }

        // parseInt throws NumberFormatException for a non-numeric port; checkProperty guarantees a
        // number only when URL was absent.
        if (prop.getProperty(DBPORT_TAG) != null){
            dbAtt.setPort(Integer.parseInt(prop.getProperty(DBPORT_TAG).trim()));
        }
        
        if (prop.getProperty(DATABASE_TAG) != null){
            dbAtt.setName(prop.getProperty(DATABASE_TAG).trim());
        }

        if (prop.getProperty(USER_TAG) != null){
            dbAtt.setUser(prop.getProperty(USER_TAG).trim());
        }

        if (prop.getProperty(PASSWORD_TAG) != null){
            dbAtt.setPassword(prop.getProperty(PASSWORD_TAG).trim());
        }
        
        if (prop.getProperty(ENCODING_TAG) != null){
            dbAtt.setEncoding(prop.getProperty(ENCODING_TAG).trim());
        }

        if (prop.getProperty(DRIVER_TAG) != null){
            dbAtt.setDriver(prop.getProperty(DRIVER_TAG).trim());
        }

        if (prop.getProperty(URL_TAG) != null){
            dbAtt.setURL(prop.getProperty(URL_TAG).trim());            
        }
                
        if (prop.getProperty(DB_QUERY_TAG) != null){
            dbAtt.setQueryLogger(prop.getProperty(DB_QUERY_TAG).trim());
        }
        
        return dbAtt;
    }

    
    public String getConFileName(){
        return confile;
    }
}
