package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.RequestHook;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.platform.core.Account;
import com.selvinia.framework.platform.core.AuthRequestObject;

import java.util.logging.Level;

/**
 * Rejects requests from accounts that are not logged in, or that do not carry the password
 * they logged in with.
 */
final class LoginCheckHook implements RequestHook {

	/**
	 * Login, logout, availability and login-check requests always pass;
	 * other requests are unwrapped from their AuthRequestObject when the account is logged in at
	 * its address with the same password.
	 */
	public boolean isValid(GenericRequest request, String addressTo, int portTo) {
		if (request == null) return false;

		String requestCode = request.getRequestCode();
		if ("platform.Q0000000".equals(requestCode)) {
			return true;
		} else if ("platform.Q0000300".equals(requestCode)) {
			return true;
		} else if ("platform.Q0000900".equals(requestCode)) {
			return true;
		} else if ("platform.Q0000100".equals(requestCode)) {
			return true;
		} else {
			GenericRequest tmpReq = null;
			try {
				AuthRequestObject authReq = (AuthRequestObject) request.getRequestValue();

				Account account = authReq.getAccount();
				String ipAddress = account.getIPAddress();
				LoginSession session = LoginSession.getInstance(ipAddress);

				if (session.isLoggedIn(account)
				        && session.getActiveAccount().getPasswd().equals(account.getPasswd())) {
					tmpReq = authReq.getRequest();
					if (tmpReq == null) {
						request.setRequestValue(null);

					} else {
						request.setRequestValue(tmpReq.getRequestValue());

					}
					session.setActiveAccount(account);

					ServerBase.event.finest(account.getName() + " requested " + request.getRequestCode() + " from " + account.getIPAddress());
					return true;
				} else {
					ServerBase.debug.fine("Hooks a request: " + request.getRequestCode()
					        + " from " + account.getIPAddress() + ", but account: "
					        + account.getName() + " is not logged in.");

					return false;
				}
			} catch (ClassCastException e) {
				ServerBase.exception.log(Level.WARNING,
				        "Invalid request that is not wrapped by AuthRequest", e);
				return false;
			}
		}
	}

	public GenericResponse getInvalidResponse() {
		return new ResponseObject("platform.S0000101", null);
	}
}
