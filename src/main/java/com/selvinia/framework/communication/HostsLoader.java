/*
 * Reads the local host's IP address, host name and numeric ID once, in the private constructor,
 * and shares them through one lazily created instance. The constructor loads config/LocalHost.conf
 * as properties and logs every entry. It then uses LOCAL_HOST_IPADDRESS if that key is present, or
 * otherwise asks InetAddress for the local host. The ID comes from the ID key and falls back to 0.
 * The setters can replace the address and host name after construction.
 */
package com.selvinia.framework.communication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

/**
 * This class is used for getting the local host IPAddress and hostName.
 *
 */
public class HostsLoader{
	
	private String ipAddress;
	
	private String hostName;
	
	private int id;

	/**
	 * The constructor sets this to 4 when the InetAddress lookup fails.
	 */
	private int error;
	
	private static HostsLoader localHostFinder;
	
	/**
	 * The first call runs the constructor, so the file read and the address lookup happen at that
	 * point; later calls return the same object.
	 */
	public static HostsLoader getInstance(){
		if(localHostFinder == null){
			localHostFinder = new HostsLoader();
		}
		return localHostFinder;
	}
	
	public String getIPAddress(){
		return ipAddress;
	}

	public void setIPAddress(String ipAddress){
		this.ipAddress = ipAddress;
	}
	
	public String getHostName(){
		return hostName;
	}
	
	public void setHostName(String hostName){
		this.hostName = hostName;
	}

	public int getID(){
		return id;
	}
	
	public int getError(){
		return error;
	}
	
	private HostsLoader() {
		Properties prop = new Properties();
		InputStream is = getInputStream("config/LocalHost.conf");
		// When the file is missing, prop stays empty, so the code below falls back to InetAddress
		// for the address and to 0 for the ID.
		if (is != null) {
			try {
				prop.load(is);
			} catch (IOException e) {
				FCLogger.exception.log(Level.WARNING,
					"Unable to load config/LocalHost.conf", e);
			} finally {
				try {
					// The stream is closed in finally, so it is released even when load throws.
					is.close();
				} catch (IOException ignored) {
				}
			}
		}
		FCLogger.event.config("Following records are read from LocalHost configuration to the file. "
				+ "File = config/LocalHost.conf.");
		Iterator iter = prop.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String val = (String) prop.get(key);
			FCLogger.event.config("\t" + key + "=" + val);
		}
		ipAddress = prop.getProperty("LOCAL_HOST_IPADDRESS");
		if (ipAddress == null) {
			try {
				InetAddress address = InetAddress.getLocalHost();
				ipAddress = address.getHostAddress();
				hostName = address.getHostName();
			} catch (UnknownHostException e) {
				FCLogger.exception.log(Level.WARNING,
					"Unable to find local host address", e);
				error = 4;
				ipAddress = "127.0.0.1";
				hostName = "localhost";
			}
		} else {
			ipAddress = ipAddress.trim();
			hostName = ipAddress;
		}
		String idStr = prop.getProperty("ID");
		if (idStr == null) {
			id = 0;
		} else {
			try {
				// A value such as "abc" fails to parse and logs a warning, leaving id at 0.
				id = Integer.parseInt(idStr);
			} catch (NumberFormatException e) {
				FCLogger.debug.warning(
						"LOCAL_HOST_ID is not configured correctly: " + idStr);
				id = 0;
			}
		}
		FCLogger.debug.info("LOCAL HOST IPADDRESS is configured as :"
				+ ipAddress);
		FCLogger.debug.info("LOCAL HOST ID is configured as :"
				+ id);
		FCLogger.event.info("LOCAL HOST IPADDRESS is configured as :"
				+ ipAddress);
		FCLogger.event.info("LOCAL HOST ID is configured as :"
				+ id);
	}

	private String getFromConfig(String fileName) {

		InputStream is = getInputStream(fileName);
		if (is == null) {
			FCLogger.debug.info("config/LocalHost.conf is absent, local host will be fetched from InetAddress");
			error = 1;
			return null;
		}

		try {
			BufferedReader bReader = new BufferedReader(new InputStreamReader(is));

			String line = null;
			int indexOfEquals = -1;
			boolean localHostFound = false;

			while((line = bReader.readLine()) != null){
				line = line.trim();

				if(line.trim().length() == 0){
					continue;
				}

				if(line.startsWith("#")){
					continue;
				}else if(line.startsWith("LOCAL_HOST_IPADDRESS")){
					localHostFound = true;
					indexOfEquals = line.indexOf("=");

					if(indexOfEquals > -1){
						error = 0;
						ipAddress = line.substring(indexOfEquals + 1).trim();
					}else{
						error = 3;
					}
				}else{
					error = 2;
				}
			}
			//if LOCAL_HOST_IPADDRESS is missing from the LocalHost.conf
			if(!localHostFound){
				error = 2;
			}
		}catch(Exception exp){
			error = 1;
		}

		return ipAddress;
	}

    /**
     * Tries the name as a file path first, then as a classpath resource with a leading slash added
     * so that it resolves from the classpath root.
     */
    private InputStream getInputStream(String fileName) {
        if (fileName == null)
            return null;
        try {
            if (new File(fileName).exists()) {
                return new FileInputStream(fileName);
            }
            if (!fileName.startsWith("/")) {
            	fileName = "/" + fileName;
            }
            URL url = getClass().getResource(fileName);
            // Returns null when no resource matches, or when opening the stream fails.
            if (url == null)
                return null;
            try {
                return url.openStream();
            } catch (IOException e) {
                FCLogger.debug.info("IOException reading - " + fileName);
                FCLogger.exception.log(Level.WARNING,
                		"IOException reading - " + fileName, e);
                return null;
            }
        } catch(Exception exp){
        	// Any other failure while locating the file also gives null, which callers treat the
        	// same as an absent file.
        	return null;
        }

    }
	
}
