package com.selvinia.framework.communication;

/**
 * This interface is used for special hooks on request and response. 
 * If you implement this class, you can define special process when receive request and before 
 * send response.
 *
 **/

public interface CommunicationHook {
	/**
	 * Returns nothing, so any effect must go through request or response.
	 */
	public void doHookProcess(GenericRequest request, GenericResponse response);
	
}
