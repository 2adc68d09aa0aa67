/*
 * Creates a listener that the server reaches through RMI. Every constructor funnels into the
 * port-and-SSL one, which assigns a new VMID and exports this object. Remote fireAction calls then
 * arrive here, and the base class passes them on to its GenericListener.
 */
package com.selvinia.framework.communication.client;

import com.selvinia.framework.communication.FCLogger;
import com.selvinia.framework.communication.RemoteListener;
import com.selvinia.framework.communication.share.SSLClientSocketFactory;
import com.selvinia.framework.communication.share.SSLServerSocketFactory;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.dgc.VMID;
import java.rmi.server.UnicastRemoteObject;
import java.util.logging.Level;

/**
 * Listener exported as an RMI remote object to receive responses from the server.
 */

public class ClientListener
extends AbstractClientListener
implements RemoteListener, Serializable
{
    ClientListener() {
        this(0, false);
    }

    ClientListener(boolean sslflag) {
        this(0, sslflag);
    }

    ClientListener(int rmiComPort) {
        this(rmiComPort, false);
    }

    /**
     * A port of 0, used by the shorter constructors, lets RMI choose the port the object is
     * exported on.
     */
    ClientListener(int rmiComPort, boolean sslflag) {

        vmid = new VMID();

        FCLogger.debug.fine("Created VMID instance. [" + vmid + "]");

	// exports this listenr remote object
	try {
            if ( sslflag == true ) {
                // Supplying both SSL socket factories to the export makes remote calls to this
                // object use SSL sockets.
                UnicastRemoteObject.exportObject(this, rmiComPort,
                    new SSLClientSocketFactory(), new SSLServerSocketFactory());
            }
            else{
                UnicastRemoteObject.exportObject(this, rmiComPort);
            }
	}
	catch (RemoteException e) {
            // An export failure is only logged, and construction still completes, but the object
            // then cannot receive remote calls.
            String msg = "Could not export Console listener. "
    	             + "Alams will not be received. "
    	             + e.getMessage();
            FCLogger.debug.warning(msg);
            FCLogger.exception.log(Level.WARNING, msg, e);
        }

    }


}
