/*
 * Serves read and write requests for a command configuration kept as a Java properties file,
 * choosing the branch by request code. A read loads the file named by the COMMAND_FILE property,
 * or config/command.prop by default, and answers with its entries. A write stores the request's
 * properties to that file. Both branches pass the name through resolveCommandFile, which keeps it
 * inside the directory that holds config/command.prop, and every outcome is a ResponseObject
 * carrying a code from NotificationCodeConstants.
 */
package com.selvinia.framework.notification.config;

import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericRequestRoutine;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.exception.UnSupportedRequest;
import com.selvinia.framework.notification.FNLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

/**
 * <p>
 * This class handles read/write requests about command notice configuration.
 * </p>
 *
 */
public class CmdConfigHandler implements GenericRequestRoutine {

	/**
	 * <p>
	 * This method process read/write requests about command notice configuration.
	 * </p>
	 * 
	 * @param request request object(read/Write)
	 * @return response object of read/write result
	 */
	public GenericResponse processRequest( GenericRequest request ) {

		String requestCode = request.getRequestCode();
		
		// read request
		if ( NotificationCodeConstants.RQ_CMD_READCONF.equals( requestCode ) ) {

			// get claim value
			Properties prop = null;
			
			// A request value that is null or not a Properties is replaced by a fresh set naming
			// only the default file, so a read with no argument still reads config/command.prop.
			try {
				prop =(Properties)request.getRequestValue();
				if( prop == null ){
					prop = new Properties();
					prop.setProperty( "COMMAND_FILE", "config/command.prop");
				}
				
			}catch(ClassCastException e){
				prop = new Properties();
				prop.setProperty( "COMMAND_FILE", "config/command.prop");
			}
			
			FileInputStream fis = null;
			try {
				String commandFile = prop.getProperty( "COMMAND_FILE", "config/command.prop");
				// A name outside the config directory makes resolveCommandFile throw
				// FileNotFoundException, which reaches the first catch below and gives the same
				// read error code as a missing file.
				fis = new FileInputStream( resolveCommandFile( commandFile ) );
				
				// replace the request values with the file contents
				prop.clear();
				// The set was cleared just before, so it now holds only the file's entries;
				// COMMAND_FILE is then set again, so the response reports the requested name even
				// if the file held its own COMMAND_FILE key.
				prop.load(fis);

				// keep the file name in the result
				prop.setProperty( "COMMAND_FILE", commandFile);
			} catch ( FileNotFoundException e ) {
				
				FNLogger.debug.warning("A config file was not found: " + e.getMessage());
				
				FNLogger.exception.log( Level.WARNING, "A config file was not found. ", e);
				
				return new ResponseObject( NotificationCodeConstants.RS_CMD_READCONF_ERROR , e);
			} catch ( IOException e ) {
				
				FNLogger.debug.warning("Unable to read a config file " + e.getMessage());
				
				FNLogger.exception.log( Level.WARNING, "Unable to read a config file. ", e);
				return new ResponseObject( NotificationCodeConstants.RS_CMD_READCONF_ERROR , e);
			} finally {
				// The finally block runs after the success path and after both error returns; a
				// failed close is only logged and does not change the response.
				if ( fis != null ) {
					try {
						fis.close();
					} catch ( IOException e ) {
						FNLogger.debug.warning("Unable to close a config file " + e.getMessage());
					}
				}
			}
			return new ResponseObject( NotificationCodeConstants.RS_CMD_READCONF_SUCCESS , prop);
		}
		// write request
		if ( NotificationCodeConstants.RQ_CMD_WRITECONF.equals( requestCode ) ) {
			// get claim value
			Properties prop = null;
			// Unlike the read branch, a missing or wrongly typed value is not defaulted; it gets
			// the write error code and an UnSupportedRequest.
			try {
				prop =(Properties)request.getRequestValue();
			} catch ( ClassCastException e ) {
				FNLogger.debug.warning("There was no valid values.");
				return new ResponseObject( NotificationCodeConstants.RS_CMD_WRITECONF_ERROR
		                                               ,new UnSupportedRequest("There was no valid values."));
			}

			// 値が設定されていない場合
			if ( prop == null ) {
				FNLogger.debug.warning("There was no valid values.");
				return new ResponseObject( NotificationCodeConstants.RS_CMD_WRITECONF_ERROR
		                                               ,new UnSupportedRequest("There was no valid values."));
			}
			
			FileOutputStream fos=null;
			try {
				String commandFile = prop.getProperty( "COMMAND_FILE", "config/command.prop");
				fos = new FileOutputStream( resolveCommandFile( commandFile ) );
				
				// store writes every entry, COMMAND_FILE included, and the loop below logs the
				// same entries one per line only after the store has succeeded.
				prop.store( fos, "# command invocation configurations" );
				
				FNLogger.event.config( "Following records are stored to command invocation configuration to the file. File = " + commandFile + "." );
				Iterator iter = prop.keySet().iterator();
				while ( iter.hasNext() ) {
					String key = (String)iter.next();
					String val = (String)prop.get( key );
					FNLogger.event.config( "\t" + key + "=" + val );
				}
				
			} catch ( FileNotFoundException e ) {
				
				FNLogger.debug.warning("A config file was not found: " + e.getMessage());
				
				FNLogger.exception.log( Level.WARNING, "A config file was not found. ", e);
				return new ResponseObject( NotificationCodeConstants.RS_CMD_WRITECONF_ERROR,e);
			}catch( IOException e ){
				
				FNLogger.debug.warning("Unable to write a config file " + e.getMessage());
				
				FNLogger.exception.log( Level.WARNING, "Unable to write a config file. ", e);
				return new ResponseObject( NotificationCodeConstants.RS_CMD_WRITECONF_ERROR,e);
			} finally {
				if ( fos != null ) {
					try {
						fos.close();
					} catch ( IOException e ) {
						FNLogger.debug.warning("Unable to close a config file " + e.getMessage());
					}
				}
			}
			
			return new ResponseObject( NotificationCodeConstants.RS_CMD_WRITECONF_SUCCESS,null);
		}
		// Any request code other than the two above gets the generic code
		// com.selvinia.framework.E0000020 and an UnSupportedRequest.
		return new ResponseObject("com.selvinia.framework.E0000020", new UnSupportedRequest("There was no valid values."));
	}

	/**
	 * Resolves the command configuration file, which must be located inside the config folder.
	 */
	private File resolveCommandFile( String commandFile ) throws IOException {
		// The allowed directory is the canonical parent of config/command.prop resolved against
		// the working directory, and both sides are canonicalised so ".." segments cannot slip
		// past the prefix test. With a working directory of /app, base is /app/config:
		// "config/command.prop" passes, while "../etc/x" becomes /etc/x and is rejected. The added
		// separator keeps a sibling such as /app/configX from matching.
		File base = new File( "config/command.prop" ).getAbsoluteFile().getParentFile().getCanonicalFile();
		File file = new File( commandFile ).getCanonicalFile();
		if ( !file.getPath().startsWith( base.getPath() + File.separator ) ) {
			throw new FileNotFoundException( commandFile );
		}
		return file;
	}
}
