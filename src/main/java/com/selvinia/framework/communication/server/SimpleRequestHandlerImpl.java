/*
 * RMI remote object that takes requests from clients, runs them through optional hooks and hands
 * them to RoutineFinder for a response. start binds the object in an RMI registry at the
 * configured address and port, creating a registry in this JVM if none answers. It also adds a
 * shutdown hook that unbinds the object; stop undoes both steps. Each processRequest call lets a
 * request hook reject the request and a response hook replace the result, then runs the registered
 * communication hooks on a separate thread. The second constructor exports the object over the
 * given SSL socket factories, and isSSLEnabled reports that.
 */
package com.selvinia.framework.communication.server;

import com.selvinia.framework.communication.CommunicationHook;
import com.selvinia.framework.communication.CommunicationService;
import com.selvinia.framework.communication.FCLogger;
import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.RequestHook;
import com.selvinia.framework.communication.RequestObject;
import com.selvinia.framework.communication.ResponseHook;
import com.selvinia.framework.communication.SimpleRequestHandler;
import com.selvinia.framework.communication.share.SSLClientSocketFactory;
import com.selvinia.framework.communication.share.SSLServerSocketFactory;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This translates request object(request passing through a network)
 * into request message , sends the message to <Code>Manager</Code>,
 * and returns response to client.
 * The class can also perform hook actions and ssl communication
 * with client.
 * 
 */
class SimpleRequestHandlerImpl extends UnicastRemoteObject
    implements SimpleRequestHandler, CommunicationService{

    // Binding Name
    private String bindName = "com.selvinia.framework.netskate";

    /**
     * Together with port, this forms the registry URL used by bind, unbind and runRMIRegistry.
     * Both constructors overwrite the default port of 1099, the standard registry port.
     */
    private String localHostAddress = null;
    private int port = 1099;

    //Once started when this flag valid.
    private boolean sslEnabled = false;
    // shutdownHook
    private Thread shutdownHook;
    private RequestHook requestHook;
    private ResponseHook responseHook;
    /**
     * Synchronized list. processRequest copies it to an array under its lock, so hooks can be
     * added or removed while requests run.
     */
    private List comHookList;

    SimpleRequestHandlerImpl(String address, int portNumber, int comPort)
        throws RemoteException{
        // comPort is the port this object is exported on for remote calls, separate from the
        // registry port held in port.
        super(comPort);
        this.localHostAddress = address;
        this.port = portNumber;
        requestHook = null;
        responseHook = null;
        comHookList = Collections.synchronizedList(new ArrayList());
        
        FCLogger.debug.info("Instantiating ManagerRemoteRequestHandler");
    }

    SimpleRequestHandlerImpl(String address, int portNumber, int comPort,
    		SSLClientSocketFactory clientSocket, SSLServerSocketFactory serverSocket)
    throws RemoteException{
        super(comPort, clientSocket, serverSocket);
        this.localHostAddress = address;
        this.port = portNumber;
        sslEnabled = true;
        requestHook = null;
        comHookList = Collections.synchronizedList(new ArrayList());
        
        FCLogger.debug.info("Instantiating ManagerRemoteRequestHandler");
    }
    
    public void start() throws RemoteException, MalformedURLException{
        start("com.selvinia.framework.netskate");
    }

    /**
     * bind runs before the shutdown hook is created, so a bind failure throws and no hook is
     * registered. This method must run before stop, which removes the hook set here.
     */
    public void start(String bindName) throws RemoteException, MalformedURLException{
        this.bindName = bindName;

        bind();
        // When Server down,stats eforcibly
        shutdownHook = new Thread(){
            public void run(){
                FCLogger.debug.info("Since Server was downed, executes unbind.");
                unbind();
            }
        };
        Runtime.getRuntime().addShutdownHook(shutdownHook);
    }
    /**
     * Binds to remiregistry
     * @exception RemoteException
     * @exception MalformedURLException
     */
    private void bind() throws RemoteException, MalformedURLException{

        // Run rmiregistry
        runRMIRegistry();

        // Creates endpoint
        String url = "rmi://" + localHostAddress + ":" + port
            + "/" + bindName;
        // rebind replaces any object already bound under the same name instead of failing.
        Naming.rebind(url, this);
        FCLogger.debug.fine(bindName + " is successfully registered with remiregistry.");
    }

    /**
     * Tries run rmiregistry, if failed, logs a warning.
     */
    private void runRMIRegistry(){
        try{
            // Any exception from listing is taken to mean no registry answers, so one is created
            // on port inside this JVM. If that also fails, only a warning is logged and bind still
            // goes on to rebind.
            Naming.list("rmi://" + localHostAddress + ":" + port + "/");
            FCLogger.debug.info("RMI Registry is already running");
        } catch(Exception e1){
            FCLogger.debug.info("Starting RMI Registry");
            try{
                LocateRegistry.createRegistry(port);
                FCLogger.debug.info("Successfully started rmiregistry on port " + port);
            } catch(Exception e2){
                String msg = "Could not start rmiregistry on port " + port;
                FCLogger.debug.warning(msg);
                FCLogger.debug.log(java.util.logging.Level.WARNING, msg, e2);
            }
        }
    }

    /**
     * Unbinds from remoteregistry
     * This method will be called instantly when <CODE>Shutdownhook</CODE> is started.
     */
    private void unbind(){
        try{
            // Creates endpoint
            String url = "rmi://" + localHostAddress + ":" + port
                    + "/" + bindName;
            FCLogger.debug.fine("Unbinding " + url);
            // Unbinding and unexporting share one try block, so if unbind throws, the object stays
            // exported. Passing true unexports even while calls are still in progress.
            Naming.unbind(url);
            // Unexports object
            UnicastRemoteObject.unexportObject(this, true);
        } catch(Exception e2){
            String msg = "Could not unregister from rmiregistry";
            FCLogger.debug.warning(msg);
            FCLogger.exception.log(java.util.logging.Level.WARNING, msg, e2);
        }
    }

    /**
     * Processes request passed in the network.
     * @param req request object
     * @exception RemoteException
     * @return GenericResponse <CODE>GenericResponse</CODE>
     */
    public GenericResponse processRequest(GenericRequest req)
        throws RemoteException{
        if(req == null) {
            return null;
        }
        // The request must be a RequestObject. The copy built next holds only its code and value,
        // and it is what the communication hooks receive.
        RequestObject request = (RequestObject)req;
        RequestObject clone = new RequestObject(request.getRequestCode(), request.getRequestValue());
        FCLogger.debug.info("Process Request called at Manager with : code - " + request.getRequestCode());
        
        // RequestHook process
        // If faield,returns the response.
        if((requestHook != null) && !requestHook.isValid(req, localHostAddress, port)){
            FCLogger.debug.info("The Request was hooked, and an invalid Response was returned ");
            return requestHook.getInvalidResponse();
        }

        // Search
        RoutineFinder finder = RoutineFinder.getInstance();
        GenericResponse response = finder.delegateRequest(request);

        // ResponseHook process
        // If failed, replaces the response
        if((responseHook != null) && !responseHook.isValid(response, localHostAddress, port)){
            FCLogger.debug.info("The Response was hooked, and an invalid Response was returned ");
            response = responseHook.getInvalidResponse();
        }

        CommunicationHook[] hooks = null;
        // Handling CommunicationHook
        synchronized(comHookList){
            hooks = (CommunicationHook[])comHookList.toArray(new CommunicationHook[comHookList.size()]);
        }
        executeHooks(hooks, clone, response);

        return response;
    }

    private void executeHooks(final CommunicationHook[] hooks,
        final GenericRequest request, final GenericResponse response){
        if(hooks.length < 1) {
            return;
        }

        // Hooks run in list order on one new thread per request. processRequest returns the
        // response without waiting for them, and a hook's exception does not reach the client.
        new Thread(new Runnable(){
            public void run(){
                for(int i=0;i < hooks.length; i++){
                    hooks[i].doHookProcess(request, response);
                }
            }
        }).start();
    }

    public boolean isSSLEnabled() throws RemoteException{
        return sslEnabled;
    }

    /**
     * Expects start to have been called first, because shutdownHook is only set there.
     */
    public void stop(){
        unbind();
        Runtime.getRuntime().removeShutdownHook(shutdownHook);
    }

    public final void setRequestHook(RequestHook hook){
        this.requestHook = hook;
    }

    public final void setResponseHook(ResponseHook hook){
        this.responseHook = hook;
    }

    public void addCommunicationHook(CommunicationHook hook){
        this.comHookList.add(hook);
    }

    public void removeCommunicationHook(CommunicationHook hook){
        this.comHookList.remove(hook);
    }
}
