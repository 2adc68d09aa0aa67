/*
 * Runs the server, service and simple-service managers and the server and service CSV importers
 * against the database, checking return codes, stored columns read with raw SELECTs, and how
 * deletion cascades. Each test registers its own servers on its own addresses. The importers
 * receive SerConCSVData holding server, service, network and relation arrays whose IDs refer to
 * each other inside the data and are mapped to the IDs the database assigns. Helpers read a Server
 * row, pull IDs out of list results, list a server's related networks in ID order, and build
 * relations and SimpleService values.
 */
package com.selvinia.mobius.manager.database;

import static org.junit.jupiter.api.Assertions.*;

import com.selvinia.db.OrderedMap;
import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.networkserver.NetworkServerRelation;
import com.selvinia.mobius.server.SerConCSVData;
import com.selvinia.mobius.server.Server;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.service.Service;
import com.selvinia.mobius.service.SimpleService;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Servers and their services: the server, service and simple-service managers, and the
 * two CSV importers of servers, networks, services and relations. Servers of this class use the
 * addresses 10.202.7.x and networks are named t2s...
 */
class ServerDBManagerTest {

	private static final String MASK = "255.255.255.0";

	@BeforeAll
	static void start() throws Exception {
		ManagerDatabase.start();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// This subquery is shared by two deletes; services, including the serverless switch
		// service matched by interface, and relations go before the servers they reference.
		String servers = "(SELECT ID FROM Server WHERE IPAddress LIKE '10.202.7.%')";
		ManagerDatabase.execute("DELETE FROM Service WHERE Server_ID IN " + servers + " OR Interface = 't2s sw'");
		ManagerDatabase.execute("DELETE FROM NetworkServerRelation WHERE Server_ID IN " + servers
				+ " OR Network_ID IN (SELECT Network_ID FROM Network WHERE NetworkName LIKE 't2s%')");
		ManagerDatabase.execute("DELETE FROM Server WHERE IPAddress LIKE '10.202.7.%'");
		ManagerDatabase.execute("DELETE FROM Network WHERE NetworkName LIKE 't2s%'");
	}

	@Test
	void registersModifiesListsAndDeletesAServer() throws Exception {
		ServerDBManager manager = DataManager.getServerDBManager();
		// As used here the arguments are address, name, description, time zone, entry date and a
		// last value left null; a positive return is the new server ID.
		long id = manager.registerServer("10.202.7.1", "t2s one", "first", "Asia/Tokyo", "2024-01-02 03:04:05", null);
		assertTrue(id > 0);
		OrderedMap row = server(id);
		assertEquals("t2s one", row.get("Name"));
		assertEquals("first", row.get("Description"));
		assertEquals("Asia/Tokyo", row.get("TimeZone"));
		assertEquals("2024-01-02 03:04:05", row.get("EntryDate"));
		assertNull(row.get("DeleteDate"));
		// getCurrentServerID and getServerID both resolve the address to the live server's ID.
		assertEquals("10.202.7.1", manager.getServerIPAddress(id));
		assertEquals(id, manager.getCurrentServerID("10.202.7.1"));
		assertEquals(id, manager.getServerID("10.202.7.1"));
		assertTrue(servers(manager.getServerList()).contains(id));

		// The constructor order here is ID, name, address, time zone, entry date, delete date and
		// description, as the column checks below show.
		assertEquals(1, manager.modifyServer(new Server(id, "t2s uno", "10.202.7.2", "UTC", "2024-02-03 04:05:06", "null", "changed")));
		row = server(id);
		assertEquals("t2s uno", row.get("Name"));
		assertEquals("10.202.7.2", row.get("IPAddress"));
		assertEquals("UTC", row.get("TimeZone"));
		assertEquals("2024-02-03 04:05:06", row.get("EntryDate"));
		assertEquals("changed", row.get("Description"));
		// without a time zone the stored one stays
		assertEquals(1, manager.modifyServer(new Server(id, "t2s uno", "10.202.7.2", null, "2024-02-03 04:05:06", null, "changed")));
		assertEquals("UTC", server(id).get("TimeZone"));

		// A network, a relation and a service for the server give the related list and the cascade
		// on delete something to show.
		long network = DataManager.getNetworkDBManager().registerNetwork("t2s net", "10.202.7.0", MASK, new String[0]);
		DataManager.getNetworkServerDBManager().registerNetworkServer(network, id);
		long service = DataManager.getServiceDBManager().registerService(new Service(0, id, "Sensor", "KenMon", null, "eth0", null));
		// a switch's service has no server
		ManagerDatabase.execute("INSERT INTO Service (Switch_ID, ServiceType, AppType, Interface) VALUES (0, 'Switch', 'SwiMon', 't2s sw')");
		// Element 0 is a List of four lists, in this order: servers, networks, services and
		// relations.
		List<?> related = (List<?>) manager.getServerRelatedList()[0];
		// servers() expects an Object array whose first element is the list, so the server list is
		// wrapped in one.
		assertTrue(servers(new Object[] {related.get(0)}).contains(id));
		assertTrue(((List<?>) related.get(1)).stream().anyMatch(n -> ((Network) n).getNetworkId() == network));
		// The service list is read while the serverless switch service inserted just before is
		// present; the sensor service is found with its server ID.
		assertTrue(((List<?>) related.get(2)).stream().anyMatch(s -> ((Service) s).getServiceID() == service && ((Service) s).getServerID() == id));
		assertTrue(((List<?>) related.get(3)).stream().map(r -> (NetworkServerRelation) r).anyMatch(r -> r.getNetworkID() == network && r.getServerID() == id));

		// deleteServer keeps the row but sets DeleteDate, drops the server's services and
		// relations, and leaves the network in place.
		assertEquals(1, manager.deleteServer(id));
		assertNotNull(server(id).get("DeleteDate"));
		assertFalse(servers(manager.getServerList()).contains(id));
		// A deleted server no longer resolves by address, so the lookup gives 0.
		assertEquals(0, manager.getCurrentServerID("10.202.7.2"));
		assertEquals(0, ManagerDatabase.select("SELECT * FROM Service WHERE Server_ID = " + id).length);
		assertEquals(0, ManagerDatabase.select("SELECT * FROM NetworkServerRelation WHERE Server_ID = " + id).length);
		assertNotNull(DataManager.getNetworkDBManager().getNetwork((int) network));
		// a server without networks is deleted too
		long bare = manager.registerServer("10.202.7.3", "t2s bare", "", null, "2024-01-02 03:04:05", null);
		assertEquals(1, manager.deleteServer(bare));

		// the address of a deleted server can be registered again; the deleted row goes
		long again = manager.registerServer("10.202.7.2", "t2s two", "second", null, "2024-03-04 05:06:07", null);
		// The new row gets a higher ID, and the SELECT shows that the deleted row with the reused
		// address is gone.
		assertTrue(again > id);
		assertEquals(0, ManagerDatabase.select("SELECT * FROM Server WHERE ID = " + id).length);
	}

	@Test
	void registersModifiesAndDeletesAService() throws Exception {
		ServiceDBManager manager = DataManager.getServiceDBManager();
		long server = DataManager.getServerDBManager().registerServer("10.202.7.11", "t2s host", "", null, "2024-01-02 03:04:05", null);
		// The constructor order is service ID (0 for a new one), server ID, service type,
		// application type, log path, interface and a last value left null.
		long id = manager.registerService(new Service(0, server, "Sensor", "KenMon", "/var/log/a", "eth0", null));
		assertTrue(id > 0);
		// getServiceID finds the ID by server and service type, while getService gives 1 when such
		// a service exists and 0 after deletion.
		assertEquals(id, manager.getServiceID((int) server, "Sensor"));
		assertEquals(1, manager.getService(server, "Sensor"));
		assertTrue(((List<?>) manager.getServiceList()[0]).stream().anyMatch(s -> ((Service) s).getServiceID() == id && "/var/log/a".equals(((Service) s).getLogPathFile())));

		// modifyService goes by the service ID in the object and rewrites the application type,
		// log path and interface.
		assertEquals(1, manager.modifyService(new Service(id, server, "Sensor", "ApMan", "/var/log/b", "eth1", null)));
		OrderedMap row = ManagerDatabase.select("SELECT * FROM Service WHERE Service_ID = " + id)[0];
		assertEquals("ApMan", row.get("AppType"));
		assertEquals("/var/log/b", row.get("LogFilePath"));
		assertEquals("eth1", row.get("Interface"));

		assertEquals(1, manager.deleteService(id));
		assertEquals(0, manager.getService(server, "Sensor"));
		// With no service of that type, getServiceID gives -1 while getService gives 0.
		assertEquals(-1, manager.getServiceID((int) server, "Sensor"));
	}

	@Test
	void registersAServiceTogetherWithItsServer() throws Exception {
		// Two networks: the first registration relates the server to the first one, and the
		// overwrite later switches it to the second.
		long net1 = DataManager.getNetworkDBManager().registerNetwork("t2s n1", "10.202.7.64", MASK, new String[0]);
		long net2 = DataManager.getNetworkDBManager().registerNetwork("t2s n2", "10.202.7.128", MASK, new String[0]);
		SimpleService first = simple("10.202.7.21", "t2s simple", "desc", "Sensor", net1);
		// registerServer(simple, overwrite) returns a message key, the same key for all three
		// calls here, and sets the server and service IDs on the SimpleService.
		assertEquals("koban.simpleservice.reg.S0220300", DataManager.getSimpleServiceDBManager().registerServer(first, false));
		long server = first.getServerID();
		OrderedMap row = server(server);
		assertEquals("t2s simple", row.get("Name"));
		assertEquals("desc", row.get("Description"));
		assertEquals(List.of(net1), networksOf(server));
		assertEquals(first.getServiceID(), Long.parseLong(ManagerDatabase.select("SELECT Service_ID FROM Service WHERE Server_ID = " + server + " AND ServiceType = 'Sensor'")[0].get(0)));

		// without overwrite the stored server wins
		SimpleService second = simple("10.202.7.21", "t2s other", "other", "ApMan", net2);
		// Without overwrite the existing server on the address is reused, and its stored name and
		// description are copied back into the SimpleService.
		assertEquals("koban.simpleservice.reg.S0220300", DataManager.getSimpleServiceDBManager().registerServer(second, false));
		assertEquals(server, second.getServerID());
		assertEquals("t2s simple", second.getServerName());
		assertEquals("desc", second.getDescription());
		assertEquals("t2s simple", server(server).get("Name"));
		assertEquals(List.of(net1), networksOf(server));

		// with overwrite the server and its networks are replaced
		SimpleService third = simple("10.202.7.21", "t2s renamed", "new", Sensor.SERVICE_TYPE_PACKET_MON, net2);
		// With overwrite the name, description and network relations are replaced; the server
		// keeps its ID and ends up with three services, one from each call.
		assertEquals("koban.simpleservice.reg.S0220300", DataManager.getSimpleServiceDBManager().registerServer(third, true));
		assertEquals("t2s renamed", server(server).get("Name"));
		assertEquals("new", server(server).get("Description"));
		assertEquals(List.of(net2), networksOf(server));
		assertEquals(3, ManagerDatabase.select("SELECT * FROM Service WHERE Server_ID = " + server).length);
	}

	@Test
	void importsServersNetworksServicesAndRelations() throws Exception {
		// IDs 900001 and 900002 exist only inside the CSV data; the service and the relation refer
		// to them, and the importer maps them to database IDs.
		Server server = new Server(900001, "t2s imported", "10.202.7.31", "UTC", null, null, "csv");
		Network network = new Network(900002, "t2s csvnet", "10.202.7.32", MASK, null);
		Service service = new Service(0, 900001, "Sensor", "KenMon", "/log", "eth0", null);
		NetworkServerRelation relation = relation(900002, 900001);
		// This is the key that every server import in the class returns when it is not refused.
		assertEquals("koban.csv.S0220180", DataManager.getServerImportDBManager().importCSVData(
				new SerConCSVData(new Server[] {server}, new Service[] {service}, new Network[] {network}, new NetworkServerRelation[] {relation})));

		long serverID = DataManager.getServerDBManager().getCurrentServerID("10.202.7.31");
		OrderedMap row = server(serverID);
		assertEquals("t2s imported", row.get("Name"));
		assertEquals("csv", row.get("Description"));
		assertEquals("UTC", row.get("TimeZone"));
		// No entry date was given, yet one is stored.
		assertNotNull(row.get("EntryDate"));
		long networkID = Long.parseLong(DataManager.getNetworkDBManager().getNetworkID("t2s csvnet", "10.202.7.32"));
		assertEquals(List.of(networkID), networksOf(serverID));
		assertEquals(1, DataManager.getServiceDBManager().getService(serverID, "Sensor"));

		// the second server's CSV ID is the ID the first one gets: the service stays with the first
		Server first = new Server(1, "t2s first", "10.202.7.33", "UTC", null, null, "csv");
		// If the first import gave ID N, the first server here gets N+1, which is exactly the
		// second server's CSV ID; the service names CSV ID 1, so it must end up on the first
		// server.
		Server second = new Server(serverID + 1, "t2s second", "10.202.7.34", "UTC", null, null, "csv");
		assertEquals("koban.csv.S0220180", DataManager.getServerImportDBManager().importCSVData(new SerConCSVData(
				new Server[] {first, second}, new Service[] {new Service(0, 1, "Sensor", "KenMon", "/log", "eth0", null)}, null, null)));
		long firstID = DataManager.getServerDBManager().getCurrentServerID("10.202.7.33");
		assertEquals(serverID + 1, firstID);
		assertEquals(1, DataManager.getServiceDBManager().getService(firstID, "Sensor"));
	}

	@Test
	void importsAgainByUpdatingWhatChanged() throws Exception {
		ServiceImportDBManager importer = DataManager.getServiceImportDBManager();
		// One sensor and two packet monitors of the same type on different interfaces, all on CSV
		// server 900011.
		Service sensor = new Service(0, 900011, "Sensor", "KenMon", "/log/a", "eth0", null);
		Service monitor1 = new Service(0, 900011, Sensor.SERVICE_TYPE_PACKET_MON, "PacMon", "/log/p", "eth1", null);
		Service monitor2 = new Service(0, 900011, Sensor.SERVICE_TYPE_PACKET_MON, "PacMon", "/log/p", "eth2", null);
		// The service importer returns its own message key, different from the server importer's.
		assertEquals("koban.serviceimport.rel.S0220330", importer.importCSVData(new SerConCSVData(
				new Server[] {new Server(900011, "t2s svc", "10.202.7.41", null, null, null, "v1")},
				new Service[] {sensor, monitor1, monitor2},
				new Network[] {new Network(900012, "t2s svcnet", "10.202.7.42", MASK, null)},
				new NetworkServerRelation[] {relation(900012, 900011)})));
		long serverID = DataManager.getServerDBManager().getCurrentServerID("10.202.7.41");
		long networkID = Long.parseLong(DataManager.getNetworkDBManager().getNetworkID("t2s svcnet", "10.202.7.42"));
		assertEquals(List.of(networkID), networksOf(serverID));
		assertEquals(3, ManagerDatabase.select("SELECT * FROM Service WHERE Server_ID = " + serverID).length);
		// Kept to check that the second import updates this service row instead of replacing it.
		long sensorID = DataManager.getServiceDBManager().getServiceID((int) serverID, "Sensor");

		// the same server, network and sensor with new values; one packet monitor; another network
		assertEquals("koban.serviceimport.rel.S0220330", importer.importCSVData(new SerConCSVData(
				new Server[] {new Server(900011, "t2s svc2", "10.202.7.41", null, null, null, "v2")},
				new Service[] {new Service(0, 900011, "Sensor", "KenMon", "/log/b", "eth9", null),
						new Service(0, 900011, Sensor.SERVICE_TYPE_PACKET_MON, "PacMon", "/log/q", "eth3", null)},
				new Network[] {new Network(900012, "t2s svcnet2", "10.202.7.42", MASK, null),
						new Network(900013, "t2s svcnet3", "10.202.7.43", MASK, null)},
				new NetworkServerRelation[] {relation(900013, 900011)})));
		// Same address, so the server keeps its database ID while its name and description change.
		assertEquals(serverID, DataManager.getServerDBManager().getCurrentServerID("10.202.7.41"));
		OrderedMap row = server(serverID);
		assertEquals("t2s svc2", row.get("Name"));
		assertEquals("v2", row.get("Description"));
		// CSV network 900012 keeps its database ID and takes the new name; the server's relations
		// now list only the third network, so the old relation was dropped.
		assertEquals("t2s svcnet2", DataManager.getNetworkDBManager().getNetwork((int) networkID).getNetworkName());
		long network3 = Long.parseLong(DataManager.getNetworkDBManager().getNetworkID("t2s svcnet3", "10.202.7.43"));
		assertEquals(List.of(network3), networksOf(serverID));
		// The sensor service is still the same row, now with the new log path and interface.
		OrderedMap service = ManagerDatabase.select("SELECT * FROM Service WHERE Service_ID = " + sensorID)[0];
		assertEquals("/log/b", service.get("LogFilePath"));
		assertEquals("eth9", service.get("Interface"));
		OrderedMap[] monitors = ManagerDatabase.select("SELECT * FROM Service WHERE Server_ID = " + serverID + " AND AppType = 'PacMon'");
		// The data held two packet monitors before and one now, so one is left, on the new
		// interface.
		assertEquals(1, monitors.length);
		assertEquals("eth3", monitors[0].get("Interface"));
	}

	@Test
	void refusesDuplicateServersServicesAndImports() throws Exception {
		ServerDBManager servers = DataManager.getServerDBManager();
		long server = servers.registerServer("10.202.7.51", "t2s dup", "", null, "2024-01-02 03:04:05", null);
		// The same address as a live server gives -3, and no second row is written.
		assertEquals(-3, servers.registerServer("10.202.7.51", "t2s dup2", "", null, "2024-01-02 03:04:05", null));

		ServiceDBManager services = DataManager.getServiceDBManager();
		long sensor = services.registerService(new Service(0, server, "Sensor", "KenMon", null, "eth0", null));
		long apman = services.registerService(new Service(0, server, "ApMan", "ApMan", null, "eth0", null));
		// A second Sensor service on the server is refused with -3, yet packet-monitor services
		// may repeat, so both are added.
		assertEquals(-3, services.registerService(new Service(0, server, "Sensor", "KenMon", null, "eth1", null)));
		assertTrue(services.registerService(new Service(0, server, Sensor.SERVICE_TYPE_PACKET_MON, "PacMon", null, "eth1", null)) > apman);
		assertTrue(services.registerService(new Service(0, server, Sensor.SERVICE_TYPE_PACKET_MON, "PacMon", null, "eth2", null)) > apman);
		// Turning the ApMan service into a second Sensor service is refused as well, while
		// modifying the Sensor service itself is allowed.
		assertEquals(-3, services.modifyService(new Service(apman, server, "Sensor", "KenMon", null, "eth0", null)));
		assertEquals(1, services.modifyService(new Service(sensor, server, "Sensor", "KenMon", null, "eth5", null)));

		SimpleService same = simple("10.202.7.51", "t2s dup", "", "Sensor");
		// A simple-service registration whose service type already exists on the address returns
		// an error key with and without overwrite, and the overwrite leaves the server's name
		// unchanged.
		assertEquals("koban.simpleservice.reg.E0920301", DataManager.getSimpleServiceDBManager().registerServer(same, false));
		SimpleService overwriting = simple("10.202.7.51", "t2s dup3", "x", "Sensor");
		assertEquals("koban.simpleservice.reg.E0920301", DataManager.getSimpleServiceDBManager().registerServer(overwriting, true));
		assertEquals("t2s dup", server(server).get("Name"));
		// Still exactly the two packet monitors added above.
		assertEquals(2, ManagerDatabase.select("SELECT * FROM Service WHERE Server_ID = " + server + " AND AppType = 'PacMon'").length);

		// each duplicate rolls the whole import back
		ServerImportDBManager importer = DataManager.getServerImportDBManager();
		Server fresh = new Server(900021, "t2s fresh", "10.202.7.52", null, null, null, null);
		Network network = new Network(900022, "t2s dupnet", "10.202.7.53", MASK, null);
		// The second server repeats a live address, so the import fails, and the check further
		// down shows that the fresh server was not kept either.
		assertEquals("koban.csv.E0920181", importer.importCSVData(new SerConCSVData(
				new Server[] {fresh, new Server(900023, "t2s dup", "10.202.7.51", null, null, null, null)}, null, null, null)));
		// Stores this network so that the next import's network collides with it on address and
		// mask.
		assertEquals("koban.csv.S0220180", importer.importCSVData(new SerConCSVData(null, null, new Network[] {network}, null)));
		// A different name on the stored network's address and mask fails the import with another
		// key.
		assertEquals("koban.csv.E0920182", importer.importCSVData(new SerConCSVData(
				new Server[] {fresh}, null, new Network[] {new Network(900024, "t2s dupnet2", "10.202.7.53", MASK, null)}, null)));
		// Two Sensor services for one CSV server fail the import with a third key.
		assertEquals("koban.csv.E0920183", importer.importCSVData(new SerConCSVData(
				new Server[] {fresh}, new Service[] {new Service(0, 900021, "Sensor", "KenMon", null, null, null),
						new Service(0, 900021, "Sensor", "KenMon", null, null, null)}, null, null)));
		// None of the failed imports left the fresh server or the colliding network behind;
		// getNetworkID returns an empty string when nothing matches.
		assertEquals(0, servers.getCurrentServerID("10.202.7.52"));
		assertEquals("", DataManager.getNetworkDBManager().getNetworkID("t2s dupnet2", "10.202.7.53"));
	}

	@Test
	void answersForServersAndServicesThatDoNotExist() throws Exception {
		ServerDBManager servers = DataManager.getServerDBManager();
		// MAX(ID) + 1000 gives an ID above every existing server, and COALESCE makes it 1000 on an
		// empty table.
		long missing = Long.parseLong(ManagerDatabase.select("SELECT COALESCE(MAX(ID), 0) + 1000 FROM Server")[0].get(0));
		// For a missing server, deleteServer and modifyServer both give -3, getServerIPAddress
		// gives null, both ID lookups give 0, and the modify inserts no row.
		assertEquals(-3, servers.deleteServer(missing));
		assertEquals(-3, servers.modifyServer(new Server(missing, "t2s none", "10.202.7.61", null, "2024-01-02 03:04:05", null, "")));
		assertNull(servers.getServerIPAddress(missing));
		assertEquals(0, servers.getCurrentServerID("10.202.7.61"));
		assertEquals(0, servers.getServerID("10.202.7.61"));
		assertEquals(0, ManagerDatabase.select("SELECT * FROM Server WHERE IPAddress = '10.202.7.61'").length);

		ServiceDBManager services = DataManager.getServiceDBManager();
		assertEquals(-3, services.deleteService(missing));
		// modifyService on a missing service gives -4, unlike the -3 that deleteService gives.
		assertEquals(-4, services.modifyService(new Service(missing, missing, "Sensor", "KenMon", null, null, null)));
		assertEquals(-1, services.getServiceID((int) missing, "Sensor"));
		assertEquals(0, services.getService(missing, "Sensor"));
	}

	@Test
	void keepsQuotesAndBackslashesInNamesAndPaths() throws Exception {
		// Values with quotes, backslashes and the LIKE wildcards _ and % check escaping in
		// inserts, updates and lookups.
		String name = "t2s o'k \\ x";
		String path = "C:\\t2 log\\it's_a%.log";
		ServerDBManager servers = DataManager.getServerDBManager();
		long server = servers.registerServer("10.202.7.71", name, "it's \\", "Asia/Tokyo", "2024-01-02 03:04:05", null);
		assertEquals(name, server(server).get("Name"));
		assertEquals("it's \\", server(server).get("Description"));
		// The delete date is passed wrapped in single quotes and is stored without them.
		assertEquals(1, servers.modifyServer(new Server(server, name + "'", "10.202.7.71", "Asia/Tokyo", "2024-01-02 03:04:05", "'2024-05-06 07:08:09'", "\\'")));
		assertEquals(name + "'", server(server).get("Name"));
		assertEquals("\\'", server(server).get("Description"));
		assertEquals("2024-05-06 07:08:09", server(server).get("DeleteDate"));

		ServiceDBManager services = DataManager.getServiceDBManager();
		long service = services.registerService(new Service(0, server, "it's", "KenMon", path, "e'th\\0", null));
		// Looks the service up by a service type that contains a quote.
		assertEquals(service, services.getServiceID((int) server, "it's"));
		assertEquals(1, services.getService(server, "it's"));
		OrderedMap row = ManagerDatabase.select("SELECT * FROM Service WHERE Service_ID = " + service)[0];
		assertEquals(path, row.get("LogFilePath"));
		assertEquals("e'th\\0", row.get("Interface"));
		assertEquals(1, services.modifyService(new Service(service, server, "it's", "KenMon", path + "'", "e'th\\1", null)));
		assertEquals(path + "'", ManagerDatabase.select("SELECT LogFilePath FROM Service WHERE Service_ID = " + service)[0].get(0));

		// both importers, first inserting, then the second one updating
		assertEquals("koban.csv.S0220180", DataManager.getServerImportDBManager().importCSVData(new SerConCSVData(
				new Server[] {new Server(900031, name, "10.202.7.72", null, null, null, "it's \\")},
				new Service[] {new Service(0, 900031, "Sensor", "KenMon", path, "e'th\\0", null)},
				new Network[] {new Network(900032, "t2s it's_\\", "10.202.7.73", MASK, null)}, null)));
		// The imported server is found by address, since its CSV ID is not its database ID.
		long imported = servers.getCurrentServerID("10.202.7.72");
		assertEquals(name, server(imported).get("Name"));
		assertEquals(path, ManagerDatabase.select("SELECT LogFilePath FROM Service WHERE Server_ID = " + imported)[0].get(0));
		assertEquals("t2s it's_\\", DataManager.getNetworkDBManager().getNetwork(
				Integer.parseInt(DataManager.getNetworkDBManager().getNetworkID("t2s it's_\\", "10.202.7.73"))).getNetworkName());

		// Reuses the first import's CSV server and network IDs with new values, adds one network,
		// and passes an empty relation array.
		assertEquals("koban.serviceimport.rel.S0220330", DataManager.getServiceImportDBManager().importCSVData(new SerConCSVData(
				new Server[] {new Server(900031, name + "_2", "10.202.7.72", null, null, null, "it's \\_2")},
				new Service[] {new Service(0, 900031, "Sensor", "KenMon", path + "_2", "e'th\\_2", null)},
				new Network[] {new Network(900032, "t2s it's_\\2", "10.202.7.73", MASK, null),
						new Network(900033, "t2s new_\\", "10.202.7.74", MASK, null)}, new NetworkServerRelation[0])));
		assertEquals(name + "_2", server(imported).get("Name"));
		assertEquals("it's \\_2", server(imported).get("Description"));
		row = ManagerDatabase.select("SELECT * FROM Service WHERE Server_ID = " + imported)[0];
		assertEquals(path + "_2", row.get("LogFilePath"));
		assertEquals("e'th\\_2", row.get("Interface"));
		// The network on the first address is renamed and the one on the new address is added.
		assertEquals(List.of("t2s it's_\\2", "t2s new_\\"), List.of(
				ManagerDatabase.select("SELECT NetworkName FROM Network WHERE NetworkAddress = '10.202.7.73'")[0].get(0),
				ManagerDatabase.select("SELECT NetworkName FROM Network WHERE NetworkAddress = '10.202.7.74'")[0].get(0)));
	}

	/**
	 * Returns the first Server row for the ID; indexing the empty array throws when no row exists.
	 */
	private static OrderedMap server(long id) throws Exception {
		return ManagerDatabase.select("SELECT * FROM Server WHERE ID = " + id)[0];
	}

	/**
	 * Maps a result whose first element is a List of Server to their IDs.
	 */
	private static List<Long> servers(Object[] list) {
		return ((List<?>) list[0]).stream().map(s -> ((Server) s).getID()).toList();
	}

	/**
	 * The network IDs related to the server, sorted, so that List equality does not depend on
	 * insertion order.
	 */
	private static List<Long> networksOf(long server) throws Exception {
		return java.util.Arrays.stream(ManagerDatabase.select("SELECT Network_ID FROM NetworkServerRelation WHERE Server_ID = " + server + " ORDER BY Network_ID"))
				.map(r -> Long.parseLong(r.get(0))).toList();
	}

	/**
	 * Builds a relation from CSV-side network and server IDs.
	 */
	private static NetworkServerRelation relation(long network, long server) {
		NetworkServerRelation relation = new NetworkServerRelation();
		relation.setNetworkID(network);
		relation.setServerID(server);
		return relation;
	}

	/**
	 * Fixes the application type and interface; the varargs network IDs become the server's
	 * relations, and the duplicate test passes none.
	 */
	private static SimpleService simple(String ip, String name, String description, String type, long... networks) {
		SimpleService service = new SimpleService();
		service.setIPAddress(ip);
		service.setServerName(name);
		service.setDescription(description);
		service.setServiceType(type);
		service.setAppType("KenMon");
		service.setInterface("eth0");
		service.setNetworkID(networks);
		return service;
	}
}
