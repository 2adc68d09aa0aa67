/*
 * Holds this package's shared java.util.logging loggers as static fields. The query and pool
 * loggers start switched off and record nothing until initQueryLog or initPoolLog attaches a daily
 * file handler to them.
 */
package com.selvinia.db;

import com.selvinia.framework.logging.DailyFileHandler;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DPLogger {
    
    public static Logger DB_LOG        = 
        Logger.getLogger("DBLOG");    
    public static Logger EXCEPTION   = 
        Logger.getLogger("EXCEPTION");
    public static Logger DB_QUERY = Logger.getLogger("DB_QUERY");
    
    static {
        DB_QUERY.setLevel(Level.OFF);
    }
    
    public static Logger POOL_LOG = Logger.getLogger("DB_POOL");
    static {
        POOL_LOG.setLevel(Level.OFF);
    }
    
    public static Logger EVENT    = Logger.getLogger("EVENT");
    
    /**
     *Set value for logger of query
     */
    public static void initQueryLog(String queryLog) {
        // Any exception while building the handler leaves the query logger off rather than
        // reaching the caller.
        try{
            Handler loghandler = new DailyFileHandler(queryLog);
            loghandler.setFormatter(new DBQueryLogFormatter());
            // Stops records from also reaching parent handlers, so query lines go only to this
            // file.
            DB_QUERY.setUseParentHandlers(false);
            DB_QUERY.addHandler(loghandler);
            loghandler.setLevel(Level.ALL);
            DB_QUERY.setLevel(Level.ALL);
        }catch(Exception e){
            DB_QUERY.setLevel(Level.OFF);
        }
    }
    
    /**
     * Same setup as initQueryLog, applied to the pool logger with the same formatter and the same
     * fallback to off.
     */
    public static void initPoolLog(String poolLog) {
        try{
            Handler loghandler = new DailyFileHandler(poolLog);
            loghandler.setFormatter(new DBQueryLogFormatter());
            POOL_LOG.setUseParentHandlers(false);
            POOL_LOG.addHandler(loghandler);
            loghandler.setLevel(Level.ALL);
            POOL_LOG.setLevel(Level.ALL);
        }catch(Exception e){
            POOL_LOG.setLevel(Level.OFF);
        }
    }
}
