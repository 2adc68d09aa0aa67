package com.selvinia.framework.communication.client;

import com.selvinia.framework.communication.FCLogger;

import java.rmi.dgc.VMID;

/**
 * <P>
 * <font color=Orange>Caution : This class couldn't be reffered by user
 * application. </font></P>
 * 
 * <pre>
 *     Helper class for Communicator.
 * </pre>
 */

public class CommunicatorBundle {
	private static final String POLLING_PROPERTY =
	    "com.selvinia.framework.PollingMode";

	private AbstractClientListener listener;
    private ClientListenerFinder finder = new ClientListenerFinder();
	private RequestDispatcher dispatcher;

	CommunicatorBundle(ConnectionProperty conProp) {
		dispatcher = new RequestDispatcher(this, conProp);
	}

	public RequestDispatcher getRequestDispatcher() {
		return dispatcher;
	}

	public ClientListenerFinder getClientListenerFinder() {
		return finder;
	}

	public VMID getVMID() {
	    if (listener == null) {
		return null;
	    }
	    return listener.getVMID();
	}

	AbstractClientListener getClientListener(int rmiComPort,
						 boolean sslflag) {
	    if (listener == null) {
		// check to see if we want to use polling or not, default
		// is yes
		boolean pollingMode = true;
		try {
		    if ("false".equalsIgnoreCase(System.getProperty(POLLING_PROPERTY))) {
			pollingMode = false;
		    }
		} catch (SecurityException e) {
		    FCLogger.debug.warning(
			"Could not read PollingMode property, "
			+ "so won't use PollingMode"
			+ e.getLocalizedMessage());
		}
		
		if (pollingMode) {
		    listener = new ClientSocketListener(dispatcher, sslflag);
		} else {
		    listener = new ClientListener(rmiComPort, sslflag);
		}
	    }

	    return listener;
	}

}
