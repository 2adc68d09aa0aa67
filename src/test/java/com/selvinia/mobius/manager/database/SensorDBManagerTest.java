/*
 * Drives sensor registration, reading, modification and deletion through SensorDBManager and the
 * in-memory SensorManager that KOBANManager reloads, and checks the aux-info and wake-on-LAN
 * tables. One SensorDBManager is fetched before the tests and shared by all of them. The sensor
 * factory gives every sensor the same location and organization IDs, so reads can check them, and
 * count reads the first column of the first row of a query as an int. Cleanup runs both before and
 * after the class, deleting by address and name prefix and removing services before their servers.
 */
package com.selvinia.mobius.manager.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.mobius.arppoisoning.SensorAuxInfo;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.location.NLocation;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.SensorManager;
import com.selvinia.mobius.service.Sensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledIfSystemProperty;

/**
 * Sensors are registered, listed, loaded by the manager and deleted through
 * SensorDBManager; their auxiliary and wake-on-LAN information goes through SensorAuxInfoDBManager
 * and WakeOnLANDBManager. Every row written here has an address in 10.144.4.0/24 or a name
 * starting with t4s.
 */
class SensorDBManagerTest {

	/**
	 * Address prefix: each test appends its own last number, so no two tests share a server.
	 */
	static final String NET = "10.144.4.";

	static SensorDBManager sensors;

	@BeforeAll
	static void start() throws Exception {
		ManagerDatabase.start();
		sensors = DataManager.getSensorDBManager();
		// Also runs before the tests, so rows left by an interrupted earlier run cannot collide
		// with new registrations.
		cleanUp();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		ManagerDatabase.execute("DELETE FROM Service WHERE Server_ID IN (SELECT ID FROM Server WHERE IPAddress LIKE '" + NET + "%')");
		ManagerDatabase.execute("DELETE FROM Server WHERE IPAddress LIKE '" + NET + "%'");
		ManagerDatabase.execute("DELETE FROM sensorauxinfo WHERE ipaddress LIKE '" + NET + "%'");
		ManagerDatabase.execute("DELETE FROM DefaultRouter WHERE ipaddress LIKE '" + NET + "%'");
		ManagerDatabase.execute("DELETE FROM Network WHERE NetworkName LIKE 't4s%'");
	}

	static Sensor sensor(String appType, String ip, String inf) {
		// A packet-monitor service of the given application type; param2 carries the interface
		// name, which the manager later uses to look sensors up by address and interface.
		Sensor sensor = new Sensor(Sensor.SERVICE_TYPE_PACKET_MON, appType);
		sensor.setIPAddress(ip);
		sensor.setHostName("t4s-" + ip);
		sensor.setParam2(inf);
		sensor.setGLocationID(4401);
		sensor.setOrganizationID(4402);
		sensor.setNLocationID(4403);
		return sensor;
	}

	/**
	 * Parses column 0 of the first row as an int, which serves both for count(*) and for reading a
	 * single ID.
	 */
	static int count(String sql) throws Exception {
		return Integer.parseInt(ManagerDatabase.select(sql)[0].get(0));
	}

	@Test
	void registersListsAndDeletesSensor() throws Exception {
		ManagerDatabase.execute("INSERT INTO Network (NetworkName, NetworkAddress, SubnetMask) VALUES ('t4s-net', '" + NET + "0', '255.255.255.0')");
		// Here count reads the new network's ID, not a count.
		long networkID = count("SELECT Network_ID FROM Network WHERE NetworkName = 't4s-net'");
		// One router row for the network; the view read below must return it from getRouters.
		ManagerDatabase.execute("INSERT INTO DefaultRouter VALUES (" + networkID + ", '" + NET + "254')");
		String ip = NET + "1";
		Sensor sensor = sensor(Sensor.APPLICATION_TYPE_SENSOR, ip, "eth0");
		// A host name with a quote and a backslash checks that both survive storing and reading.
		sensor.setHostName("t4s O'Brien \\ lab");
		sensor.setDescription("first floor");
		sensor.setNetworkID(networkID);

		// registerSensor returns the very Sensor it stored, now carrying its server (owner) ID and
		// service ID.
		assertSame(sensor, sensors.registerSensor(new Sensor[] {sensor}));
		assertTrue(sensor.getOwnerID() > 0);
		assertTrue(sensor.getServiceID() > 0);

		// getSensorsFromView returns every sensor on the address, joined with its network and
		// router data: one here.
		Sensor[] found = sensors.getSensorsFromView(ip);
		assertEquals(1, found.length);
		Sensor read = found[0];
		assertEquals(sensor.getServiceID(), read.getServiceID());
		assertEquals(sensor.getOwnerID(), read.getOwnerID());
		assertEquals("t4s O'Brien \\ lab", read.getHostName());
		assertEquals("first floor", read.getDescription());
		assertEquals("eth0", read.getParam2());
		assertEquals(NET + "0", read.getNetworkAddress());
		assertArrayEquals(new String[] {NET + "254"}, read.getRouters());
		assertEquals(4401, read.getGLocationID());
		assertEquals(4402, read.getOrganizationID());
		assertEquals(4403, read.getNLocationID());
		// getIPAddress maps the owner ID back to the address.
		assertEquals(ip, sensors.getIPAddress(sensor.getOwnerID()));
		// The address is escaped: a quote in it matches nothing instead of widening the condition.
		assertNull(sensors.getSensorsFromView(ip + "' OR ''='"));

		// Deleting the last service of a server marks the server deleted (2): it leaves the view.
		assertEquals(2, sensors.deleteSensor(sensor));
		// With no row left for the address, the view returns null rather than an empty array.
		assertNull(sensors.getSensorsFromView(ip));
		assertEquals(0, count("SELECT count(*) FROM Service WHERE Server_ID = " + sensor.getOwnerID()));
		assertEquals(1, count("SELECT count(*) FROM Server WHERE DeleteDate IS NOT NULL AND ID = " + sensor.getOwnerID()));
	}

	/**
	 * The manager loads the sensors of its own ID only; the multiple modification updates the loaded
	 * sensors too, and deleteInterface goes by the loaded sensor (unknown: 0, running: -5).
	 */
	@Test
	void managerLoadsItsOwnSensorsAndSeesChangesMadeThroughThem() throws Exception {
		String ip = NET + "2";
		Sensor first = sensor(Sensor.APPLICATION_TYPE_SENSOR, ip, "eth0");
		Sensor second = sensor(Sensor.APPLICATION_TYPE_SENSOR, ip, "eth1");
		sensors.registerSensor(new Sensor[] {first, second});
		assertEquals(first.getOwnerID(), second.getOwnerID());
		// A service of another manager ID on the same server, which loadManagerState must skip.
		int otherManager = KOBANManager.ID + 1;
		ManagerDatabase.execute("INSERT INTO Service (Server_ID, ServiceType, AppType, Interface, NLocation_ID, Manager_ID)"
				+ " VALUES (" + first.getOwnerID() + ", 'Packet Monitor', 'Sensor', 'eth9', 4403, " + otherManager + ")");

		// Reloads the in-memory sensor state from the database so the manager sees the services
		// just written.
		KOBANManager.loadManagerState();
		SensorManager manager = KOBANManager.sensorManager;
		assertNotNull(manager.getADSensor(ip, "eth0"));
		assertNotNull(manager.getADSensor(ip, "eth1"));
		assertNull(manager.getADSensor(ip, "eth9"));
		// The foreign service can still be read by asking getSensors for that other manager's ID.
		assertTrue(Arrays.stream(sensors.getSensors(otherManager)).anyMatch(s -> ip.equals(s.getIPAddress()) && "eth9".equals(s.getParam2())));

		List<Sensor> servers = new ArrayList<Sensor>();
		servers.add(first);
		// As used here the arguments are an empty list, the sensors whose servers change, the new
		// value as a string, and the kind of change; the result lists each modified owner ID as a
		// string.
		List<?> modified = sensors.modifyMultipleSensors(new Object[] {new ArrayList<Sensor>(), servers, "4411", "MODIFY_GLOCATION"});
		assertEquals(Arrays.asList("" + first.getOwnerID()), modified);
		// Both loaded sensors share the server, so both show the new location ID, and so does the
		// Server row.
		assertEquals(4411, manager.getADSensor(ip, "eth0").getGLocationID());
		assertEquals(4411, manager.getADSensor(ip, "eth1").getGLocationID());
		assertEquals(1, count("SELECT count(*) FROM Server WHERE GLocation_ID = 4411 AND ID = " + first.getOwnerID()));

		// Marking the loaded eth0 sensor started makes deleteInterface refuse it; the stopped eth1
		// sensor is deleted (1), and a sensor the manager never loaded gives 0.
		manager.getADSensor(ip, "eth0").setStatus(Sensor.STATUS_STARTED);
		assertEquals(-5, sensors.deleteInterface(first));
		assertEquals(1, sensors.deleteInterface(second));
		assertEquals(0, sensors.deleteInterface(sensor(Sensor.APPLICATION_TYPE_SENSOR, NET + "99", "eth0")));
		// The refused interface keeps its Service row and the deleted one loses it.
		assertEquals(1, count("SELECT count(*) FROM Service WHERE Service_ID = " + first.getServiceID()));
		assertEquals(0, count("SELECT count(*) FROM Service WHERE Service_ID = " + second.getServiceID()));
	}

	/**
	 * A live server on the address: null when it already has a service of that application
	 * type, else its ID. A deleted server on the address is replaced by a new one.
	 */
	@Test
	void registersOnAnAddressThatIsAlreadyKnown() throws Exception {
		String ip = NET + "3";
		Sensor sensor = sensor(Sensor.APPLICATION_TYPE_SENSOR, ip, "eth0");
		// This first registration creates the server; the next two calls reuse its address.
		sensors.registerSensor(new Sensor[] {sensor});

		// The same application type on a live server gives null, and nothing is added.
		assertNull(sensors.registerSensor(new Sensor[] {sensor(Sensor.APPLICATION_TYPE_SENSOR, ip, "eth1")}));
		// A different application type returns the existing server's ID as a Long instead of a
		// Sensor.
		assertEquals(Long.valueOf(sensor.getOwnerID()),
				sensors.registerSensor(new Sensor[] {sensor(Sensor.APPLICATION_TYPE_CP_MON, ip, "eth1")}));

		// Deleting the only service marks the server deleted.
		assertEquals(2, sensors.deleteSensor(sensor));
		Sensor again = sensor(Sensor.APPLICATION_TYPE_SENSOR, ip, "eth0");
		// Registering on the deleted server's address gives a new owner ID, and the old Server row
		// is removed entirely.
		assertSame(again, sensors.registerSensor(new Sensor[] {again}));
		assertNotEquals(sensor.getOwnerID(), again.getOwnerID());
		assertEquals(0, count("SELECT count(*) FROM Server WHERE ID = " + sensor.getOwnerID()));
		assertEquals(again.getServiceID(), sensors.getSensorsFromView(ip)[0].getServiceID());
	}

	@Test
	void sensorRegisteredOnAServerWithOneCarriesItsOwnService() throws Exception {
		String ip = NET + "4";
		Sensor first = sensor(Sensor.APPLICATION_TYPE_SENSOR, ip, "eth0");
		sensors.registerSensor(new Sensor[] {first});
		Sensor second = sensor(Sensor.APPLICATION_TYPE_CP_MON, ip, "eth1");
		// registerSameServer needs the owner ID set beforehand; it adds a service to that server
		// and writes the new Service_ID into the sensor.
		second.setOwnerID(first.getOwnerID());
		sensors.registerSameServer(second);
		// count reads the single Service_ID of the eth1 service on that server.
		assertEquals(count("SELECT Service_ID FROM Service WHERE Interface = 'eth1' AND Server_ID = " + first.getOwnerID()), second.getServiceID());
	}

	/**
	 * Fills every aux field; the build ID holds a quote so that escaping is checked on insert and
	 * on update.
	 */
	static SensorAuxInfo auxInfo(String ip) {
		SensorAuxInfo info = new SensorAuxInfo();
		info.setSensorIp(ip);
		info.setIfdescr("eth0");
		info.setMacAddr("00:44:00:00:00:01");
		info.setModelNo("M1");
		info.setVersion("1.0");
		info.setBuildId("b'1");
		info.setManagerAddr("127.0.0.1");
		info.setManagerPort(4444);
		info.setNotifInterval(60);
		info.setIpRestrict(1);
		info.setPoisoningOrder(2);
		info.setActiveDetection(1);
		info.setRetrivedDate("2024/01/02 03:04:05");
		return info;
	}

	/**
	 * Linear search by sensor address, returning null when the address is absent.
	 */
	static SensorAuxInfo find(SensorAuxInfo[] infos, String ip) {
		for (SensorAuxInfo info : infos) {
			if (ip.equals(info.getSensorIp())) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Wraps one network location with the given ID; as the tests use it, 0 finds this manager's
	 * sensor whatever its location, while a non-matching non-zero ID does not.
	 */
	static NGOLocation[] nlocation(long id) {
		NLocation location = new NLocation();
		location.setID(id);
		return new NGOLocation[] {location};
	}

	/** The aux information is added, then updated in place; wake-on-LAN needs a broadcast address. */
	@Test
	@DisabledIfSystemProperty(named = "mobius.db", matches = ".*mysql.*", disabledReason = "MySQLWakeOnLANDBManager's match string (README)")
	void keepsAuxInfoAndWakeOnLanInfo() throws Exception {
		String ip = NET + "5";
		// The sensor's interface is eth0.10 while the aux record says eth0; the aux checks below
		// go by the record's value.
		sensors.registerSensor(new Sensor[] {sensor(Sensor.APPLICATION_TYPE_SENSOR, ip, "eth0.10")});
		SensorAuxInfoDBManager aux = DataManager.getSensorAuxInfoDBManager();
		WakeOnLANDBManager wakeOnLan = DataManager.getWakeOnLANDBManager();

		SensorAuxInfo info = auxInfo(ip);
		// The first addOrUpdate inserts; with no broadcast address set, the wake-on-LAN read
		// returns null.
		assertEquals(1, aux.addOrUpdate(info));
		assertTrue(aux.isExist(ip, "eth0"));
		assertNull(wakeOnLan.getWakeOnLANSensorInfo(ip));

		info.setBroadcastAddr(NET + "255");
		info.setModelNo("M2");
		info.setPatchedDate("2024/02/03 04:05:06");
		// The second call on the same address updates the row in place: there is still one row,
		// and wake-on-LAN now returns MAC, broadcast address and model number in that order.
		assertEquals(1, aux.addOrUpdate(info));
		assertEquals(1, count("SELECT count(*) FROM sensorauxinfo WHERE ipaddress = '" + ip + "'"));
		assertArrayEquals(new String[] {"00:44:00:00:00:01", NET + "255", "M2"}, wakeOnLan.getWakeOnLANSensorInfo(ip));

		SensorAuxInfo read = find(aux.getSensorAuxInfo(nlocation(0)), ip);
		assertNotNull(read);
		assertEquals("eth0", read.getIfdescr());
		assertEquals("M2", read.getModelNo());
		assertEquals("b'1", read.getBuildId());
		assertEquals(4444, read.getManagerPort());
		assertEquals(2, read.getPoisoningOrder());
		assertEquals(NET + "255", read.getBroadcastAddr());
		assertEquals("2024/02/03 04:05:06", read.getPatchedDate());
	}

	/** Aux and wake-on-LAN information is read for this manager's sensors, by network location. */
	@Test
	@DisabledIfSystemProperty(named = "mobius.db", matches = ".*mysql.*", disabledReason = "MySQLWakeOnLANDBManager's match string (README)")
	void auxInfoFollowsManagerAndLocation() throws Exception {
		String own = NET + "6";
		String other = NET + "7";
		sensors.registerSensor(new Sensor[] {sensor(Sensor.APPLICATION_TYPE_SENSOR, own, "eth0")});
		Sensor foreign = sensor(Sensor.APPLICATION_TYPE_SENSOR, other, "eth0");
		sensors.registerSensor(new Sensor[] {foreign});
		// Hands the second sensor's service to another manager ID, so this manager must not read
		// its aux or wake-on-LAN information.
		ManagerDatabase.execute("UPDATE Service SET Manager_ID = " + (KOBANManager.ID + 1) + " WHERE Service_ID = " + foreign.getServiceID());
		SensorAuxInfoDBManager aux = DataManager.getSensorAuxInfoDBManager();
		for (String ip : new String[] {own, other}) {
			SensorAuxInfo info = auxInfo(ip);
			info.setBroadcastAddr(NET + "255");
			aux.addOrUpdate(info);
		}

		// 4403 is the network location set by sensor(), and 4404 matches nothing.
		assertNotNull(find(aux.getSensorAuxInfo(nlocation(4403)), own));
		assertNull(find(aux.getSensorAuxInfo(nlocation(4404)), own));
		assertNull(find(aux.getSensorAuxInfo(nlocation(0)), other));
		assertNotNull(DataManager.getWakeOnLANDBManager().getWakeOnLANSensorInfo(own));
		assertNull(DataManager.getWakeOnLANDBManager().getWakeOnLANSensorInfo(other));
	}
}
