package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.HostsLoader;
import com.selvinia.framework.communication.RequestHook;
import com.selvinia.framework.communication.RequestObject;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.communication.client.CommunicatorBundle;
import com.selvinia.framework.communication.client.CommunicatorBundleFactory;
import com.selvinia.framework.communication.client.RequestDispatcher;
import com.selvinia.framework.platform.core.Account;
import com.selvinia.framework.platform.core.AuthRequestObject;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Connects to a remote server station and wraps each request with the login account. <br>
 */
public class RemoteServerConnector {

	protected int port;
	
	protected int comPort;
	
	protected String bindName;
	
	private Account account;
	
	private CommunicatorBundle currentBundle;
	
	/**
	 * @param port specified port which the ServerStation object opened.
	 */
	public RemoteServerConnector(int port) {
		this(port, 0, "com.selvinia.framework.platform.ServerStation");
	}
	
	/**
	 * @param port         specified port which the ServerStation object opened.
	 * @param bindName a class name of utility for the Routine class.
	 */
	public RemoteServerConnector(int port, String bindName) {
		this(port, 0, bindName);
	}
	
	/**
	 * @param port         specified port which the ServerStation object opened.
	 * @param bindName a class name of utility for the Routine class.
	 * @param comPort RMI port number for communication.
	 */	
	public RemoteServerConnector(int port, int comPort, String bindName) {
		this.port = port;
		this.comPort = comPort;
		this.bindName = bindName;
	}

	/**
	 * @return null The connection with server was not established, or has been terminated.
	 */	
	public Account getLoginAccoiunt() {
		return account;
	}
	
	/**
	 * Process requests to remote server. <br>
	 *
	 * @param     request
	 * @return    
	 */
	public GenericResponse processRequest(GenericRequest request) {
		
		if (currentBundle != null && account != null) {
			RequestDispatcher requestDispatcher = currentBundle.getRequestDispatcher();
			if (requestDispatcher.isConnected()) {
				return requestDispatcher.processRequest(request);
			}
		}
		return null;
	}
	
	/**
	 * Connect to remote server and log in. <br>
	 *
	 * @param     server
	 * @param     account
	 * @param     passwd
	 * @return    
	 */
	public GenericResponse connect(String server, String account, String passwd) 
		throws UnknownHostException {
		
		this.account = null;
		currentBundle = null;
		
		String actualServer = server;
		InetAddress enteredServer = null;
		
		
		String[] addr = new String[2];
		if (server.indexOf(":") > 0) {
			addr = server.split(":");
		} else {
			addr[0] = new String(server);
			addr[1] = new String(port + "");
		}
		

		enteredServer = InetAddress.getByName(addr[0]);
		
		if(enteredServer == null) {
			throw new UnknownHostException(server);
		}
		actualServer = enteredServer.getHostAddress();
		
		int specifiedPort = port;
		try {
			specifiedPort = Integer.parseInt(addr[1]);
		} catch (NumberFormatException e) {
			throw new UnknownHostException("Invalid port number: " + server + " - " + e.getMessage());
		}
			
		CommunicatorBundle bundle = CommunicatorBundleFactory.createCommunicatorBundle(actualServer, specifiedPort, bindName);
		RequestDispatcher requestDispatcher = bundle.getRequestDispatcher();
		requestDispatcher.setRMIComPort(comPort);
		
		GenericResponse response = requestDispatcher.connect();
		
		String responseCode = response.getResponseCode();
		if("com.selvinia.framework.S0000000".equals(responseCode)) {
			
			String localHostAddress = HostsLoader.getInstance().getIPAddress();
			Account accountObj = new Account(account, passwd, localHostAddress, actualServer);
			
			
			this.account = accountObj;
			this.currentBundle = bundle;
			
			requestDispatcher.setRequestHook(new RequestHook() {
				/**
				 * Wraps the request with the login account while connected.
				 */
				public boolean isValid(GenericRequest request, String addressTo, int portTo) {
					
					if (request == null) {
						return false;
					}
					
					if (currentBundle != null && RemoteServerConnector.this.account != null) {
						RequestDispatcher requestDispatcher = currentBundle.getRequestDispatcher();
						if (requestDispatcher.isConnected()) {
							
							String requestCode = request.getRequestCode();
							GenericRequest newRequest = new RequestObject(requestCode, request.getRequestValue());
							// To avoid replacing the requestCode.
							AuthRequestObject obj = new AuthRequestObject(RemoteServerConnector.this.account, newRequest);
							request.setRequestCode(requestCode);
							request.setRequestValue(obj);
							return true;
						}
					} 
					return false;
				}

				public GenericResponse getInvalidResponse() {
					return new ResponseObject("com.selvinia.framework.N0000000", null);
				}
			});
			
			GenericRequest request = new RequestObject("platform.Q0000000", accountObj);
			
			response = requestDispatcher.processRequest(request);
			
			responseCode = response.getResponseCode();
			if ("platform.S0000000".equals(responseCode)) {
				this.account = accountObj;
				this.currentBundle = bundle;
			} else {
				this.account = null;
				this.currentBundle = null;
			}
		}
		
		return response;
	}
	
	/**
	 * disconnect from remote server.
	 *
	 * @return    
	 */
	public GenericResponse disconnect() {
		if (currentBundle != null && account != null) {
			RequestDispatcher requestDispatcher = currentBundle.getRequestDispatcher();
			
			GenericRequest request = new RequestObject("platform.Q0000300" , account);
			
			GenericResponse response = requestDispatcher.processRequest(request);
			this.account = null;
			this.currentBundle = null;
			return response;
		}
		return new ResponseObject("com.selvinia.framework.E0000030", null);
	}
}
