/*
 * Client-side proxy for a remote listener. Each RemoteListener method forwards its arguments
 * through the inherited RemoteRef to the exported object and returns the result. The static
 * initializer looks up both Method objects once, when the class loads. Each call then passes the
 * matching Method and its long constant to ref.invoke.
 */
package com.selvinia.framework.communication.client;

import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.RemoteListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.dgc.VMID;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * RMI stub for {@link ClientListener}.
 */

public final class ClientListener_Stub
    extends RemoteStub
    implements RemoteListener
{
    private static final long serialVersionUID = 2;
    
    /**
     * Reflective handles for the remote interface's methods, handed to ref.invoke on each call.
     */
    private static Method $method_fireAction_0;
    private static Method $method_getVMID_1;
    /**
     * Class objects cached by the static initializer, which fills each one through class$ only
     * while it is still null.
     */
    static Class class$com$selvinia$framework$communication$RemoteListener;
    static Class class$com$selvinia$framework$communication$GenericResponse;
    
    static {
	try {
	    $method_fireAction_0 = ((class$com$selvinia$framework$communication$RemoteListener != null) ? class$com$selvinia$framework$communication$RemoteListener : (class$com$selvinia$framework$communication$RemoteListener = class$("com.selvinia.framework.communication.RemoteListener"))).getMethod("fireAction", new Class[] {(class$com$selvinia$framework$communication$GenericResponse != null) ? class$com$selvinia$framework$communication$GenericResponse : (class$com$selvinia$framework$communication$GenericResponse = class$("com.selvinia.framework.communication.GenericResponse"))});
	    $method_getVMID_1 = ((class$com$selvinia$framework$communication$RemoteListener != null) ? class$com$selvinia$framework$communication$RemoteListener : (class$com$selvinia$framework$communication$RemoteListener = class$("com.selvinia.framework.communication.RemoteListener"))).getMethod("getVMID", new Class[] {});
	} catch (NoSuchMethodException e) {
	    // A missing method turns class initialization into an Error, so the stub cannot be loaded
	    // at all.
	    throw new NoSuchMethodError("stub class initialization failed");
	}
    }
    
    public ClientListener_Stub(RemoteRef ref) {
	super(ref);
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the same message, so the
     * initializer needs no catch for it.
     */
    static Class class$(String s) {
	try {
	    return Class.forName(s);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
    public void fireAction(GenericResponse $param_GenericResponse_1)
	throws RemoteException
    {
	// Runtime and remote exceptions are rethrown unchanged. Any other checked exception is wrapped
	// in UnexpectedException, because this method declares only RemoteException.
	try {
	    ref.invoke(this, $method_fireAction_0,
		       new Object[] { $param_GenericResponse_1 },
		       1232866262285563104L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public VMID getVMID()
	throws RemoteException
    {
	try {
	    // A null argument array is passed because getVMID takes no parameters, and the returned
	    // Object is cast to VMID.
	    return (VMID) ref.invoke(this, $method_getVMID_1, null,
				     4526904730774397514L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
}
