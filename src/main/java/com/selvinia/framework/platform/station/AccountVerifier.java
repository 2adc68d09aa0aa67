/*
 * Keeps one shared in-memory table of account names and encoded passwords, checks login attempts
 * against it, and handles the session timeout settings it forwards to LoginSession. loadAccounts
 * fills the table with a Java-serialized Properties object read through the inner
 * AccountPersister. The persister records in the verifier the file it last read by path, and save
 * writes back to that file. Session values come from a text properties file, and setSessionValue
 * writes to the path loadSessionValue last recorded.
 */
package com.selvinia.framework.platform.station;

import com.selvinia.framework.platform.core.Account;
import com.selvinia.framework.utils.MDEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

public class AccountVerifier {
	
	public static final String ACCOUNT_FILE = "config/accounts.prop";
	
	private String sessionConfigFile = "config/session.conf";
	
	private static final String AUTO_LOGOUT_TAG = "AUTO_LOGOUT";
	private static final String TIMEOUT_TAG = "TIMEOUT";
	
	private static AccountVerifier verifier = null;
	
	private File accountFile = null;
	private String loadedPath = null;
	private Properties baseProp = new Properties();
	/**
	 * When true, authenticate refuses a login while the same account is logged in from another
	 * address.
	 */
	private boolean exclusive = false;
	private boolean timeoutMode = false;
	private int timeout = 10800;
	
	private AccountVerifier(){}
	
	public static AccountVerifier getInstance(){
		if(verifier == null){
			verifier = new AccountVerifier();
		}
		return verifier;
	}
	
	public void setExclusive(boolean aFlag){
		exclusive = aFlag;
	}
	
	public void setTimeOutMode(boolean aFlag){
		timeoutMode = aFlag;
		LoginSession.setTimeOutMode(aFlag);
	}
	
	public void setTimeout(int sec){
		timeout = sec;
		LoginSession.setTimeOut(sec);
	}
	
	// 0: unknown name, 1: wrong password or failure, 2: authorized, 3: already logged in elsewhere
	synchronized int authenticate(Account account){
	
		String name = account.getName();
		String passwd = account.getPasswd();
		
		try{
			// A null lookup means the name is unknown. The comparison is between encoded forms, so
			// the entered password is encoded first.
			String storedDigest = baseProp.getProperty(name);
			try{
				passwd = MDEncoder.encode(passwd);
			}catch (NoSuchAlgorithmException e) {
				//In the case,to reject.
			}
			
			if(storedDigest == null){
				return LoginHandler.NO_ACCOUNT;
			}else if(storedDigest.equals(passwd)){
				if(exclusive){
					// The scan stops at the first address whose session has this account logged
					// in. If that address is the caller's own, the login goes on; otherwise it is
					// refused.
					String[] ipAddresses = LoginSession.addresses();
					for(int i=0;i<ipAddresses.length;i++){
						LoginSession session = LoginSession.getInstance(ipAddresses[i]);
						if(session.isLoggedIn(account)){
							if(ipAddresses[i].equals(account.getIPAddress())){
								break;
							}
							return LoginHandler.EXCLUSIVE_FAILURE;
						}
					}
				}
				LoginSession.getInstance(account.getIPAddress());
				LoginSession.setTimeOutMode(timeoutMode); 
				return LoginHandler.LOGIN_SUCCESS;
			}else{
				return LoginHandler.AUTH_FAILED;
			}
		}catch(Exception e){
			// Any runtime failure ends as AUTH_FAILED, including a null baseProp after a load that
			// returned null.
			return LoginHandler.AUTH_FAILED;
		}
	}
	
	public boolean loadAccounts(String path) throws FileNotFoundException,IOException,ClassNotFoundException{
		
		AccountPersister loader = new AccountPersister();
		
		baseProp = loader.load(path);
		// loadedPath changes only when an object was read, so getLatestLoadedPath keeps naming the
		// last path that yielded a table.
		if(baseProp != null){
			loadedPath = path;
			return true;
		}
		return false;
	}
	
	public boolean loadAccounts() throws FileNotFoundException,IOException,ClassNotFoundException{
		return loadAccounts(ACCOUNT_FILE);
	}
	
	String getLatestLoadedPath(){
		return loadedPath;
	}

	String[] getSessionValue(){
		return new String[]{Boolean.toString(timeoutMode),Integer.toString(timeout)};
	}
	
	/**
	 * Updates the fields and LoginSession first. It then overwrites the whole session file with
	 * just the two keys, at the path last given to loadSessionValue or else the default.
	 */
	void setSessionValue(boolean timeoutMode,int timeoutSec) throws IOException{
		this.timeoutMode = timeoutMode;
		timeout = timeoutSec;
		LoginSession.setSessionValue(timeoutMode,timeoutSec);
		Properties prop = new Properties();
		prop.setProperty(AUTO_LOGOUT_TAG,Boolean.toString(timeoutMode));
		prop.setProperty(TIMEOUT_TAG,Integer.toString(timeoutSec));
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(sessionConfigFile);
			prop.store(fos,"");
		}finally{
			if(fos != null){
				fos.close();
			}
		}
	}

	public void loadSessionValue(String config,boolean initialTimeoutMode) throws IOException{
		
		// Set before the file is read, so a missing AUTO_LOGOUT key, or a missing file, leaves
		// this initial flag in place.
		timeoutMode = initialTimeoutMode;
		
		this.sessionConfigFile = config;
		Properties prop = new Properties();
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(sessionConfigFile);
			prop.load(fis);
			String flagStr = prop.getProperty(AUTO_LOGOUT_TAG);
			String timeoutStr = prop.getProperty(TIMEOUT_TAG);
			if(timeoutStr != null){
				try{
					int timeoutSec = Integer.parseInt(timeoutStr);
					// Values of 10 or less are ignored, as are non-numeric ones; a stored 5 keeps
					// the current timeout.
					if(timeoutSec > 10 ){
						timeout = timeoutSec;
					}
				}catch(NumberFormatException e){
					;
				}
			}
			if(flagStr != null){
				timeoutMode = "true".equalsIgnoreCase(flagStr);
			}
		}finally{
			if(fis != null){
				fis.close();
			}
		}
		LoginSession.setSessionValue(timeoutMode,timeout);
	}
	
	
	final class AccountPersister{
		
		Properties load(String path)  throws FileNotFoundException,IOException,ClassNotFoundException{
			
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			
			Properties prop = null;	
			
			// Recorded in the verifier before the file is opened, so even a failed read makes the
			// next save target this path.
			accountFile = new File(path);
			fis = new FileInputStream(accountFile);
			
			try{
				ois = new ObjectInputStream(fis);
				prop = (Properties)ois.readObject();
			}finally{
				if(ois != null){
					ois.close();
				}
				if(fis != null){
					fis.close();
				}
			}
			return prop;
		}
		
		/**
		 * Tries the file on disk, then a resource relative to this class's package, then the same
		 * path from the classpath root, and returns null if none is found. Unlike load(path), it
		 * leaves accountFile unchanged.
		 */
		Properties load() throws IOException,ClassNotFoundException{
			
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			
			Properties prop = null;	
			
			if(new File(ACCOUNT_FILE).exists()){
				fis = new FileInputStream(ACCOUNT_FILE);
			}
			try{
				if(fis != null){
					ois = new ObjectInputStream(fis);
					prop = (Properties)ois.readObject();
				}else{
					InputStream is = getClass().getResourceAsStream(ACCOUNT_FILE);
					if(is != null){
						ois = new ObjectInputStream(is);
						prop = (Properties)ois.readObject();
					}else{			
						URL url = getClass().getResource("/"+ACCOUNT_FILE);
						if(url != null){
							ois = new ObjectInputStream(url.openStream());
							prop = (Properties)ois.readObject();
						}
					}
				}
			}finally{
				if(ois != null){
					ois.close();
				}
				if(fis != null){
					fis.close();
				}
			}
			return prop;
		}
		
		/**
		 * Writes to the file the last load(path) read, or to ACCOUNT_FILE when none was read.
		 */
		void save(Properties prop) throws IOException{
			
			File file = (accountFile == null) ? new File(ACCOUNT_FILE) : accountFile;
			if(!file.exists()){
				file.createNewFile();
			}
			
			// ObjectOutputStream writes the table in Java serialization form, which both load
			// methods read back with readObject. A missing parent directory makes createNewFile
			// throw IOException.
			FileOutputStream fos = new FileOutputStream(file);
			try{
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				
				oos.writeObject(prop);
				
				if(oos != null){
					oos.close();
				}
			}finally{
				if(fos != null){
					fos .close();
				}
			}
		}
	}
}
