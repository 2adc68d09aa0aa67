/*
 * Connects to an RMI-bound SimpleRequestHandler and forwards requests to it, with reference
 * counting of connect calls and optional request and response hooks. connect looks the handler up
 * unless a counted connection still answers a ping. processRequest screens the request, calls the
 * server and turns remote failures into X-coded responses, and disconnect drops the handler once
 * the count reaches zero. Unlike RequestDispatcher, this class takes no lock and registers no
 * client listener.
 */
package com.selvinia.framework.communication.client;

import com.selvinia.framework.communication.FCLogger;
import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.RequestHook;
import com.selvinia.framework.communication.ResponseHook;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.communication.SimpleRequestHandler;
import com.selvinia.framework.communication.share.NotConnectedException;

import java.net.MalformedURLException;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.logging.Level;

public class SimpleRequestDispatcher {
    /**
     * Set by a successful lookup and cleared by a disconnect that reaches zero or by a failed
     * ping.
     */
    private SimpleRequestHandler serverHandler;

    /**
     * Raised by each successful connect, including reuse of a live connection. Lowered by
     * disconnect and clamped at 0.
     */
    private int connectionCount = 0;
    protected ConnectionProperty conProp;
    
    /**
     * Both hooks stay null until set and are then checked on every processRequest. Subclasses read
     * them directly.
     */
    protected RequestHook requestHook;
    protected ResponseHook responseHook;
    
    /**
     * Package-private, so code outside this package obtains instances through
     * SimpleDispatcherFactory or a subclass.
     */
    SimpleRequestDispatcher(ConnectionProperty conProp){
        this.conProp = conProp;
        requestHook = null;
        responseHook = null;
    }
    
    public String getServerName(){
        return conProp.getServerName();
    }
    
    public int getRMIPort(){
        return conProp.getRmiPort();
    }
    
    public String getBindName(){
        return conProp.getBindName();
    }
    
    public GenericResponse connect(){
        GenericResponse response = null;
        String url = conProp.asURLString();
        // With count 0 this always performs a lookup. With a positive count, a failed ping clears
        // serverHandler and falls through, adding one to the existing count.
        if(connectionCount > 0 && isConnected()){
            connectionCount++;
            FCLogger.debug.info("Client already connected to " + url + ", count: " + connectionCount
                        + " Response Code: " + "com.selvinia.framework.S0000000");
            return new ResponseObject("com.selvinia.framework.S0000000", null);
        }

        FCLogger.debug.info("Connecting to " + url);

        try {
            // A successful lookup alone counts as connected, and no request is sent to the server
            // here.
            serverHandler = (SimpleRequestHandler)Naming.lookup(url);

            response = new ResponseObject("com.selvinia.framework.S0000000", null);

            FCLogger.debug.info("Successfully connected to " + url);

            connectionCount++;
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
        } catch (MalformedURLException me){
            FCLogger.debug.warning("MalformedURLException is thrown: " + me.getLocalizedMessage());
            FCLogger.exception.log(Level.WARNING,"MalformedURLException is thrown: ", me);
            response = new ResponseObject("com.selvinia.framework.X0000500", me);
        } catch (NotBoundException nbe){
            FCLogger.debug.warning("NotBoundException is thrown: " + nbe.getLocalizedMessage());
            FCLogger.exception.log(Level.WARNING,"NotBoundURLException is thrown: ", nbe);
            response = new ResponseObject("com.selvinia.framework.X0000600", nbe);
        } catch (RemoteException re){
            FCLogger.debug.warning("RemoteException is thrown: " + re.getLocalizedMessage());
            FCLogger.exception.log(Level.WARNING,"RemoteException is thrown: ", re);
            response = new ResponseObject("com.selvinia.framework.X0000100", re);
        }

        FCLogger.debug.info("Server responds code: " + response.getResponseCode() + ", value: " 
                         + response.getResponseValue());

        return response;
    }
    
    public void disconnect(){
        // After two connects, the first disconnect leaves the count at 1 with the handler in
        // place, and the second brings it to 0 and drops the handler.
        if (--connectionCount <= 0) {
            connectionCount = 0;
            serverHandler = null;
        }
    }
    
    public boolean isConnected(){
        if(serverHandler == null){
            return false;
        }

        try {
            // A null request serves as the ping. A RemoteException drops the handler, so the next
            // connect looks it up again.
            serverHandler.processRequest(null);
        } catch (RemoteException e) {
            FCLogger.debug.warning("RemoteException is thrown: " + e.getLocalizedMessage());
            FCLogger.exception.log(Level.WARNING,"While calling isConnected method. ", e);
            serverHandler = null;
            return false;
        }

        return true;
    }
    
    /**
     * request must be non-null, because it is logged first. The request hook runs only once
     * connected, and the response hook sees both server replies and X-coded failure responses.
     */
    public GenericResponse processRequest(GenericRequest request){
        GenericResponse response = null;
        boolean success = false;
        
        FCLogger.debug.info("Client requests code: " + request.getRequestCode() + ", value: " 
                         + request.getRequestValue());

        if(serverHandler == null){
            FCLogger.debug.warning("Client has not connected to server yet." + " Response Code: " + 
                                  "com.selvinia.framework.E0000030");
            return new ResponseObject("com.selvinia.framework.E0000030", new NotConnectedException());
        }

        // A rejected request never reaches the server and bypasses the response hook.
        if (requestHook!=null && !requestHook.isValid(request, getServerName(), getRMIPort())){
            FCLogger.debug.info("The Request was hooked, and an invalid Response was returned ");
            return requestHook.getInvalidResponse();
        }
            
        try {
            response = serverHandler.processRequest(request);
            success = true;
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
	
        if (responseHook!=null && !responseHook.isValid(response, getServerName(), getRMIPort())){
            FCLogger.debug.info("The Response was hooked, and an invalid Response was returned ");
            response = responseHook.getInvalidResponse();
        }
        FCLogger.debug.info("Server responds code: " + response.getResponseCode() + ", value: " 
                         + response.getResponseValue());

        return response;
    }

    /**
     * Passing null disables the hook. These setters are final, so subclasses cannot change how
     * hooks are stored.
     */
    public final void setRequestHook(RequestHook hook){
        requestHook = hook;    
    }

    public final void setResponseHook(ResponseHook hook){
        responseHook = hook;
    }
}
