/*
 * Static factory for the server's CommunicationService. The createHandler overloads build a
 * SimpleRequestHandlerImpl, and the createRemoteHandler overloads build a RequestHandlerImpl,
 * which can also push responses to registered client listeners. Omitted arguments default to the
 * local address from HostsLoader, port 1099 and a comPort of 0. Passing true for sslFlag hands
 * fresh SSL client and server socket factories to the constructor, while false falls through to
 * the plain overload with the same values.
 */
package com.selvinia.framework.communication.server;

import com.selvinia.framework.communication.CommunicationService;
import com.selvinia.framework.communication.HostsLoader;
import com.selvinia.framework.communication.share.SSLClientSocketFactory;
import com.selvinia.framework.communication.share.SSLServerSocketFactory;

import java.rmi.RemoteException;

public class RequestHandlerFactory
{
	/**
	 * 1099 is the well-known RMI registry port.
	 */
	private static final int DEFAULT_RMI_PORT = 1099;
	/**
	 * Passed through unchanged as comPort to the handler constructors.
	 */
	private static final int DEFAULT_RMI_COMPORT = 0;
	
	// generate SimpleRequestHandlerImpl
	public static CommunicationService createHandler( String address, int port ) throws RemoteException
	{
		return new SimpleRequestHandlerImpl( address, port, DEFAULT_RMI_COMPORT);
	}
	
	public static CommunicationService createHandler( String address, int port, int comPort ) throws RemoteException
	{
		return new SimpleRequestHandlerImpl( address, port, comPort);
	}
	
	public static CommunicationService createHandler() throws RemoteException
	{
		// Same as createHandler(localAddress, 1099, 0).
		String localHostAddress = HostsLoader.getInstance().getIPAddress();
		return createHandler(localHostAddress, DEFAULT_RMI_PORT, DEFAULT_RMI_COMPORT);
	}
	
	// generate SimpleRequestHandler in consideration of SSL
	public static CommunicationService createHandler(boolean sslFlag) throws RemoteException
	{
		String localHostAddress = HostsLoader.getInstance().getIPAddress();
		int port = DEFAULT_RMI_PORT;
		int comPort = DEFAULT_RMI_COMPORT;
		
		// Each call creates new factory instances, so handlers share none.
		if (sslFlag) {
			return new SimpleRequestHandlerImpl( localHostAddress, port, comPort, new SSLClientSocketFactory(), new SSLServerSocketFactory());
		} else {
			return createHandler(localHostAddress, port, comPort);
		}
	}
	
	public static CommunicationService createHandler( String address, int port, boolean sslFlag ) throws RemoteException
	{
		// The comPort default applies in both branches.
		if (sslFlag) {
			return new SimpleRequestHandlerImpl(address, port, DEFAULT_RMI_COMPORT, new SSLClientSocketFactory(), new SSLServerSocketFactory());
		} else {
			return createHandler(address, port, DEFAULT_RMI_COMPORT);
		}
	}
	
	public static CommunicationService createHandler( String address, int port, int comPort, boolean sslFlag) throws RemoteException
	{
		if (sslFlag) {
			return new SimpleRequestHandlerImpl(address, port, comPort, new SSLClientSocketFactory(), new SSLServerSocketFactory());
		} else {
			return createHandler(address, port, comPort);
		}
	}
	
	// generate RequestHandlerImpl
	public static CommunicationService createRemoteHandler( String address, int port ) throws RemoteException
	{
		// Takes the same arguments as createHandler, but the handler it returns can also register
		// client listeners and answer the action proxy port request.
		return new RequestHandlerImpl( address, port, DEFAULT_RMI_COMPORT);
	}
	
	public static CommunicationService createRemoteHandler( String address, int port, int comPort ) throws RemoteException
	{
		return new RequestHandlerImpl( address, port, comPort);
	}
	
	public static CommunicationService createRemoteHandler() throws RemoteException
	{
		String localHostAddress = HostsLoader.getInstance().getIPAddress();
		return createRemoteHandler(localHostAddress, DEFAULT_RMI_PORT, DEFAULT_RMI_COMPORT);
	}
	
	// generate RequestHandler in consideration of SSL
	public static CommunicationService createRemoteHandler(boolean sslFlag) throws RemoteException
	{
		String localHostAddress = HostsLoader.getInstance().getIPAddress();
		int port = DEFAULT_RMI_PORT;
		int comPort = DEFAULT_RMI_COMPORT;
		
		if (sslFlag) {
			// RequestHandlerImpl also gives this SSL server factory to its action proxy, so pushed
			// responses use SSL too.
			return new RequestHandlerImpl( localHostAddress, port, comPort, new SSLClientSocketFactory(), new SSLServerSocketFactory());
		} else {
			return createRemoteHandler(localHostAddress, port, comPort);
		}
	}
	
	public static CommunicationService createRemoteHandler( String address, int port, boolean sslFlag ) throws RemoteException
	{
		if (sslFlag) {
			return new RequestHandlerImpl(address, port, DEFAULT_RMI_COMPORT, new SSLClientSocketFactory(), new SSLServerSocketFactory());
		} else {
			return createRemoteHandler(address, port, DEFAULT_RMI_COMPORT);
		}
	}
	
	public static CommunicationService createRemoteHandler( String address, int port, int comPort, boolean sslFlag) throws RemoteException
	{
		if (sslFlag) {
			return new RequestHandlerImpl(address, port, comPort, new SSLClientSocketFactory(), new SSLServerSocketFactory());
		} else {
			return createRemoteHandler(address, port, comPort);
		}
	}
}
