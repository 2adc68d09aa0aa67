package com.selvinia.framework.communication;

/**
 * This interface is used for special hooks on request.
 * If you implement this class, you can define special process when receive request and before 
 * send response.
 *
 */
public interface RequestHook {
	
	/**
	 * Validation sees only the request plus the host and port given.
	 */
	public boolean isValid(GenericRequest request, String host, int port);
	
	public GenericResponse getInvalidResponse();

}
