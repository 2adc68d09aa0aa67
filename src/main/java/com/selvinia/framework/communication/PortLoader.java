package com.selvinia.framework.communication;

import com.selvinia.framework.exception.ConfigAttributesNotFound;
import com.selvinia.framework.exception.ConfigFileNotFound;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class loads and parses config file,
 * and gets port number specification from the file.
 *
 */
public class PortLoader {
	
	
	private Logger debugLogger = FCLogger.debug;

	private Logger exceptionLogger = FCLogger.exception;
	
	/** Default RMI port number */
    private static final int DEFAULT_RMI_PORT = 1099;
    
    /** Config file path */
    private File configFile;
    
    /** Flag that represents whether the config file is loaded or not */
    private boolean configLoaded = false;
    
    private Properties prop = new Properties();
    

    
	
	/**
	 * One shared instance, so every caller sees the same prop and configFile.
	 */
	private static PortLoader loader = null;
	/**
	 * Return PortLoader instance.
	 * This is singleton class.
	 * @return PortLoader object
	 */
	public static PortLoader getInstance(){
		if(loader == null){
			loader = new PortLoader();
		}
		return loader;
	}
	
	
	/**
	 * Gets RMI port number.
	 * @return RMI port number
	 */
	public int getRMIPort(){
		// Falls back to 1099 when load() has not succeeded, or when the key is missing, unparsable
		// or out of range.
		return getSpecificPort("RMI_PORT", DEFAULT_RMI_PORT);
	}
	
	public int getRMIComPort(){
		return getSpecificPort("RMI_COMPORT", 0);
	}
	
	public String getServerName(String configFile) throws ConfigFileNotFound {
		return loadServerName(configFile);
	}
	
	/**
	 * Gets port number of a specified key name.
	 * If fails gets a number from the config file,
	 * returns a default port number specified by the argument.
	 * @param port key name
	 * @param defaultPort port number used on failure
	 * @return specified port number
	 */
	public int getSpecificPort(String port, int defaultPort){
		
		// Accepted range is 0 to 65535 inclusive. For example, 70000 or -1 log a warning and
		// return defaultPort, while 0 is kept.
		int num = defaultPort;
		try{
			num = getSpecificPort(port);
			if( num < 0 ){
				debugLogger.warning("Specified port is negative number: " + num);
				num = defaultPort;
			}
			else if( num > 0xFFFF ){
				debugLogger.warning("Specified port is too large: " + num);
				num = defaultPort;
			}
			else{
				debugLogger.config("Port number for " + port + " is " + num);
			}
		}
		catch (ConfigFileNotFound e){
			// num still holds defaultPort here, because the exception is thrown before it is
			// assigned.
			debugLogger.warning(e.getLocalizedMessage() + ", using default port: " + num);
		}
		catch (ConfigAttributesNotFound e){
			debugLogger.warning(e.getLocalizedMessage() + ", using default port: " + num);
		}
		
		return num;
		
	}
	
    /**
     * Gets a port number by specifying a key name.
     * @param port key name
     */
    public int getSpecificPort(String port) throws ConfigFileNotFound, ConfigAttributesNotFound{
        // load() must succeed first. Until then every lookup throws, and the two-argument overload
        // returns its default.
        if( !configLoaded )
            throw new ConfigFileNotFound("PortLoader.load() was not called");
        
        String portStr = prop.getProperty(port);
        if( portStr == null )
            throw new ConfigAttributesNotFound("Port number for " + port + " is not specified");
        try{
        	// Trimming lets "1099 " parse as 1099.
        	return Integer.parseInt(portStr.trim());
        }
        catch(NumberFormatException e){
        	throw new ConfigAttributesNotFound("Could not parse port number: " + portStr + " for " + port);
        }
        
    }
	
	
    /**
     * Private constructor; use getInstance().
     */
    private PortLoader(){
    	
    }
	
    /**
     * Loads a Configuration file for the port number.
     *
     * @param file file name
     */
    public void load(String file) throws ConfigFileNotFound {
    	
    	File f = new File(file);
        // configFile is recorded before reading. A repeat call with the same path returns at once,
        // even if the earlier attempt threw and configLoaded is still false.
        if( configFile == null || !configFile.equals(f))
            configFile = f;
        else
            return;
        
        InputStream is = null;
        try{
            
            if(configFile.exists())
                is = new FileInputStream(configFile);
            else{
                URL res;
                if(file.startsWith("/"))
                    res = getClass().getResource(file);
                else
                    res = getClass().getResource("/"+file);
                if( res != null )
                    is = res.openStream();
                else
                    throw new ConfigFileNotFound("Config file: " + configFile + " is not found");
            }
            // Loading a second file merges into prop, so keys from the earlier file remain unless
            // they are overwritten.
            prop.load(is);
            debugLogger.config("Config file: " + configFile + " is loaded");
            configLoaded = true;
        }
        catch(IOException e){
        	debugLogger.warning("Error while loading config: "+ e.getLocalizedMessage());
        	exceptionLogger.log(Level.WARNING, "Error while loading config: ", e);
            throw new ConfigFileNotFound(e.getLocalizedMessage());
        }
        finally{
            if( is != null )
            try{
                is.close();
            }
            catch(IOException e){
            	debugLogger.warning("Error while closing stream: " + e.getLocalizedMessage());
            	exceptionLogger.log(Level.WARNING, "Error while closing stream: ", e);
            }
        }
        
    }
    
    /**
     * Checks whether the config file is loaded or not.
     * @return true if config loaded; false otherwise.
     */
    public boolean isLoaded(){
    	return configLoaded;
    }
    
    /**
     * Reads the file through its own File and leaves configFile to load(), so a later load() with
     * the same path still reads the ports.
     */
    private String loadServerName(String file) throws ConfigFileNotFound {
    	
    	File f = new File(file);
        
        InputStream is = null;
        try{
            
            if(f.exists())
                is = new FileInputStream(f);
            else{
                URL res;
                if(file.startsWith("/"))
                    res = getClass().getResource(file);
                else
                    res = getClass().getResource("/"+file);
                if( res == null ){
                    throw new ConfigFileNotFound("Config file: " + f + " is not found");
                }
                is = res.openStream();
            }
            
            // Decoded with the platform encoding from file.encoding. The last matching SERVER_NAME
            // line wins, and "" is returned if none matches.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, System.getProperty("file.encoding")));
            
            String line = null;
            String serverName = "";
            while((line = reader.readLine()) != null){
            	if(line.startsWith("#")){
            		continue;
            	}
            	// "SERVER_NAME=a=b" splits into 3 parts and is skipped. "SERVER_NAME=" yields 1
            	// part, because split drops trailing empties, and is skipped too.
            	String[] values = line.split("=");
            	if(values != null && values.length == 2 && "SERVER_NAME".equals(values[0].trim())){
            		serverName = values[1].trim();
            		debugLogger.config("ServerName: " + serverName + " is loaded.");
            	}
            }
            
            return serverName;
        }catch (IOException e){
        	debugLogger.warning("Error while loading config: "+ e.getLocalizedMessage());
        	exceptionLogger.log(Level.WARNING, "Error while loading config: ", e);
            throw new ConfigFileNotFound(e.getLocalizedMessage());
        }finally{
            if(is != null){
            	try{
            		is.close();
            	}catch (IOException e){
            		debugLogger.warning("Error while closing stream: " + e.getLocalizedMessage());
            		exceptionLogger.log(Level.WARNING, "Error while closing stream: ", e);
            	}
            }
        }
        
    }
	
}
