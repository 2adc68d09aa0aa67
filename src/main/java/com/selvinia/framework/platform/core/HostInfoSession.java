/*
 * Holds host settings in one lazily created shared instance: two Properties tables (hosts and
 * communities) and default user, community and domain names. Each setter replaces its value and
 * each getter returns it, with no copy, so callers share the same Properties objects.
 */
package com.selvinia.framework.platform.core;

import java.util.Properties;

public class HostInfoSession {
	
	private static HostInfoSession session;
	
	private String username;
	private String defaultCommunity;
	private String defaultDomain;
	
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static HostInfoSession getInstance() {
		if(session==null) {
			session = new HostInfoSession();
		}
		return session;
	}

    /**
     * Starts as an empty table, so getHostProp returns non-null until a setter passes null.
     */
    private Properties hostProp = new Properties();
    private Properties communityProp = new Properties();
    
    public void setHostProp(Properties hosts) {
    	this.hostProp = hosts;
    }
    
    public void setCommunityProp(Properties communities) {
    	this.communityProp = communities;
    }
    
    public void setDefaultUserName(String name) {
    	this.username = name;
    }
    
    public void setDefaultCommunityName(String name) {
    	this.defaultCommunity = name;
    }
    
    public void setDefaultDomain(String name) {
    	this.defaultDomain = name;
    }
    
    public Properties getHostProp() {
    	return this.hostProp;
    }
    
    public Properties getCommunityProp() {
    	return this.communityProp;
    }
    
    public String getDefaultUserName() {
    	return this.username;
    }
    
    public String getDefaultCommunity() {
    	return this.defaultCommunity;
    }
    
    public String getDefaultDomain() {
    	return this.defaultDomain;
    }

}
