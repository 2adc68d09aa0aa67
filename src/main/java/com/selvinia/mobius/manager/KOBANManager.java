package com.selvinia.mobius.manager;

import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.communication.HostsLoader;
import com.selvinia.framework.communication.PortLoader;
import com.selvinia.framework.notification.CommandInvoker;
import com.selvinia.framework.notification.MailInformer;
import com.selvinia.framework.notification.NoticeMailInformer;
import com.selvinia.framework.notification.NotificationConstants;
import com.selvinia.framework.platform.station.AccountVerifier;
import com.selvinia.framework.platform.station.OperationLogWriter;
import com.selvinia.framework.platform.station.ProcessControllable;
import com.selvinia.framework.platform.station.ProcessManager;
import com.selvinia.framework.platform.station.ServerBase;
import com.selvinia.mobius.manager.cpam.CurrentTerminals;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.manager.database.DataManager;
import com.selvinia.mobius.utils.logger.Logger;

import java.util.Properties;
import java.util.logging.Level;

/**
 * The manager server. Its shared state is what the database layer reads: the manager ID and
 * address of this host, its sensors and the cache of current terminals.
 * It runs from the directory holding config/ and lib/ (the jars with the request-handler lists
 * and the plug-in network services), and stops when data/StopDirective.ctl appears.
 * Switches (-D): com.selvinia.mobius.manager.SSLMode=true for RMI over SSL (with the
 * javax.net.ssl key store), com.selvinia.mobius.manager.Exclusive=true to keep an account logged
 * in from one address at a time, com.selvinia.mobius.manager.ACL=address[/mask],... to accept
 * logins only from those addresses.
 */
public class KOBANManager extends ServerBase implements ProcessControllable {

	/** Manager ID of this host, the ID of config/LocalHost.conf */
	public static int ID;

	/** Address of this host, as config/LocalHost.conf gives it */
	public static String address;

	/** The live sensors of this manager */
	public static SensorManager sensorManager;

	/** Keeps the current terminals in step with the database */
	public static Supervisor supervisor;

	/** The current connection of each terminal, by MAC address */
	public static CurrentTerminals CurrentTerminals;

	/** Mails the notices it is given, with the settings of config/server/Notice.conf */
	public static MailInformer mailInformer;

	/** Runs the command of config/command.prop on the notices it is given */
	public static CommandInvoker commandInvoker;

	/**
	 * Loads the shared state: the ID and address of this host from config/LocalHost.conf, then
	 * the sensors and the current terminals of that manager ID from the database. The database
	 * pool must be started first (DBConnectionPoolManager.startDBManager).
	 * @throws DBAccessException when the database cannot be read
	 */
	public static void loadManagerState() throws DBAccessException {
		HostsLoader hostsLoader = HostsLoader.getInstance();
		ID = hostsLoader.getID();
		address = hostsLoader.getIPAddress();

		sensorManager = new SensorManager(DataManager.getSensorDBManager().getSensors(ID));
		Logger.MANAGER.info(sensorManager.getSensors().length + " sensors were loaded. ID=" + ID);

		CurrentTerminals currentTerminals = new CurrentTerminals();
		currentTerminals.put(DataManager.getCurrentTCHDDBManager().initCurrentTCHDs());
		CurrentTerminals = currentTerminals;
		Logger.MANAGER.info(currentTerminals.getMacs().length + " current terminals were loaded.");

		supervisor = new Supervisor();
	}

	public KOBANManager() {
		super("KOBANManager");
	}

	/**
	 * Starts the manager and exits once the stop file has shut it down; exits with 1 when the start
	 * fails.
	 */
	public static void main(String[] args) {
		try {
			Logger.MANAGER.info("Starting the manager.");
			HostsLoader hostsLoader = HostsLoader.getInstance();
			PortLoader portLoader = PortLoader.getInstance();
			portLoader.load("config/ports.conf");
			DBConnectionPoolManager.getInstance().startDBManager("config/db.properties");
			AccountVerifier verifier = AccountVerifier.getInstance();
			verifier.loadAccounts();
			verifier.loadSessionValue("config/session.conf", false);
			verifier.setExclusive(Boolean.getBoolean("com.selvinia.mobius.manager.Exclusive"));

			KOBANManager manager = new KOBANManager();
			String acl = System.getProperty("com.selvinia.mobius.manager.ACL");
			if (acl != null) {
				manager.setACL(acl.trim().split("\\s*,\\s*"));
			}
			manager.setSSLMode(Boolean.getBoolean("com.selvinia.mobius.manager.SSLMode"));
			manager.setup(hostsLoader.getIPAddress(), portLoader.getRMIPort(), portLoader.getRMIComPort());
			manager.addCommunicationHook(new OperationLogWriter("log/operation"));
			manager.addLoadClassPath("lib");
			loadManagerState();
			mailInformer = new NoticeMailInformer(NoticeMailInformer.NAME, NotificationConstants.NOTICE_CONF_DEF);
			Properties command = new Properties();
			command.setProperty(NotificationConstants.COMMAND_FILE, NotificationConstants.CMD_DEFAULT_FILE_NAME);
			commandInvoker = new CommandInvoker(command);
			manager.bootup();
			new ProcessManager(manager).start();

			while (manager.isRunning()) {
				Thread.sleep(1000);
			}
			Logger.MANAGER.info("The manager was stopped.");
			System.exit(0);
		} catch (Exception e) {
			Logger.MANAGER.log(Level.SEVERE, "The manager could not start: " + e.getMessage(), e);
			System.err.println("The manager could not start: " + e);
			System.exit(1);
		}
	}

	public String getControlFileName() {
		return DEFAULT_STOP_CTL_FILE;
	}

	public void failedFileRead(String msg) {
		Logger.MANAGER.warning(msg);
	}
}
