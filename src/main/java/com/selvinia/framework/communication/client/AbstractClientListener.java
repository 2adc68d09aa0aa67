package com.selvinia.framework.communication.client;

import com.selvinia.framework.communication.GenericListener;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.RemoteListener;

import java.rmi.RemoteException;
import java.rmi.dgc.VMID;

/**
 * Base class of the internal listeners which receive responses from the server
 * and pass them on to a {@link GenericListener}.
 * <P><font color=Orange>Caution : This class couldn't be reffered by user application.
 * </font></P> <pre>
 * - The listener to receive response and control messages from server.
 * - This class should not be initialized by application.
 * </pre>
 */

public abstract class AbstractClientListener
implements RemoteListener {
	private GenericListener listener;
	protected VMID vmid;

	public void setGenericListener(GenericListener listener){
		this.listener=listener;
	}
	public void fireAction(GenericResponse response)
	throws RemoteException{
		if(listener==null) return;
		listener.fireAction(response);
	}

	/**
	 * Returns the VMID held by this listener.
	 */
	public VMID getVMID() { return vmid; }
}
