package com.selvinia.mobius.manager;

import com.selvinia.framework.communication.HostsLoader;
import com.selvinia.mobius.manager.cpam.CurrentTerminals;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.manager.database.DataManager;
import com.selvinia.mobius.utils.logger.Logger;

/**
 * The manager server. Its shared state is what the database layer reads: the manager ID and
 * address of this host, its sensors and the cache of current terminals.
 */
public class KOBANManager {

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
}
