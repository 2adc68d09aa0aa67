/*
 * Declares a validity check on a response for a host and port.
 */
package com.selvinia.framework.communication;

public interface ResponseHook {
	
	public boolean isValid(GenericResponse response, String host, int port);
	
	public GenericResponse getInvalidResponse();

}
