package com.selvinia.framework.communication;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Defines the method which should be implemented by classes that can handle request 
 * sent by GenericRequest.
 * Contains only one method processRequest and the header is accepting GenericRequest and returning GenericResponse.
 * 
 */
public interface SimpleRequestHandler extends Remote{
    /**
     * <p>
     * Called when a request is received from client side. 
     * </p>
     * @param request  It contains request information such as request code and value info.
     * @return It returns the results of processing this request.
     */
    public GenericResponse processRequest(GenericRequest request) throws RemoteException;

    /**
     * <p>
     * Returns <tt>true</tt> if SSL Connection is enabled between Server and Client.
     * </p>
     * <p>
     * Returns <tt>false</tt> if plain connection is established between client and server.
     * </p>
     * 
     */
    public boolean isSSLEnabled() throws RemoteException;
}
