package com.selvinia.framework.communication;

import java.rmi.RemoteException;

/**
 * Defines the method which should be implemented by classes that can handle request 
 * sent by SimpleRequestDispatcher.
 * this interface has methods that extend SimpleRequestHandler and added the methods that support callback.
 * 
 *
 */
public interface RequestHandler extends SimpleRequestHandler{
	
	/**
	 * Registers a listener that will be called when the handler processes the request for callback methods.
	 * 
	 * @param listener the remote listener used for the callback methods.
	 */
	public void registClientListener(RemoteListener listener) throws RemoteException;
	
	/**
	 * Removes as a listener from this handler.
	 * 
	 * @param listener the remote listener used for the callback methods.
	 */
	public void removeClientListener(RemoteListener listener) throws RemoteException;

}
