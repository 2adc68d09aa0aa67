package com.selvinia.framework.communication;

/**
 * Defines the method which should be implemented by classes processing a 
 * request sent by GenericRequest.
 * Contains only one method processRequest and the header is accepting GenericRequest and returning GenericResponse.
 */
public interface GenericRequestRoutine {
	 
    /**
     * <p>
     * Called when a request is received from client side. 
     * </p>
     * @param request  It contains request information such as request code and value.
     * @return It returns the results of processing this request.
     */
	public GenericResponse processRequest(GenericRequest request);
     

}
