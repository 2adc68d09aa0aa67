package com.selvinia.framework.platform.station;

import com.selvinia.framework.platform.core.Account;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps one session object per client address in a static map; a session is created on first
 * lookup and stays in the map from then on. Each session maps account names to Account objects,
 * remembers one active account and records a last access time per name. updateStatus publishes the
 * totals as server properties. An optional Timer task drops accounts whose last access is older
 * than the timeout. Synchronized static methods lock on the class, while set, delete and the
 * timeout task lock the account map of the session they change.
 */
final class LoginSession {
	private static HashMap sessionMap = new HashMap();
	private static final String IP_ADDRESS = "ip_address";
	/**
	 * Both values are in seconds: the default timeout of 10800 is three hours, and the watcher
	 * runs every 600 seconds, or ten minutes.
	 */
	private static int DEFAULT_TIMEOUT = 10800;
	private static int TIMEOUT_CHECK_INTERVAL = 600;
	private Account activeAccount;
	private static Timer timeoutWatchTimer;

	private static int timeOut = DEFAULT_TIMEOUT;

	/**
	 * Besides accounts keyed by name, this map holds the client address under IP_ADDRESS, so its
	 * values are not all Accounts.
	 */
	private HashMap accountMap = new HashMap(1);
	private HashMap lastAccesses = new HashMap(1);

	private LoginSession(String ipAddress) {
		// The client address shares the map with the accounts; iterations skip it via ClassCastException
		accountMap.put(IP_ADDRESS, ipAddress);
	}

	static synchronized LoginSession getInstance(String ipAddress) {
		if (!sessionMap.containsKey(ipAddress)) {
			// Any address string looked up here gains a session, so every queried address stays in
			// the map.
			sessionMap.put(ipAddress, new LoginSession(ipAddress));
		}
		return (LoginSession) sessionMap.get(ipAddress);
	}

	static synchronized String[] addresses() {
		// The keys are copied under the class lock, so callers can loop over the array without
		// holding it.
		String[] addresses = new String[sessionMap.size()];
		Iterator itr = sessionMap.keySet().iterator();
		int i = 0;
		while (itr.hasNext()) {
			addresses[i] = (String) itr.next();
			i++;
		}
		return addresses;
	}

	/**
	 * Publishes the number and list of logged-in accounts as server properties.
	 */
	static synchronized void updateStatus() {
		// For accounts a at h1 and b at h2, the loop builds ",a@h1,b@h2" with count 2, and the
		// leading comma is cut below. With no accounts, both properties are set to an empty string
		// and 0.
		String status = "";
		int count = 0;

		String[] ipAddresses = addresses();
		for (int i = 0; i < ipAddresses.length; i++) {
			LoginSession session = LoginSession.getInstance(ipAddresses[i]);

			Iterator itr = session.accountMap.values().iterator();
			while (itr.hasNext()) {
				try {
					// The address string stored in each map fails this cast and is skipped.
					Account account = (Account) itr.next();

					status += ("," + account.getName() + "@" + account.getIPAddress());

					count++;
				} catch (ClassCastException e) {
					// not an account entry
				}
			}
		}
		if (status.indexOf(",") == 0) {
			status = status.substring(1);
		}

		ServerBase.setServerProperty("LOGIN_COUNT", count + "");
		ServerBase.setServerProperty("LOGIN_ACCOUNTS", status);
	}

	void set(Account account) {
		if (account == null) {
			return;
		}

		synchronized (accountMap) {
			// Keyed by name, so this replaces any earlier account of the same name at this
			// address.
			accountMap.put(account.getName(), account);
		}
	}

	void delete(Account account) {
		if (account == null) {
			return;
		}

		synchronized (accountMap) {
			accountMap.remove(account.getName());
			activeAccount = null;

			lastAccesses.remove(account.getName());
		}
	}

	void setActiveAccount(Account account) {
		activeAccount = account;

		// The time is recorded on every call; this timestamp is what keeps an account from timing
		// out.
		lastAccesses.put(account.getName(), new Long(System.currentTimeMillis()));
	}

	Account getActiveAccount() {
		return activeAccount;
	}

	long getLastAccess(Account account) {
		Long accessTime = (Long) lastAccesses.get(account.getName());
		if (accessTime == null) {
			// Zero means no recorded access, so the watcher sees such an account as far past the
			// timeout.
			return 0;
		} else {
			return accessTime.longValue();
		}
	}

	boolean isLoggedIn(Account account) {
		if (accountMap.containsKey(account.getName())) {
			Account pre = (Account) accountMap.get(account.getName());

			// A hit also makes the stored Account, not the argument, the active account.
			activeAccount = pre;

			return true;
		} else {

			return false;
		}
	}

	static void setSessionValue(boolean timeoutMode, int timeoutSec) {
		setTimeOut(timeoutSec);
		setTimeOutMode(timeoutMode);

	}

	static void setTimeOutMode(boolean aFlag) {



		// Switching on starts a timer only when none is running and at least one session exists;
		// otherwise the call changes nothing.
		if (!aFlag && timeoutWatchTimer != null) {
			timeoutWatchTimer.cancel();
			timeoutWatchTimer = null;
		} else if (aFlag && timeoutWatchTimer == null && sessionMap.size() > 0) {
			timeoutWatchTimer = new Timer();
			// The first run comes after one interval and then repeats every interval: 600 * 1000 =
			// 600000 ms.
			timeoutWatchTimer.schedule(new TimeoutWatcher(),
			        TIMEOUT_CHECK_INTERVAL * 1000, TIMEOUT_CHECK_INTERVAL * 1000);
			ServerBase.event.info("TimeOut Watcher thread (TimeOut:" + timeOut
			        + ") was started by " + TIMEOUT_CHECK_INTERVAL + " sec.");
			ServerBase.debug.info("TimeOut Watcher thread (TimeOut:" + timeOut
			        + ") was started by " + TIMEOUT_CHECK_INTERVAL + " sec.");

		}
	}

	static void setTimeOut(int timeoutSec) {
		timeOut = timeoutSec;
	}

	private static class TimeoutWatcher extends TimerTask {
		public void run() {
			String[] addresses = LoginSession.addresses();
			for (int i = 0; i < addresses.length; i++) {
				LoginSession session = LoginSession.getInstance(addresses[i]);

				synchronized (session.accountMap) {
					Iterator itr = session.accountMap.values().iterator();
					while (itr.hasNext()) {
						try {
							Account account = (Account) itr.next();

							long lastAccess = session.getLastAccess(account);
							// With timeOut at 10800, the limit is 10800000 ms. timeOut is read on
							// each run, so setTimeOut takes effect without restarting the timer.
							if (System.currentTimeMillis() - lastAccess > timeOut * 1000) {

								// timed out: drop the account from the session
								if (session.activeAccount == account) {
									session.activeAccount = null;
								}

								session.lastAccesses.remove(account.getName());
								// Removing through the iterator keeps the loop valid while the map
								// shrinks.
								itr.remove();
								ServerBase.event.info("Login session TimeOut: "
								        + account.getName() + " from "
								        + account.getIPAddress());
								ServerBase.debug.info("Login session TimeOut: "
								        + account.getName() + " from "
								        + account.getIPAddress());
								updateStatus();
							}
						} catch (ClassCastException e) {
							// not an account entry
						}
					}
				}
			}
		}
	}
}
