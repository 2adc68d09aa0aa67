/*
 * Extends the basic request handler with a push channel: clients register RemoteListeners with an
 * ActionDispatcher, and one request code makes the handler start an ActionProxy on demand and
 * reply with its port. Every other request goes to the superclass. stop tells listeners the server
 * is going down before the handler itself stops.
 */
package com.selvinia.framework.communication.server;

import com.selvinia.framework.communication.FCLogger;
import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.PortLoader;
import com.selvinia.framework.communication.RemoteListener;
import com.selvinia.framework.communication.RequestHandler;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.communication.share.SSLClientSocketFactory;
import com.selvinia.framework.communication.share.SSLServerSocketFactory;
import com.selvinia.framework.exception.ConfigFileNotFound;

import java.io.IOException;
import java.rmi.RemoteException;

public class RequestHandlerImpl extends SimpleRequestHandlerImpl implements RequestHandler {
	
	private ActionDispatcher dispatcher;
	private ActionProxy actionProxy;
	
	RequestHandlerImpl(String address, int portNumber, int comPort)
	throws RemoteException
	{
		super(address, portNumber, comPort);
		dispatcher = new ActionDispatcher();
		actionProxy = new ActionProxy(dispatcher, null);
	}

	RequestHandlerImpl(String address, int portNumber, int comPort, SSLClientSocketFactory clientSocket, SSLServerSocketFactory serverSocket)
	throws RemoteException
	{
		super(address, portNumber, comPort, clientSocket, serverSocket);
		dispatcher = new ActionDispatcher();
		// Passing the SSL server factory makes the proxy's listening socket use the same SSL setup
		// as the handler.
		actionProxy = new ActionProxy(dispatcher, serverSocket);
	}
	
	public void registClientListener(RemoteListener listener)
	throws RemoteException
	{
		dispatcher.addListener(listener);
	}
	
	public void removeClientListener(RemoteListener listener)
	throws RemoteException
	{
		dispatcher.removeListener(listener);
	}
	
	public void stop()
	{
		// Runs first, while listeners can still be reached, and blocks for its ten-second wait;
		// the hook is removed afterward so JVM exit does not send a second server-down message.
		dispatcher.sendServerDown();
		super.stop();
		dispatcher.setShutdownHookEnabled(false);
	}
	
	public GenericResponse processRequest(GenericRequest request)
	throws RemoteException
	{
		if( request == null )
		{
			return null;
		}
		if ( "com.selvinia.framework.Q0000010".equals( request.getRequestCode() ) )
		{
			try {
				// The lock keeps two concurrent requests from both starting the proxy, which a
				// Thread cannot do twice.
				synchronized( this )
				{
					if( ! actionProxy.isStarted() )
					{
						startActionProxy();
					}
				}
				return new ResponseObject("com.selvinia.framework.S0000010", new Integer( actionProxy.getPort() ) );
			}
			catch ( IOException e )
			{
				// Failure to open the socket is returned to the caller as an error-code response
				// carrying the exception, not thrown.
				FCLogger.debug.warning("Could not start action proxy " + e);
				return new ResponseObject("com.selvinia.framework.X0000100", e);
			}
		}
		return super.processRequest(request);
	}
	
	private void startActionProxy() throws IOException
	{
		// The port config is loaded once per process; if the file is missing, only a warning is
		// logged and startup continues.
		if( ! PortLoader.getInstance().isLoaded() )
		{
			try{
				PortLoader.getInstance().load("config/ports.conf");
			}
			catch ( ConfigFileNotFound e )
			{
				FCLogger.debug.warning("Could not find config/ports.conf " + e);
			}
		}
		int port = PortLoader.getInstance().getSpecificPort("ACTION_PROXY_PORT", 0);
		actionProxy.start(port);
	}
}
