/*
 * Handles three account requests against the account store shared with AccountVerifier: changing a
 * password, returning every stored account, and deleting an account. Each branch asks the verifier
 * for the path it last loaded and reads the store through an AccountPersister bound to that
 * verifier. The two writing branches then save the store and reload the verifier, so later logins
 * see the change. A failure in any step is logged and turned into that branch's error code, with
 * the exception as payload.
 */
package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericRequestRoutine;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.platform.core.Account;
import com.selvinia.framework.utils.MDEncoder;

import java.util.Properties;
import java.util.logging.Level;

public class AccountManageHandler implements GenericRequestRoutine{

	/**
	 * Synchronized on this handler, so requests through it do not interleave their load, edit and
	 * save steps. A code that matches none of the three branches leaves response null, and null is
	 * what the caller receives.
	 */
	public synchronized GenericResponse processRequest(GenericRequest request) {
		String requestCode = request.getRequestCode();
		
		GenericResponse response = null;
		if("platform.Q0000200".equals(requestCode)){
			
			ServerBase.event.info("PasswdChange Request was accepted.");
			ServerBase.debug.fine("PasswdChange Request was accepted.");
			
			AccountVerifier verifier = AccountVerifier.getInstance();
			// Created through the verifier instance because the persister records in the verifier
			// the file it loaded, and save writes back to that same file.
			AccountVerifier.AccountPersister persister = verifier.new AccountPersister();
			
			Properties prop = null;
			String latestLoadedPath = verifier.getLatestLoadedPath();
			try{
				// A null path means the verifier has loaded nothing yet, so the default lookup in
				// load() is used. That lookup returns null when it finds nothing, and the
				// setProperty below then fails into the catch.
				if(latestLoadedPath == null){
					prop = persister.load();
				}else{
					prop = persister.load(latestLoadedPath);
				}
				Account account = (Account)request.getRequestValue();
				String name = account.getName();
				String newPasswd = account.getPasswd();
				// The store holds the encoded form, which is what authenticate compares against.
				// setProperty also adds the name when it is not present yet.
				newPasswd = MDEncoder.encode(newPasswd);
				prop.setProperty(name,newPasswd);
				persister.save(prop);
				// The reload is needed because authenticate reads only the verifier's in-memory
				// table, not the file.
				if(latestLoadedPath == null){
					verifier.loadAccounts();
				}else{
					verifier.loadAccounts(latestLoadedPath);
				}
				
				response = new ResponseObject("platform.S0000200",null);
				
				ServerBase.event.info("Password of "+account.getName()+" was changed successfully");
				ServerBase.debug.fine("Password of "+account.getName()+" was changed successfully");
			}catch(Exception e){
				ServerBase.debug.info("Password could not be changed because of "+e.getMessage());
				ServerBase.exception.log(Level.WARNING,"Password could not be changed because of "+e.getLocalizedMessage(),e);
				response = new ResponseObject("platform.E0000200",e);
			}
		}else if("platform.Q0000110".equals(requestCode)){
			
			ServerBase.event.info("All Accounts loading Request was accepted.");
			ServerBase.debug.fine("All Accounts loading Request was accepted.");
			
			AccountVerifier verifier = AccountVerifier.getInstance();
			AccountVerifier.AccountPersister persister = verifier.new AccountPersister();
			
			Properties prop = null;
			String latestLoadedPath = verifier.getLatestLoadedPath();
			try{
				if(latestLoadedPath == null){
					prop = persister.load();
				}else{
					prop = persister.load(latestLoadedPath);
				}
				// The payload is the whole Properties object, mapping each name to its encoded
				// password.
				response = new ResponseObject("platform.S0000110",prop);
				ServerBase.event.info("All accounts were loaded and returned.");
				ServerBase.debug.fine("All accounts were loaded and returned.");
			}catch(Exception e){
				ServerBase.debug.info("Accounts could not be loaded: "+e.getMessage());
				ServerBase.exception.log(Level.WARNING,"Accounts could not be loaded:  "+e.getLocalizedMessage(),e);
				response = new ResponseObject("platform.E0000110",e);
			}
		}else if("platform.Q0000120".equals(requestCode)){
			
			ServerBase.event.info("Account Delete Request was accepted.");
			ServerBase.debug.fine("Account Delete Request was accepted.");
			
			AccountVerifier verifier = AccountVerifier.getInstance();
			AccountVerifier.AccountPersister persister = verifier.new AccountPersister();
			
			Properties prop = null;
			String latestLoadedPath = verifier.getLatestLoadedPath();
			try{
				if(latestLoadedPath == null){
					prop = persister.load();
				}else{
					prop = persister.load(latestLoadedPath);
				}
				Account account = (Account)request.getRequestValue();
				String name = account.getName();
				// Removing an absent name changes nothing, but the store is still saved and
				// success is returned.
				prop.remove(name);
				persister.save(prop);
				if(latestLoadedPath == null){
					verifier.loadAccounts();
				}else{
					verifier.loadAccounts(latestLoadedPath);
				}
				
				response = new ResponseObject("platform.S0000120",null);
				
				ServerBase.event.info(account.getName()+" was deleted successfully");
				ServerBase.debug.fine(account.getName()+" was deleted successfully");
			}catch(Exception e){
				ServerBase.debug.info("Account could not be deleted because of "+e.getMessage());
				ServerBase.exception.log(Level.WARNING,"Account could not be deleted because of "+e.getLocalizedMessage(),e);
				response = new ResponseObject("platform.E0000120",e);
			}
		}
		return response;
	}
}
