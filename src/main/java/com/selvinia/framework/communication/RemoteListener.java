package com.selvinia.framework.communication;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.dgc.VMID;

/**
 * This interface defines remote method that can be called by a request 
 *  from a SimpleRequestDispatcher's process.
 * Unlike the GenericListener, this interface has methods which apply for RMI.
 *
 */
public interface RemoteListener extends Remote{
	 /**
	  * Called when the action fires.
	  *
	  * @param resp it contains request information
	  */
	public void fireAction(GenericResponse resp) throws RemoteException;
	
	/**
	 * Represents the unique identity of this remote listener.
	 * 
	 * @return Unique identity of this listener.
	 * 
	 */
	public VMID getVMID() throws RemoteException;

}
