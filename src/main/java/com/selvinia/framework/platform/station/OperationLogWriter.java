package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.CommunicationHook;
import com.selvinia.framework.communication.FCLogger;
import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.server.RoutineFinder;
import com.selvinia.framework.communication.server.RoutineList;
import com.selvinia.framework.logging.AbstractLogWriter;
import com.selvinia.framework.platform.core.Account;
import com.selvinia.framework.platform.core.AuthRequestObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs operation requests for each authorized request. <br>
 * 
 * <strong>The Specification of the logging</strong><br>
 * Example: <br>
 * &nbsp;<code>2005-12-08 16:11:04	localhost	0.0.0.0	Operator	IpAddrWriteR
 * 	WriteNewIpAddress	M0000001	S0000001
 * </code><br>
 * <table border=1>
 * <tr>
 * <th>Name</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>2005-12-08 16:11:04</td>
 * <td>Date and time information</td>
 * </tr>
 * <tr>
 * <td>localhost</td>
 * <td>User logged in as</td>
 * </tr>
 * <tr>
 * <td>0.0.0.0</td>
 * <td>User's IP address</td>
 * </tr>
 * <tr>
 * <td>Operator</td>
 * <td>User's Role</td>
 * </tr>
 * <tr>
 * <td>IpAddrWriteR</td>
 * <td>Operation</td>
 * </tr>
 * <tr>
 * <td>WriteNewIpAddress</td>
 * <td>operation detail</td>
 * </tr>
 * <tr>
 * <td>M0000001</td>
 * <td>Message code</td>
 * </tr>
 * <tr>
 * <td>S0000001</td>
 * <td>Status quo</td>
 * </tr>
 * </table>
 */
public class OperationLogWriter extends AbstractLogWriter implements
		CommunicationHook {
	private String dir;
	private Set clientList;
	private final String HANDLER_CLASS = "com.selvinia.framework.platform.station.OperationLogHandler";

	public OperationLogWriter(String dirName) {
		dir = dirName;
		clientList = Collections.synchronizedSet(new HashSet());
		msgLog = Logger.getLogger("OPERATION");
		try {
			OperationLogHandler handler = (OperationLogHandler) RoutineFinder
					.getInstance().getRoutine(HANDLER_CLASS);
			if (handler != null) {
				handler.setWriter(this);
			} else {
				DEBUG
						.warning("Unable to get the handler classes. null was returned from RoutineFinder.");
			}
		} catch (ClassNotFoundException e) {
			FCLogger.debug.log(Level.INFO, "Unable to load handler classes");
			DEBUG.warning("Unable to get handler classes. ERROR="
					+ e.getMessage());
			EXCEPTION.log(Level.WARNING, "While loading handler class.", e);
		}

	}

	/**
	 * Logs the operation information of an authorized request and stores
	 * the client's IP address. <br>
	 * DateTime(YYYY-MM-DD HH:mm:ss) User IP Role OperationName
	 * Detail MsgCode StatusCode
	 */
	public void doHookProcess(GenericRequest request, GenericResponse response) {
		if (request == null || !(request.getRequestValue() instanceof AuthRequestObject)) {
			return;
		}

		// get message code from request.
		String requestCode = request.getRequestCode();
		FCLogger.debug.log(Level.INFO, "Request code from file " + requestCode);

		// get message code from response.
		String responseCode = response.getResponseCode();
		FCLogger.debug
				.log(Level.INFO, "Response code from file " + responseCode);

		AuthRequestObject authReq = (AuthRequestObject) request.getRequestValue();
		FCLogger.debug.log(Level.INFO, "Authorization request code: " + authReq);

		Account account = authReq.getAccount();
		FCLogger.debug.log(Level.INFO, "Account: " + account);

		// get ip address from request's account object.
		String ipAddress = account.getIPAddress();
		FCLogger.debug.log(Level.INFO, "IP address: " + ipAddress);

		// get function informations
		String[] functioninfo = RoutineList.getInstance().getOperationInfo(
				requestCode);

		clientList.add(ipAddress);

		if (functioninfo != null) {
			log(new String[]{ipAddress, account.getName(), functioninfo[0],
					functioninfo[1], requestCode, responseCode});
		}
	}

	/**
	 * @see com.selvinia.framework.logging.AbstractLogWriter#getFileName()
	 */
	protected String getFileName() {
		return dir + "/op";
	}

	/**
	 * Returns the stored data of the IP addresses.
	 * 
	 * @return String[]
	 */
	public String[] getClientList() {
		return (String[]) clientList.toArray(new String[clientList.size()]);
	}

	/**
	 * Clear IP adresses stored in the stack;
	 */
	protected void notifyReplacePoint() {
		clientList.clear();
	}
}
