/*
 * Serves mail configuration read and write requests by delegating to a MailInformerManager fetched
 * once in the constructor, and turns each result into a ResponseObject with a code from
 * NotificationCodeConstants. A read takes a key name as its request value and answers with the
 * MailConfigValue found for it. A write takes a MailConfigValue and answers with a success or
 * error code and no value.
 */
package com.selvinia.framework.notification.config;

import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericRequestRoutine;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.exception.UnSupportedRequest;
import com.selvinia.framework.notification.FNLogger;
import com.selvinia.framework.notification.MailInformerManager;

import java.io.IOException;
import java.util.logging.Level;

/**
 * <p>
 * This class handles read/write requests about mail notice configuration.
 * </p>
 *
 */
public class MailConfigHandler implements GenericRequestRoutine {

	private MailInformerManager manager;
	
	public MailConfigHandler(){
		// this is a singleton class
		manager = MailInformerManager.getInstance();
	}
	
	/**
	 * <p>
	 * This method process read/write requests about mail notice configuration.
	 * </p>
	 * 
	 * @param request request object(read/Write)
	 * @return response object of read/write result
	 */
	public GenericResponse processRequest( GenericRequest request) {
		
		String requestCode = request.getRequestCode();
		String responseCode = null;

		// read the configuration file
		if ( NotificationCodeConstants.RQ_MAIL_READCONF.equals( requestCode ) ) {
			
			// The read value must be a String key. A null value gets the read error code and no
			// value; a value of another type is not caught here, so the ClassCastException reaches
			// the caller.
			String keyName = (String)request.getRequestValue();
			if(keyName == null){
				
				FNLogger.debug.warning("key name is null, so cannot read.");
				return new ResponseObject( NotificationCodeConstants.RS_MAIL_READCONF_ERROR , null );
			}

			MailConfigValue responseValue = null;
			
			try {
				responseValue = manager.readConfig(keyName);
			} catch ( IOException e ) {
				
				responseCode = NotificationCodeConstants.RS_MAIL_READCONF_ERROR;
				
				FNLogger.exception.log( Level.WARNING, "While reading config file.", e);
				FNLogger.debug.warning("While config file is reading, IOException is thrown.");
				return new ResponseObject( responseCode, e);
			}
			// A null result from readConfig counts as an error, not an exception: the response
			// then carries the error code together with the null value.
			if ( responseValue == null ) {
				FNLogger.debug.warning("Failed to read mail config file.");
				responseCode = NotificationCodeConstants.RS_MAIL_READCONF_ERROR;
			} else {
				FNLogger.debug.info("Success to read mail config file.");
				responseCode = NotificationCodeConstants.RS_MAIL_READCONF_SUCCESS;
			}

			return new ResponseObject( responseCode , responseValue );
		}
		
		// write the configuration file
		if ( NotificationCodeConstants.RQ_MAIL_WRITECONF.equals( requestCode ) ) {

			// The same rule as the read branch applies: null gives the write error code, and a
			// value of another type throws.
			MailConfigValue requestValue = (MailConfigValue) request.getRequestValue();
			
			if(requestValue == null){
				
				FNLogger.debug.warning("request value for writting is null, so returns error code.");
				return new ResponseObject( NotificationCodeConstants.RS_MAIL_WRITECONF_ERROR , null );
			}

			responseCode = null;
			try {
				// writeConfig reports failure through its boolean, so false maps to the error code
				// and true to success; an IOException also gives the error code, with the
				// exception as the value.
				if(!manager.writeConfig(requestValue)){
					responseCode = NotificationCodeConstants.RS_MAIL_WRITECONF_ERROR;	
				}else{
					responseCode = NotificationCodeConstants.RS_MAIL_WRITECONF_SUCCESS;
				}
			} catch ( IOException e ) {
				
				responseCode = NotificationCodeConstants.RS_MAIL_WRITECONF_ERROR;
				
				FNLogger.exception.log( Level.WARNING, "While writting config file.", e);
				FNLogger.debug.warning("While config file is writting, IOException is thrown.");
				return new ResponseObject( responseCode, e);
			}

			return new ResponseObject( responseCode , null );
		}
	
		// If there is no matching request code.
		responseCode = "com.selvinia.framework.E0000020";		
		
		FNLogger.debug.warning("Request is not supported. request code: " + requestCode);
		
	    return new ResponseObject( responseCode, new UnSupportedRequest( "This function is not supported." ) );
	}
}
