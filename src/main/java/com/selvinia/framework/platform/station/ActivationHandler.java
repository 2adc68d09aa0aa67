/*
 * Answers license requests for a module identified by its Class: checking a stored or a supplied
 * code, and registering, deleting or reading a code. All of these go through a
 * PrefsLicenseDelegator built with the userMode flag. Registering and deleting also restart or
 * stop the network services named after the class, through the ServerBase given to accept.
 * Outcomes are reported later as ResponseObject events that InnerTimerTask fires after 5000 ms.
 * Unknown request codes get the generic error E0000020.
 */
package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericRequestRoutine;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.communication.server.ActionDispatcher;
import com.selvinia.framework.platform.core.PrefsLicenseDelegator;

import java.net.SocketException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ActivationHandler implements GenericRequestRoutine{

	/**
	 * Set only by accept. The register and delete branches dereference it without a check, so
	 * accept must be called before those requests.
	 */
	private ServerBase server;
	
	/**
	 * Passed to each new PrefsLicenseDelegator; it stays true unless setPrefUserMode changes it.
	 */
	private boolean userMode = true;
		
	void accept(ServerBase server){
		this.server = server;
	}
	
	public void setPrefUserMode(boolean aFlag){
		userMode = aFlag;
	}
	
	public synchronized GenericResponse processRequest(
			GenericRequest request) {
		String requestCode = request.getRequestCode();
		
		GenericResponse response = null;
		
		if("platform.Q0000730".equals(requestCode)){
			// The value must be a two-element array holding the module Class and a header string.
			Object[] obj = (Object[])(Object[]) request.getRequestValue();
			Class c = (Class)obj[0];
			String header = (String)obj[1];
			
			PrefsLicenseDelegator delegator = new PrefsLicenseDelegator(userMode);
			// The stored code is looked up by the class and its name, and the header is prepended
			// before the check. Every listed crypto or state exception is answered the same way as
			// a failed check.
			String licenseCode = delegator.read(c,c.getName());
			try{
				if(delegator.decryptLicense(header+licenseCode)){
					response = new ResponseObject("platform.S0000730",null);
				}else{
					response = new ResponseObject("platform.E0000730",null);
				}
			}catch(InvalidKeyException e){
				response = new ResponseObject("platform.E0000730",null);
			}catch(InvalidKeySpecException e){

				response = new ResponseObject("platform.E0000730",null);
			}catch(NoSuchAlgorithmException e){
				response = new ResponseObject("platform.E0000730",null);
			}catch(NoSuchPaddingException e){
				response = new ResponseObject("platform.E0000730",null);
			}catch(IllegalStateException e){
				response = new ResponseObject("platform.E0000730",null);
			}catch (IllegalBlockSizeException e) {
				response = new ResponseObject("platform.E0000730",null);
			}catch(BadPaddingException e) {
				response = new ResponseObject("platform.E0000730",null);
			}
		}else if("platform.Q0000740".equals(requestCode)){
			
			// Here both the header and the code come from the request, so nothing stored is read.
			String[] parts = (String[])(String[]) request.getRequestValue();
			String header = (String)parts[0];
			String code = (String)parts[1];
			
			PrefsLicenseDelegator delegator = new PrefsLicenseDelegator(userMode);

			try{
				if(delegator.decryptLicense(header+code)){
					response = new ResponseObject("platform.S0000740",null);
				}else{
					response = new ResponseObject("platform.E0000740",null);
				}
			}catch(InvalidKeyException e){
				response = new ResponseObject("platform.E0000740",null);
			}catch(InvalidKeySpecException e){
				response = new ResponseObject("platform.E0000740",null);
			}catch(NoSuchAlgorithmException e){
				response = new ResponseObject("platform.E0000740",null);
			}catch(NoSuchPaddingException e){
				response = new ResponseObject("platform.E0000740",null);
			}catch(IllegalStateException e){
				response = new ResponseObject("platform.E0000740",null);
			}catch (IllegalBlockSizeException e) {
				response = new ResponseObject("platform.E0000740",null);
			}catch(BadPaddingException e) {
				response = new ResponseObject("platform.E0000740",null);
			}
		}else if("platform.Q0000710".equals(requestCode)){
			Object[] obj = (Object[])(Object[]) request.getRequestValue();
			Class c = (Class)obj[0];
			String code = (String)obj[1];
			
			PrefsLicenseDelegator delegator = new PrefsLicenseDelegator(userMode);
			try{
				delegator.register(c,c.getName(),code);
				ServerBase.event.log(Level.INFO,"A new license code of "+c.getName()+" was registered.");
				// notify the activation, then restart the module's network services.
				Timer timer = new Timer();
				// The activation event fires on a timer thread 5000 ms later, whether or not the
				// restart below succeeds.
				timer.schedule(new InnerTimerTask("platform.L0000740",c),5000);
				
				try{
					// A non-empty list of started service names triggers a second delayed event
					// carrying that list.
					String[] started = server.restartNetworkServices(c.getName());
					response = new ResponseObject("platform.S0000710",null);
					if(started.length > 0){

						timer = new Timer();
						timer.schedule(new InnerTimerTask("platform.L0000741",started),5000);
					}
				}catch(SocketException e){
					// A socket failure during the restart still answers the registration as
					// successful, with the exception attached, and sends L0000743 with it later.
					response = new ResponseObject("platform.S0000710",e);
					timer = new Timer();
					timer.schedule(new InnerTimerTask("platform.L0000743",e),5000);
				}
			}catch(SecurityException e){
				
				ServerBase.event.log(Level.WARNING,"Unable to register a license code: "+e.getMessage());
				ServerBase.debug.log(Level.WARNING,"Unable to register a license code: "+e.getMessage(),e);
				ServerBase.exception.log(Level.WARNING,"Unable to register a license code: "+e.getMessage(),e);
				
				response = new ResponseObject("platform.E0000710",e);
			}
		}else if("platform.Q0000720".equals(requestCode)){
			Class c = (Class)request.getRequestValue();
			PrefsLicenseDelegator delegator = new PrefsLicenseDelegator(userMode);
			
			try{
				delegator.delete(c,c.getName());
				ServerBase.event.log(Level.INFO,"The license code of "+c.getName()+" was deleted.");
				Timer timer = new Timer();
				timer.schedule(new InnerTimerTask("platform.L0000740", c), 5000);
				// Works like the register branch, but the returned names are of stopped services
				// and are reported as L0000742. The L0000740 event is reused for deletion.
				String[] stopped = server.restopNetworkServices(c.getName());
				response = new ResponseObject("platform.S0000720",null);
				if(stopped.length > 0){
					timer = new Timer();
					timer.schedule(new InnerTimerTask("platform.L0000742",stopped), 5000);
				}
			}catch(SecurityException e){
				ServerBase.event.log(Level.WARNING,"Unable to delete the license code of  "+c.getName()+"': "+e.getMessage());
				ServerBase.debug.log(Level.WARNING,"Unable to delete the license code of  "+c.getName()+"': "+e.getMessage(),e);
				ServerBase.exception.log(Level.WARNING,"Unable to delete the license code of  "+c.getName()+"': "+e.getMessage(),e);
				response = new ResponseObject("platform.E0000720",e);
			}
		}else if("platform.Q0000700".equals(requestCode)){
			Class c = (Class)request.getRequestValue();
			PrefsLicenseDelegator delegator = new PrefsLicenseDelegator(userMode);
			try{
				// The code that was read is returned as the payload; only SecurityException is
				// caught here.
				String code = delegator.read(c,c.getName());
				response = new ResponseObject("platform.S0000700",code);
			}catch(SecurityException e){
				response = new ResponseObject("platform.E0000700",e);
			}
		}else{
			response = new ResponseObject("com.selvinia.framework.E0000020",null);
		}
		
		return response;
	}
	
	/**
	 * Holds a response code and payload until the timer fires, then hands them to
	 * ActionDispatcher.fireAction as a ResponseObject.
	 */
	private class InnerTimerTask extends TimerTask{
		
		private String code;
		private Object obj;
		
		private InnerTimerTask(String code,Object o){
			
			this.code = code;
			this.obj = o;
		}

		public void run() {
			ResponseObject response = new ResponseObject(code,obj);
			ActionDispatcher.fireAction(response);
		}
	}
}
