/*
 * Plain holder for one database's connection settings, filled by DBConfigParser.getConfigValue and
 * read by DBConnectionFactory; with no initialisers, unset strings are null and port is 0.
 */
package com.selvinia.db;

public class DBConfigValue {
    
    protected String hostIP;
    protected String type;
    protected String name;
    protected String user;
    protected String password;
    protected String encoding;
   
    protected int port;
    
    protected String queryLogger;
    protected String poolLogger;
    
    /**
     * driver names the JDBC driver class; urlStr, when set, is used as the whole connection
     * address, and host, port and the other parts are then not needed to connect.
     */
    protected String driver;
    protected String urlStr;

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getQueryLogger() {
        return queryLogger;
    }

    public void setQueryLogger(String queryLogger) {
        this.queryLogger = queryLogger;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getHostIP() {
        return hostIP;
    }

    public void setHostIP(String hostIP) {
        this.hostIP = hostIP;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
    public String getURL() {
        return urlStr;
    }

    public void setURL(String aURLStr) {
        urlStr = aURLStr;
    }

    /**
     * The password is never printed, so the result can be logged; driver, URL and the logger
     * fields are left out as well.
     */
    public String toString() {
        return "[Host:" + hostIP + ", Type:" + type + ", Name:" + name
                + ", User:" + user + ", Password:***** Encoding:" + encoding
                + ", Port:" + port +"]";
    }
    
    /**
     * Returns true only when every string field it inspects is non-blank after trimming and port
     * is at least 100. Driver, URL and the logger fields are not inspected, so a URL-only
     * configuration returns false. Example: port 99 gives false even with all strings set.
     */
    public boolean checkProperty(){
        if (  hostIP == null || hostIP.trim().equals("")
           || type == null || type.trim().equals("")
           || name == null || name.trim().equals("")
           || user == null || user.trim().equals("")
           || password == null || password.trim().equals("")
           || encoding == null || encoding.trim().equals("")
           || port < 100  || encoding.trim().equals("")){
            return false;
        }
        return true;
    }

    public String getPoolLogger() {
        return poolLogger;
    }

    public void setPoolLogger(String poolLogger) {
        this.poolLogger = poolLogger;
    }

}
