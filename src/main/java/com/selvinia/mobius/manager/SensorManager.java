package com.selvinia.mobius.manager;

import com.selvinia.mobius.service.Sensor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the live Sensor instances of this manager, as loaded from the Service table when the
 * manager starts. The database layer looks sensors up here and updates them in place.
 */
public class SensorManager {

	/**
	 * The interface of a switch sensor written as a port name followed by '[' and more text, e.g.
	 * "Gi0/1[10]". Group 1 is the port name.
	 */
	public Pattern ifDescrPattern = Pattern.compile("([^\\[]+)\\[.*");

	private Sensor[] sensors;

	/**
	 * @param sensors the sensors of this manager; null when it has none
	 */
	public SensorManager(Sensor[] sensors) {
		this.sensors = (sensors == null) ? new Sensor[0] : sensors;
	}

	/**
	 * @return the live sensors, never null
	 */
	public Sensor[] getSensors() {
		return sensors;
	}

	/**
	 * @return the ARP/DHCP sensor on that address and interface, or null
	 */
	public Sensor getADSensor(String address, String ifDescr) {
		return getSensor(Sensor.APPLICATION_TYPE_SENSOR, address, ifDescr);
	}

	/**
	 * @return the CpMonitor sensor on that address and interface, or null
	 */
	public Sensor getCPSensor(String address, String ifDescr) {
		return getSensor(Sensor.APPLICATION_TYPE_CP_MON, address, ifDescr);
	}

	/**
	 * Finds the switch sensor of a port. A sensor whose interface equals ifName is taken first;
	 * otherwise the first one whose interface names that port (see convertInterface).
	 * @return the switch sensor, or null when none
	 */
	public Sensor getSwitchSensorFromIfName(String address, String ifName) {
		Sensor portSensor = null;
		for (int i = 0; i < sensors.length; i++) {
			Sensor sensor = sensors[i];
			if (!Sensor.SERVICE_TYPE_SWITCH.equals(sensor.getServiceType())
					|| address == null || !address.equals(sensor.getIPAddress())
					|| ifName == null || sensor.getParam2() == null) {
				continue;
			}
			if (ifName.equals(sensor.getParam2())) {
				return sensor;
			}
			if (portSensor == null && ifName.equals(convertInterface(sensor.getParam2()))) {
				portSensor = sensor;
			}
		}
		return portSensor;
	}

	/**
	 * @return the port name of a switch sensor's interface: the text before '[' when it matches
	 * ifDescrPattern, else the interface itself; null for null
	 */
	public String convertInterface(String ifDescr) {
		if (ifDescr == null) {
			return null;
		}
		Matcher matcher = ifDescrPattern.matcher(ifDescr);
		if (matcher.matches()) {
			return matcher.group(1);
		}
		return ifDescr;
	}

	private Sensor getSensor(String appType, String address, String ifDescr) {
		for (int i = 0; i < sensors.length; i++) {
			Sensor sensor = sensors[i];
			if (appType.equals(sensor.getApplicationType()) && address != null
					&& address.equals(sensor.getIPAddress())
					&& (ifDescr == null ? sensor.getParam2() == null : ifDescr.equals(sensor.getParam2()))) {
				return sensor;
			}
		}
		return null;
	}
}
