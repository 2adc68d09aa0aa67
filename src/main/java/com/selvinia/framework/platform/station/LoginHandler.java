/*
 * Serves the three login codes: login, logout, and a check of whether an account is logged in from
 * its address. Login first filters the client address against ServerBase.aclAddresses, then asks
 * AccountVerifier for a result code. On success it records the account in the LoginSession for
 * that address and republishes the login status. Logout removes the account from that session, and
 * the check only reads it. processRequest is synchronized, so one handler instance serves one
 * request at a time. A main method writes an initial accounts file.
 */
package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericRequestRoutine;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.platform.core.Account;
import com.selvinia.framework.platform.core.AuthRequestObject;
import com.selvinia.framework.utils.MDEncoder;
import com.selvinia.framework.utils.NetworkMaskChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

public class LoginHandler implements GenericRequestRoutine {
	/**
	 * The result of authenticate is matched against these values; any other value falls to the
	 * default branch and is answered as a bad password.
	 */
	final static int NO_ACCOUNT = 0;
	final static int AUTH_FAILED = 1;
	final static int LOGIN_SUCCESS = 2;
	final static int EXCLUSIVE_FAILURE = 3;

	/**
	 * Sent as the payload of a successful login reply, and null until setVersion is called.
	 */
	static String version;

	public static void setVersion(String version) {
		LoginHandler.version = version;
	}

	public synchronized GenericResponse processRequest(GenericRequest request) {
		String requestCode = request.getRequestCode();
		GenericResponse response = null;

		if ("platform.Q0000000".equals(requestCode)) {
			// Nothing here catches a ClassCastException, so a value that is not an
			// AuthRequestObject ends the call with that exception.
			AuthRequestObject authReq = (AuthRequestObject) request.getRequestValue();

			Account account = authReq.getAccount();
			String ipAddress = account.getIPAddress();
			ServerBase.event.info("Login Request of " + account.getName() + " was accepted from " + ipAddress + ".");
			ServerBase.debug.fine("Login Request of " + account.getName() + " was accepted from " + ipAddress + ".");
			
			// Check the client address against the access list

				if (!isValidClient(ipAddress)) {
					// E0000004 is returned before authentication, so a refused address never
					// reaches AccountVerifier or creates a session.
					response = new ResponseObject("platform.E0000004", null);

					return response;
				}

			AccountVerifier verifier = AccountVerifier.getInstance();

			int authResult = verifier.authenticate(account);
			// Fetched, and created if absent, whatever the result, so every address that passes
			// the access list gets a session entry; the debug report below reads it in every case.
			LoginSession session = LoginSession.getInstance(ipAddress);


			switch (authResult) {
				case NO_ACCOUNT:
					ServerBase.event.info("Login failed because of no account.");
					ServerBase.debug.fine("Login failed because of no account.");
					response = new ResponseObject("platform.E0000001", null);
					break;

				case AUTH_FAILED:
					ServerBase.event.info("Login failed because of invalid account or password");
					ServerBase.debug.fine("Login failed because of invalid account or password");
					response = new ResponseObject("platform.E0000002", null);
					break;

				case LOGIN_SUCCESS:
					ServerBase.event.info("Login succeeded by account: " + account.getName() + " from " + account.getIPAddress() + ".");
					ServerBase.debug.fine("Login succeeded by account: " + account.getName() + " from " + account.getIPAddress() + ".");
					response = new ResponseObject("platform.S0000000", version);
					// Stored under the account name, so a second login of the same name from this
					// address replaces the earlier entry. setActiveAccount then stamps the access
					// time that the timeout watcher checks.
					session.set(account);

					session.setActiveAccount(account);
					// Recounts accounts across all addresses and republishes LOGIN_COUNT and
					// LOGIN_ACCOUNTS.
					LoginSession.updateStatus();

					break;

				case EXCLUSIVE_FAILURE:
					ServerBase.event.info("Login failed because of exclusive restriction.");
					ServerBase.debug.fine("Login failed because of exclusive restriction.");
					// The reply carries the account as logged in at the other address.
					Account holder = null;
					// Scans the other addresses until the first one whose session holds the same
					// account name; that session's active account becomes the payload, or null if
					// none is found. isLoggedIn also makes that stored account the other session's
					// active account.
					String[] addresses = LoginSession.addresses();
					for (int i = 0; i < addresses.length && holder == null; i++) {
						if (!addresses[i].equals(ipAddress) && LoginSession.getInstance(addresses[i]).isLoggedIn(account)) {
							holder = LoginSession.getInstance(addresses[i]).getActiveAccount();
						}
					}
					response = new ResponseObject("platform.E0000003", holder);
					break;

				default:
					ServerBase.event.info("Login failed because of invalid account or password.");
					ServerBase.debug.fine("Login failed because of invalid account or password.");
					response = new ResponseObject("platform.E0000002", null);
			}

			// Runs after every outcome, so after a failed login it can still report an account
			// left active at this address by an earlier login.
			Account currentUser = session.getActiveAccount();
			if (currentUser == null) {
				ServerBase.debug.fine("No user is logged in the server at present.");
			} else {
				ServerBase.debug.fine("Current Active User is " + currentUser.getName() + " from " + currentUser.getIPAddress() + ".");
				ServerBase.debug.fine("Last Access of " + currentUser.getName() + " is " + session.getLastAccess(currentUser) + ".");
			}

		} else if ("platform.Q0000300".equals(requestCode)) {
			ServerBase.event.info("Logout Request was accepted.");
			ServerBase.debug.fine("Logout Request was accepted.");
			AuthRequestObject authReq = (AuthRequestObject) request.getRequestValue();

			Account account = authReq.getAccount();
			String ipAddress = account.getIPAddress();
			ServerBase.event.info("Logout successfully by account: " + account.getName() + " from " + ipAddress + ".");
			ServerBase.debug.fine("Logout successfully by account: " + account.getName() + " from " + ipAddress + ".");
			LoginSession session = LoginSession.getInstance(ipAddress);
			// Deleting also clears this address's active account, whichever account it was, along
			// with the last access time of this name.
			session.delete(account);
			LoginSession.updateStatus();
			response = new ResponseObject("platform.S0000300", null);

		} else if ("platform.Q0000100".equals(requestCode)) {
			AuthRequestObject authReq = (AuthRequestObject) request.getRequestValue();

			Account account = authReq.getAccount();
			String ipAddress = account.getIPAddress();

			LoginSession session = LoginSession.getInstance(ipAddress);

			// A read-only check that answers S0000100 when the name is held for this address and
			// S0000101 otherwise. A hit also sets the session's active account.
			if (session.isLoggedIn(account)) {

				response = new ResponseObject("platform.S0000100", null);

			} else {

				response = new ResponseObject("platform.S0000101", null);
			}

		} else {
			// Any other code routed here gets an error reply rather than null.
			response = new ResponseObject("com.selvinia.framework.E0000020", null);
		}

		return response;
	}

	/**
	 * An address is accepted when no access list is set, or when it equals an entry
	 * or lies in an "address/mask" entry.
	 */
	private boolean isValidClient(String address) {
		// A null address is refused even when no access list is set.
		if (address == null) {
			return false;

		}
		String[] acl = ServerBase.aclAddresses;
		if (acl == null) {

			// With no list, every non-null address passes.
			return true;

		}
		for (int i = 0; i < acl.length; i++) {
			// Null entries are skipped, so they neither admit nor refuse an address.
			if (acl[i] != null) {
				String baseAddress = acl[i];

				int indexOfSlash = -1;
				// An entry such as "net/mask" is split at the first slash, and both parts are
				// trimmed. An entry without a slash must equal the address exactly, with no
				// trimming.
				if ((indexOfSlash = baseAddress.indexOf("/")) > -1) {

					String netWorkAddress = baseAddress.substring(0, indexOfSlash).trim();

					String networkMask = baseAddress.substring(indexOfSlash + 1).trim();
					NetworkMaskChecker nmChecker = new NetworkMaskChecker(netWorkAddress, networkMask);
					if (nmChecker.checkHost(address)) {
						return true;
					}
				} else {

					if (address.equals(baseAddress)) {
						return true;
					}
				}

			}
		}
		// Reached only when no entry matched, including when the list is empty.
		return false;
	}


	/**
	 * Writes an accounts file holding the admin account with its doubly encoded password.
	 */
	public static void main(String[] args) {
		Properties prop = new Properties();
		String passwd = "CHANGE_ME";
		try {
			// Encoded twice, the second pass encoding the first result, so the file holds the
			// encoding of the encoding.
			passwd = MDEncoder.encode(passwd);
			passwd = MDEncoder.encode(passwd);
			prop.setProperty("admin", passwd);
			// Overwrites the file at AccountVerifier.ACCOUNT_FILE with a serialized Properties
			// that holds only the admin entry.
			File file = new File(AccountVerifier.ACCOUNT_FILE);
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(prop);


			oos.close();
			fos.close();
		} catch (Exception e) {
			// Any failure is printed, and main returns normally.
			e.printStackTrace();
		}

	}


}
