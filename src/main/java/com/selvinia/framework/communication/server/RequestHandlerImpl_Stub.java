/*
 * Client-side RMI stub for the request handler: each interface method is forwarded through the
 * RemoteRef held by RemoteStub, passing the cached reflective Method, the arguments and a fixed
 * long key. The Method objects are looked up once, when the class is initialised; a missing method
 * raises NoSuchMethodError then, so the stub fails to load rather than failing on each call.
 * Remote results are cast to the declared return type. Runtime and remote exceptions reach the
 * caller unchanged, and any other checked exception is wrapped in UnexpectedException, because the
 * interface methods declare only RemoteException.
 */
package com.selvinia.framework.communication.server;

import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.RemoteListener;
import com.selvinia.framework.communication.RequestHandler;
import com.selvinia.framework.communication.SimpleRequestHandler;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RequestHandlerImpl_Stub
extends RemoteStub
implements RequestHandler, SimpleRequestHandler, Remote
{
    /**
     * Fixed serialization version; deserialising a stub fails if the receiving class declares a
     * different value.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Resolved in the static block below and shared by every stub instance; each invoke passes one
     * of these to name the remote method.
     */
    private static Method $method_isSSLEnabled_0;
    private static Method $method_processRequest_1;
    private static Method $method_registClientListener_2;
    private static Method $method_removeClientListener_3;
    
    // cached interface classes, loaded lazily by class$()
    static Class class$com$selvinia$framework$communication$SimpleRequestHandler;
    static Class class$com$selvinia$framework$communication$GenericRequest;
    static Class class$com$selvinia$framework$communication$RequestHandler;
    static Class class$com$selvinia$framework$communication$RemoteListener;
    
    static {
        try {
            // Each Class field is loaded through class$ only while it is still null, then reused
            // by the later lookups in this block.
            $method_isSSLEnabled_0 = (class$com$selvinia$framework$communication$SimpleRequestHandler != null ? class$com$selvinia$framework$communication$SimpleRequestHandler : (class$com$selvinia$framework$communication$SimpleRequestHandler = class$("com.selvinia.framework.communication.SimpleRequestHandler"))).getMethod("isSSLEnabled", new Class[] {});
            // processRequest is looked up through SimpleRequestHandler, with a GenericRequest
            // parameter.
            $method_processRequest_1 = (class$com$selvinia$framework$communication$SimpleRequestHandler != null ? class$com$selvinia$framework$communication$SimpleRequestHandler : (class$com$selvinia$framework$communication$SimpleRequestHandler = class$("com.selvinia.framework.communication.SimpleRequestHandler"))).getMethod("processRequest", new Class[] {(class$com$selvinia$framework$communication$GenericRequest != null ? class$com$selvinia$framework$communication$GenericRequest : (class$com$selvinia$framework$communication$GenericRequest = class$("com.selvinia.framework.communication.GenericRequest")))});
            // Both listener methods are looked up through RequestHandler, each taking a
            // RemoteListener.
            $method_registClientListener_2 = (class$com$selvinia$framework$communication$RequestHandler != null ? class$com$selvinia$framework$communication$RequestHandler : (class$com$selvinia$framework$communication$RequestHandler = class$("com.selvinia.framework.communication.RequestHandler"))).getMethod("registClientListener", new Class[] {(class$com$selvinia$framework$communication$RemoteListener != null ? class$com$selvinia$framework$communication$RemoteListener : (class$com$selvinia$framework$communication$RemoteListener = class$("com.selvinia.framework.communication.RemoteListener")))});
            $method_removeClientListener_3 = (class$com$selvinia$framework$communication$RequestHandler != null ? class$com$selvinia$framework$communication$RequestHandler : (class$com$selvinia$framework$communication$RequestHandler = class$("com.selvinia.framework.communication.RequestHandler"))).getMethod("removeClientListener", new Class[] {(class$com$selvinia$framework$communication$RemoteListener != null ? class$com$selvinia$framework$communication$RemoteListener : (class$com$selvinia$framework$communication$RemoteListener = class$("com.selvinia.framework.communication.RemoteListener")))});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(
                    "stub class initialization failed");
        }
    }

    // constructors
    public RequestHandlerImpl_Stub(RemoteRef ref) {
        // RemoteStub keeps this reference as the protected ref field that every method below
        // invokes through.
        super(ref);
    }
    
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so it can be thrown
     * from the static initialiser.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    // methods from remote interfaces
    
    // implementation of isSSLEnabled()
    public boolean isSSLEnabled() throws RemoteException {
        try {
            Object $result = ref.invoke(this, $method_isSSLEnabled_0, null, -7308394507142791888L);
            // The remote boolean arrives boxed as a Boolean and is unwrapped here.
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            // Caught before the general Exception clause, so unchecked and remote failures are
            // rethrown as they are.
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of processRequest(GenericRequest)
    public GenericResponse processRequest(GenericRequest request) throws RemoteException {
        try {
            // RMI marshals the request, so it must be Serializable or a remote object; the
            // server's answer is cast back to GenericResponse.
            Object $result = ref.invoke(this, $method_processRequest_1, new Object[] {request}, 3202043285907335635L);
            return ((GenericResponse) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of registClientListener(RemoteListener)
    public void registClientListener(RemoteListener listener) throws RemoteException {
        try {
            // If the listener is an exported remote object, RMI sends its stub, which lets the
            // server call back into the client.
            ref.invoke(this, $method_registClientListener_2, new Object[] {listener}, 74352787906090539L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of removeClientListener(RemoteListener)
    public void removeClientListener(RemoteListener listener) throws RemoteException {
        try {
            // The server matches the listener by the VMID it reports, not by this reference.
            ref.invoke(this, $method_removeClientListener_3, new Object[] {listener}, 4150319674954683753L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
}
