/*
 * Listens on a server socket in its own thread and turns each accepted connection into a
 * RequestSender that is registered as a listener with the dispatcher, so responses reach that
 * client through the dispatcher's queues. start(port) opens the socket and starts the thread.
 * shutdown closes the socket and can be called directly, from a JVM shutdown hook or when the loop
 * ends; closing the socket unblocks accept and ends the loop.
 */
package com.selvinia.framework.communication.server;

import com.selvinia.framework.communication.FCLogger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIServerSocketFactory;
import java.util.logging.Level;

public class ActionProxy extends Thread
{
	private ActionDispatcher dispatcher;
	private ServerSocket serverSock;
	private RMIServerSocketFactory serverFactory;
	private boolean started = false;
	
	ActionProxy(ActionDispatcher dispatcher, RMIServerSocketFactory serverFactory)
	{
		this.dispatcher = dispatcher;
		this.serverFactory = serverFactory;
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run() {shutdown();}
		});
	}
	
	int getPort()
	{
		// Valid only after start(int) has created the socket.
		return serverSock.getLocalPort();
	}
	
	boolean isStarted() { return started; }
	
	/**
	 * With no factory, a port of 0 lets ServerSocket pick a free port, which getPort then reports.
	 */
	void start(int port) throws IOException
	{
		started = true;
		if( serverFactory == null )
		{
			serverSock = new ServerSocket(port);
		}
		else
		{
			serverSock = serverFactory.createServerSocket(port);
		}
		super.start();
	}
	
	void shutdown()
	{
		// The started flag turns repeated calls, from the hook and from the end of run, into
		// no-ops.
		if ( ! started ) return;
		started = false;
		FCLogger.debug.info("socket is going to shutdown");
		if( serverSock != null )
		{
			try{
				serverSock.close();
			}
			catch ( IOException e )
			{
				FCLogger.debug.warning("IOException while closing socket: " + e.getLocalizedMessage());
				FCLogger.exception.log(Level.WARNING, "IOException while closing socket: ", e);
			}
		}
	}

	public void run()
	{
		Socket client;
		while ( started )
		{
			try {
				client = serverSock.accept();
				FCLogger.debug.info("Client: " + client + " connected to ActionProxy");
				RequestSender sender = new RequestSender(client, dispatcher);
				dispatcher.addListener(sender);
			}
			catch ( IOException e )
			{
				// Closing the socket in shutdown makes accept throw; started is already false
				// then, so that case is logged as a normal stop.
				if ( started )
				{
					FCLogger.debug.warning("IOException at ServerSocket.accept(): " + e.getLocalizedMessage());
					FCLogger.exception.log(Level.WARNING, "IOException at ServerSocket.accept(): ", e);
				}
				else
				{
					FCLogger.debug.info("shutdown was called: " + e.getLocalizedMessage());
				}
				break;
			}
		}
		shutdown();
	}
}
