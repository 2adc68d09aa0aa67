/*
 * Connects a client to an RMI-bound RequestHandler and forwards requests to it, with
 * reference-counted connections and a callback listener. connect looks the handler up and gets a
 * listener from the CommunicatorBundle. It either registers that listener over RMI or starts it as
 * a socket listener on a port the server supplies. disconnect undoes this once the count falls to
 * zero. Every method touching serverHandler, listener or connectionCount holds shMutex, and so do
 * the bundle's down listener and the JVM shutdown hook that the constructor installs.
 */
package com.selvinia.framework.communication.client;

import com.selvinia.framework.communication.FCLogger;
import com.selvinia.framework.communication.GenericListener;
import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.RequestHandler;
import com.selvinia.framework.communication.RequestObject;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.communication.share.NotConnectedException;

import java.net.MalformedURLException;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.logging.Level;

/**
 * This implementation of SimpleDispatcher counts connecting process and removes
 * its client listener from the server in jvm shutdown process.
*/
public class RequestDispatcher extends SimpleRequestDispatcher {
    /**
     * Java monitors are reentrant, so connect can call isConnected while holding this lock.
     */
    private Object shMutex = new Object();

    /**
     * Kept apart from the private handler in SimpleRequestDispatcher, and every overridden method
     * uses only this one. A null value means not connected.
     */
    private RequestHandler serverHandler;

    /**
     * Replaced on each full connect and kept afterward, so disconnect and shutdownProcess stop or
     * deregister that same instance.
     */
    private AbstractClientListener listener;
    private CommunicatorBundle bundle;
    /**
     * Passed to the bundle when a listener is obtained, so it must be set before connect to take
     * effect. It is separate from the RMI registry port in conProp.
     */
    private int rmiComPort = 0;
    /**
     * Counts successful connect calls that have not yet been matched by disconnect. Only the first
     * reaches the server, while later ones just raise the count while the ping succeeds.
     */
    private int connectionCount = 0;

    public RequestDispatcher(CommunicatorBundle bundle, ConnectionProperty conProp){
        super(conProp);
        this.bundle = bundle;
        
        // When the server goes down, clear resources owned by this client.
        bundle.getClientListenerFinder().addDownListener(
            new GenericListener(){
                public void fireAction(GenericResponse response){
                    // Resets local state only and sends nothing to the server, so the next connect
                    // performs a full lookup and registration.
                    synchronized(shMutex){
                        connectionCount = 0;
                        serverHandler = null;
                    }
                }
            }
        );
        
        // Each constructed dispatcher adds its own hook thread, which stops or deregisters the
        // listener when the JVM exits.
        Runtime.getRuntime().addShutdownHook(
            new Thread(){
                public void run(){
                    shutdownProcess();
                }
            }
        );
    }
    
    /**
     * Simple shutdown process.
     * This method is called when the JVM terminates.
     * Because this process is also called on hook thread, you must make sure that
     * resources, which you use in this method, are alive.
     */ 
    public void shutdownProcess(){
        // Unlike disconnect, this ignores connectionCount and leaves it unchanged. A socket
        // listener is only stopped locally, because connect started it rather than registering it.
        synchronized (shMutex){
            try{
                if(listener instanceof ClientSocketListener){
                    ((ClientSocketListener)listener).stop(false);
                }
                if(serverHandler != null){
                    if(!(listener instanceof ClientSocketListener)){
                        serverHandler.removeClientListener(listener);
                    }

                    serverHandler = null;
                    FCLogger.debug.info("Success removing listener from server.");
                }
            } catch ( RemoteException e ){
                FCLogger.exception.log(Level.WARNING,"Fialed removing listener", e);
            }
        }
    }

    public int getRMIComPort() {
        return rmiComPort;
    }

    public void setRMIComPort(int rmiComPort) {
        this.rmiComPort = rmiComPort;
    }

    public GenericResponse connect(){
    	return connect(true);
    }
    
    /**
     * Returns S0000000 on success, or the server's own reply if the port request is refused.
     * Otherwise it returns an X code for the failure: X0000100 Remote, X0000200 Connect, X0000300
     * ConnectIO, X0000400 Unmarshal, X0000500 MalformedURL, X0000600 NotBound. logExcep only
     * decides whether the full stack trace is logged.
     */
    public GenericResponse connect(boolean logExcep){
        synchronized (shMutex) {
            GenericResponse response = null;
            String url = conProp.asURLString();
            // Reuse needs both a positive count and a live ping. If the ping fails, isConnected
            // clears serverHandler and this falls through to a full reconnect that adds one to the
            // old count, so 2 becomes 3.
            if(connectionCount > 0 && isConnected()){
                connectionCount++;
                FCLogger.debug.info("Client already connected to " + url + ", count: " + connectionCount
                            + " Response Code: " + "com.selvinia.framework.S0000000");
                return new ResponseObject("com.selvinia.framework.S0000000", null);
            }
            
            FCLogger.debug.info("Connecting to " + url);
            
            try {
                RequestHandler handler = (RequestHandler)Naming.lookup(url);

                // The handler's SSL flag and rmiComPort decide which listener the bundle returns,
                // and the bundle's finder is set as that listener's generic listener.
                listener = bundle.getClientListener(rmiComPort, handler.isSSLEnabled());
                listener.setGenericListener(bundle.getClientListenerFinder());
                if(listener instanceof ClientSocketListener){
                    // A socket listener asks the server for a port with Q0000010 and starts only
                    // if the reply is S0000010 carrying an Integer port.
                    response = handler.processRequest(new RequestObject("com.selvinia.framework.Q0000010", null));
                    if("com.selvinia.framework.S0000010".equals(response.getResponseCode())){
                        int port = ((Integer)response.getResponseValue()).intValue();
                        ((ClientSocketListener)listener).start(port);
                    } else {
                        FCLogger.debug.warning("Port request failed, response code: " + response.getResponseCode());
                        // This returns before serverHandler or the count is set, so the dispatcher
                        // stays disconnected, although listener already refers to the new
                        // instance.
                        return response;
                    }
                } else {
                    handler.registClientListener(listener);
                }

                // The handler is recorded only after the listener runs or is registered, so a
                // failure earlier in this block leaves serverHandler as it was.
                serverHandler = handler;
                response = new ResponseObject("com.selvinia.framework.S0000000", null);

                FCLogger.debug.info("Successfully connected to " + url);
                
                connectionCount++;
            } catch (ConnectException ce){
                FCLogger.debug.warning("ConnectException is thrown: " + ce.getLocalizedMessage());
                if(logExcep){
                    FCLogger.exception.log(Level.WARNING,"ConnectException is thrown: ", ce);
                }
                response = new ResponseObject("com.selvinia.framework.X0000200", ce);
            } catch (ConnectIOException cioe){
                FCLogger.debug.warning("ConnectIOException is thrown: " + cioe.getLocalizedMessage());
                if(logExcep){
                    FCLogger.exception.log(Level.WARNING,"ConnectIOException is thrown: ", cioe);
                }
                response = new ResponseObject("com.selvinia.framework.X0000300", cioe);
            } catch (UnmarshalException ume){
                FCLogger.debug.warning("UnmarshalException is thrown: " + ume.getLocalizedMessage());
                if(logExcep){
                    FCLogger.exception.log(Level.WARNING,"UnmarshalException is thrown: ", ume);
                }
                response = new ResponseObject("com.selvinia.framework.X0000400", ume);
            } catch (MalformedURLException me){
                FCLogger.debug.warning("MalformedURLException is thrown: " + me.getLocalizedMessage());
                if(logExcep){
                    FCLogger.exception.log(Level.WARNING,"MalformedURLException is thrown: ", me);
                }
                response = new ResponseObject("com.selvinia.framework.X0000500", me);
            } catch (NotBoundException nbe){
                FCLogger.debug.warning("NotBoundException is thrown: " + nbe.getLocalizedMessage());
                if(logExcep){
                    FCLogger.exception.log(Level.WARNING,"NotBoundURLException is thrown: ", nbe);
                }
                response = new ResponseObject("com.selvinia.framework.X0000600", nbe);
            } catch (RemoteException re){
                FCLogger.debug.warning("RemoteException is thrown: " + re.getLocalizedMessage());
                if(logExcep){
                    FCLogger.exception.log(Level.WARNING,"RemoteException is thrown: ", re);
                }
                response = new ResponseObject("com.selvinia.framework.X0000100", re);
            }
            
            FCLogger.debug.info("Server response code: " + response.getResponseCode() + ", value: " 
                             + response.getResponseValue());
            
            return response;
        }
    }
    
    /**
     * Teardown happens only when the count drops to zero or below, and the count is then clamped
     * to 0. For example, a disconnect at count 0 goes to -1, resets to 0 and runs the teardown
     * again.
     */
    public void disconnect(){
        synchronized (shMutex) {
            if (--connectionCount <= 0) {
                connectionCount = 0;
                try{
                    // The socket listener is stopped even when serverHandler is already null, but
                    // RMI deregistration needs a live handler.
                    if(listener instanceof ClientSocketListener){
                        ((ClientSocketListener)listener).stop(false);
                    }
                    if(serverHandler != null){
                        if(!(listener instanceof ClientSocketListener)){
                            serverHandler.removeClientListener(listener);
                        }
                        FCLogger.debug.info("Listener is removed into server.");
                    }
                } catch ( RemoteException e ){
                    FCLogger.exception.log(Level.WARNING,"Fialed removing listener", e);
                }

                // Cleared outside the try, so a failed deregistration still leaves the dispatcher
                // disconnected.
                serverHandler = null;
            }
        }
    }
    
    /**
     * Sends a null request to the remote handler as a ping. Any RemoteException drops the handler
     * and leaves the count as it is.
     */
    public boolean isConnected(){
        synchronized (shMutex) {
            if(serverHandler == null){
                return false;
            }

            try {
                serverHandler.processRequest(null);
            } catch (RemoteException e) {
                FCLogger.debug.warning("RemoteException is thrown: " + e.getLocalizedMessage());
                FCLogger.exception.log(Level.WARNING,"While calling isConnected method. ", e);
                serverHandler = null;
                return false;
            }
            
            return true;
        }
    }
    
    /**
     * request must be non-null, since its code and value are logged before any check. Returns
     * E0000030 when not connected, the request hook's invalid response if the hook rejects the
     * request, and otherwise the server reply or an X code as in connect.
     */
    public GenericResponse processRequest(GenericRequest request){
        GenericResponse response = null;

        FCLogger.debug.info("Client requests code: " + request.getRequestCode() + ", value: " 
                         + request.getRequestValue());
            
        try {
            // The remote call runs under shMutex, so requests on one dispatcher are serialized
            // with each other and with connect, disconnect and shutdown.
            synchronized (shMutex) {
                if(serverHandler == null){
                    FCLogger.debug.warning("Client has not connected to server yet." + " Response Code:" + 
                                          "com.selvinia.framework.E0000030");
                    return new ResponseObject("com.selvinia.framework.E0000030", new NotConnectedException());
                }
                
                // The hooks receive conProp's server name and registry port, not rmiComPort.
                if (requestHook!=null && !requestHook.isValid(request, super.getServerName(), getRMIPort())){
                    FCLogger.debug.info("The Request was hooked, and an invalid Response was returned.");
                    return requestHook.getInvalidResponse();
                }
                response = serverHandler.processRequest(request);
            }
        } catch (ConnectException ce){
            FCLogger.debug.warning("ConnectException is thrown: " + ce.getLocalizedMessage());
            FCLogger.exception.log(Level.WARNING,"ConnectException is thrown: ", ce);
            response = new ResponseObject("com.selvinia.framework.X0000200", ce);
        } catch (ConnectIOException cioe){
            FCLogger.debug.warning("ConnectIOException is thrown: " + cioe.getLocalizedMessage());
            FCLogger.exception.log(Level.WARNING,"ConnectIOException is thrown: ", cioe);
            response = new ResponseObject("com.selvinia.framework.X0000300", cioe);
        } catch (UnmarshalException ume){
            FCLogger.debug.warning("UnmarshalException is thrown: " + ume.getLocalizedMessage());
            FCLogger.exception.log(Level.WARNING,"UnmarshalException is thrown: ", ume);
            response = new ResponseObject("com.selvinia.framework.X0000400", ume);
        } catch (RemoteException re){
            FCLogger.debug.warning("RemoteException is thrown: " + re.getLocalizedMessage());
            FCLogger.exception.log(Level.WARNING,"RemoteException is thrown: ", re);
            response = new ResponseObject("com.selvinia.framework.X0000100", re);
        }	
	
        // Runs outside the lock and also checks X-coded failure responses, but the early returns
        // above skip it.
        if (responseHook!=null && !responseHook.isValid(response, super.getServerName(), getRMIPort())){
            FCLogger.debug.info("The Response was hooked, and an invalid Response was returned ");
            response = responseHook.getInvalidResponse();
        }
        FCLogger.debug.info("Server responds code: " + response.getResponseCode() + ", value: " 
                         + response.getResponseValue());

        return response;
    }
}
