package com.selvinia.mobius.manager;

import com.selvinia.mobius.arppoisoning.ARPPoisoningStatus;
import com.selvinia.mobius.service.Sensor;

import java.util.Iterator;

/**
 * Answers whether a terminal is under ARP poisoning, from the poisoning statuses that the live
 * sensors hold per MAC address.
 */
public class ARPStatusManager {

	private static ARPStatusManager manager = new ARPStatusManager();

	public static ARPStatusManager getInstance() {
		return manager;
	}

	/**
	 * A terminal is poisoned when a sensor on its data source address and interface holds a
	 * poisoning status for its MAC address. The statuses are kept by MAC address only, so the IP
	 * address does not narrow the answer.
	 * @param mac MAC address of the terminal
	 * @param ip IP address of the terminal
	 * @param srcAddr address of the data source that found the terminal
	 * @param srcIf interface of the data source
	 * @return true when the terminal is poisoned
	 */
	public boolean isPoisonedTerminal(String mac, String ip, String srcAddr, String srcIf) {
		SensorManager sensorManager = KOBANManager.sensorManager;
		Sensor[] sensors = sensorManager.getSensors();
		for (int i = 0; i < sensors.length; i++) {
			Sensor sensor = sensors[i];
			if (srcAddr == null || !srcAddr.equals(sensor.getIPAddress())) {
				continue;
			}
			String sensorIf = sensorManager.convertInterface(sensor.getParam2());
			String sourceIf = sensorManager.convertInterface(srcIf);
			if (sensorIf == null ? sourceIf != null : !sensorIf.equals(sourceIf)) {
				continue;
			}
			Iterator ite = sensor.getPoisoningStatusList().iterator();
			while (ite.hasNext()) {
				ARPPoisoningStatus status = (ARPPoisoningStatus) ite.next();
				if (status.getParam().getMacAddress().equals(mac)) {
					return true;
				}
			}
		}
		return false;
	}
}
