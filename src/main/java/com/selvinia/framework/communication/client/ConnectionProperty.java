package com.selvinia.framework.communication.client;

import java.util.Locale;

public class ConnectionProperty {
    private String serverName = null;
    private int rmiPort = 0;
    private String bindName = null;

    public ConnectionProperty(){}

    public ConnectionProperty(String serverName, int rmiPort, String bindName){
        this.serverName = serverName;
        this.rmiPort = rmiPort;
        this.bindName = bindName;
    }

    public boolean equals(Object object){
        if (!(object instanceof ConnectionProperty)){
            return false;
        }

        ConnectionProperty other = (ConnectionProperty)object;
        // A null bind name or server name on this side makes the result false, even when the other
        // side holds the same nulls.
        if (bindName==null || !(bindName.equals(other.bindName))){
            return false;
        } else if (rmiPort!=other.rmiPort){
            return false;
        } else if (serverName==null || !(serverName.equalsIgnoreCase(other.serverName))){
            return false;
        } else {
            return true;
        }
    }

    public String asURLString(){
        StringBuffer sb = new StringBuffer("rmi://");
        sb.append(serverName).append(":").append(""+rmiPort).append("/").append(bindName);
        return sb.toString();
    }

    /**
     * Both names must be non-null, because new String(null) throws NullPointerException.
     */
    public Object clone(){
        return new ConnectionProperty(new String(serverName), rmiPort, new String(bindName));
    }

    /**
     * Built from the same three fields that equals compares. Do not change the fields of an
     * instance already used as a map key, or lookups will miss it.
     */
    public int hashCode(){
        // Fixed-locale case folding makes names that differ only in case hash alike, matching
        // equalsIgnoreCase in equals.
        String name = serverName==null ? null : serverName.toUpperCase(Locale.ENGLISH).toLowerCase(Locale.ENGLISH);
        return ("rmi://"+name+":"+rmiPort+"/"+bindName).hashCode();
    }

    public String getBindName() {
        return bindName;
    }

    public void setBindName(String bindName) {
        this.bindName = bindName;
    }

    public int getRmiPort() {
        return rmiPort;
    }

    public void setRmiPort(int rmiPort) {
        this.rmiPort = rmiPort;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
