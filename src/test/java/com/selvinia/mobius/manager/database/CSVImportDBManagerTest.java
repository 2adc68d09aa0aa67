/*
 * Integration tests that run CSV imports through DataManager's importer and check the rows they
 * leave in the database. importAll and refused wrap each import as a caller does: one importer per
 * import, committed when every step succeeds, rolled back otherwise. Rows are marked with "t3" in
 * names, paths and MAC addresses, or with addresses in 10.203., so cleanUp can delete them all
 * after the tests. The terminal registration history file is read in start and written back or
 * removed in cleanUp, because registerTerminal appends to it. Explicit IDs are drawn from the
 * tables' sequences so they meet no existing rows.
 */
package com.selvinia.mobius.manager.database;

import static org.junit.jupiter.api.Assertions.*;

import com.selvinia.db.OrderedMap;
import com.selvinia.mobius.csvimport.CSVDataList;
import com.selvinia.mobius.csvimport.CSVDataObject;
import com.selvinia.mobius.location.GLocation;
import com.selvinia.mobius.location.NLocation;
import com.selvinia.mobius.location.Organization;
import com.selvinia.mobius.manager.database.postgresql.PostgreSQLCSVImportDBManager;
import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.switches.Port;
import com.selvinia.mobius.switches.Switch;
import com.selvinia.mobius.userterminal.CurrentPermittedTerminal;
import com.selvinia.mobius.userterminal.PermittedTerminal;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.User;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CSV import and export: the rows of each imported CSV go in by their flag through the
 * importer DataManager hands out, and the caller commits or rolls back the whole import.
 */
class CSVImportDBManagerTest {

	/** The terminal history that registerTerminal appends to, relative to the working directory. */
	private static final File HISTORY = new File("data/history/terminalreg");

	/**
	 * Contents of the history file before the tests, or null when there was none.
	 */
	private static byte[] history;

	@BeforeAll
	static void start() throws Exception {
		ManagerDatabase.start();
		history = HISTORY.exists() ? Files.readAllBytes(HISTORY.toPath()) : null;
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Pairs of table and WHERE clause, each matching only rows marked by these tests.
		String[][] rows = {
				{"glocation", "path LIKE '/t3/%'"}, {"nlocation", "path LIKE '/t3/%'"},
				{"organization", "path LIKE '/t3/%'"}, {"Users", "Identification LIKE 't3-%'"},
				{"UserOptions", "Value LIKE 't3%'"}, {"Terminal", "Terminal_MACAddress LIKE 't3-%'"},
				{"TerminalAddress", "MACAddress LIKE 't3-%'"}, {"PermittedLocations", "MACAddress LIKE 't3-%'"},
				{"CurrentLocation", "MACAddress LIKE 't3-%'"}, {"Port", "portname LIKE 't3%'"},
				{"Switch", "Switchname LIKE 't3%'"}, {"Server", "Name LIKE 't3%'"},
				{"Service", "Interface LIKE 't3%'"}, {"Network", "NetworkName LIKE 't3%'"}};
		for (String[] row : rows) {
			ManagerDatabase.execute("DELETE FROM " + row[0] + " WHERE " + row[1]);
		}
		ManagerDatabase.execute("DELETE FROM DefaultRouter WHERE ipaddress LIKE '10.203.%'");
		// Restores the history file as it was, or removes the file written by the tests when none
		// existed.
		if (history != null) {
			Files.write(HISTORY.toPath(), history);
		} else {
			HISTORY.delete();
			// Removes the data/history and data directories too; File.delete fails on a directory
			// that still holds files, so directories in use stay.
			HISTORY.getParentFile().delete();
			HISTORY.getParentFile().getParentFile().delete();
		}
	}

	@Test
	void importsEachListAndMovesTheSequencesPastTheImportedIDs() throws Exception {
		GLocation gloc = new GLocation();
		// An ID 100 beyond the sequence's next value: if nextval gives 57 the row gets 157, and
		// the import must then move the sequence to at least 157 (checked below).
		gloc.setID(nextID("glocation_glocation_id_seq") + 100);
		gloc.setDisplayName("t3 floor");
		gloc.setPath("/t3/floor");
		NLocation nloc = new NLocation();
		nloc.setID(nextID("nlocation_nlocation_id_seq") + 100);
		nloc.setPath("/t3/lan");
		Organization org = new Organization();
		org.setID(nextID("organization_organization_id_seq") + 100);
		org.setPath("/t3/sales");
		long networkID = nextID("network_network_id_seq") + 100;
		Network network = new Network(networkID, "t3 lan", "10.203.0.0", "255.255.255.0", null);
		// The gateway is written to DefaultRouter with this network's ID.
		network.setDefaultGateWay(new String[] {"10.203.0.1"});

		long userID = nextID("users_user_id_seq") + 100;
		User user = new User();
		user.setUserID(userID);
		user.setIdentification("t3-import");
		// A quote and a backslash check escaping through the import.
		user.setName("O'Neil \\ T3");
		user.setOrganizationID(org.getID());
		Terminal terminal = new Terminal();
		terminal.setUserID(userID);
		terminal.setMACAddress("t3-00-00-00-00-01");
		terminal.setTerminalName("t3 pc's \\ name");
		// Two comma-separated addresses: the first lands in the Terminal row, the second in
		// TerminalAddress.
		terminal.setIpAddress("10.203.0.10,10.203.0.11");
		terminal.setGLocationID(gloc.getID());
		terminal.setNLocationID(nloc.getID());
		terminal.setOrganizationID(org.getID());
		Terminal skipped = new Terminal();
		skipped.setMACAddress("t3-00-00-00-00-09");
		CSVDataList terminals = list("MACAddress", 'A', terminal);
		// A row flagged 'I' is not written and not added to the history.
		terminals.add(new CSVDataObject('I', skipped));
		PermittedTerminal permitted = new PermittedTerminal();
		permitted.setMacAddress(terminal.getMACAddress());
		permitted.setGLocationID(gloc.getID());
		CurrentPermittedTerminal current = new CurrentPermittedTerminal();
		current.setMacAddress(terminal.getMACAddress());
		current.setGLocationID(gloc.getID());
		// The port ID is stored as it is in CurrentLocation.
		current.setPortID(7);

		Switch sw = new Switch();
		sw.setSwitch_id(nextID("switch_switch_id_seq") + 100);
		sw.setSwitchName("t3 switch");
		sw.setIpAddress("10.203.0.2");
		sw.setGLocationID(gloc.getID());
		Port port = new Port();
		port.setPort_id(nextID("port_port_id_seq") + 100);
		port.setPortName("t3 port 1");
		port.setPortNumber(1);
		port.setVlan_id(10);
		port.setNetwork_id(networkID);
		port.setSwitch_id(sw.getSwitch_id());
		Sensor sensor = new Sensor("Packet Monitor", "Sensor");
		// The sensor's owner ID becomes the Server row's ID, and the service below points to it as
		// Server_ID.
		sensor.setOwnerID(nextID("server_id_seq") + 100);
		sensor.setIPAddress("10.203.0.3");
		sensor.setHostName("t3 sensor");
		Sensor service = new Sensor("Packet Monitor", "Sensor");
		service.setServiceID(nextID("service_service_id_seq") + 100);
		service.setOwnerID(sensor.getOwnerID());
		service.setParam1("3.0");
		// Param2 is stored as the service's Interface.
		service.setParam2("t3 eth0");
		service.setNetworkID(networkID);
		service.setNLocationID(nloc.getID());

		// All steps run on one importer and are committed together.
		CSVImportDBManager used = importAll(importer -> {
			importer.registerGLocation(list("Path", 'A', gloc));
			importer.registerNLocation(list("Path", 'A', nloc));
			importer.registerOrganization(list("Path", 'A', org));
			importer.registerNetwork(list("NetworkID", 'A', network));
			importer.registerUsers(list("UserID", 'A', user));
			importer.registerTerminal(terminals);
			importer.registerPermittedLocations(list(null, 'A', permitted));
			importer.registerCurrentPermittedLocations(list("MACAddress", 'A', current));
			importer.registerSwitch(list("SwitchID", 'A', sw));
			importer.registerPort(list(null, 'A', port));
			importer.registerSensor(list("ServerID", 'A', sensor));
			importer.registerService(list(null, 'A', service));
		});
		// The test expects the PostgreSQL importer, whose sequence handling is checked below.
		assertInstanceOf(PostgreSQLCSVImportDBManager.class, used);

		assertEquals("t3 floor", value("SELECT display_name FROM glocation WHERE glocation_id = " + gloc.getID()));
		assertEquals("/t3/lan", value("SELECT path FROM nlocation WHERE nlocation_id = " + nloc.getID()));
		assertEquals("/t3/sales", value("SELECT path FROM organization WHERE organization_id = " + org.getID()));
		assertEquals("10.203.0.1", value("SELECT ipaddress FROM DefaultRouter WHERE network_id = " + networkID));
		OrderedMap row = ManagerDatabase.select("SELECT * FROM Users WHERE User_ID = " + userID)[0];
		assertEquals("O'Neil \\ T3", row.get("User_Name"));
		assertEquals(String.valueOf(org.getID()), row.get("organization_id"));
		row = ManagerDatabase.select("SELECT * FROM Terminal WHERE Terminal_MACAddress = 't3-00-00-00-00-01'")[0];
		assertEquals(String.valueOf(userID), row.get("Terminal_UserID"));
		assertEquals("t3 pc's \\ name", row.get("Terminal_Name"));
		assertEquals("10.203.0.10", row.get("terminal_ipaddress"));
		assertEquals("10.203.0.11", value("SELECT IPAddress FROM TerminalAddress WHERE MACAddress = 't3-00-00-00-00-01'"));
		assertEquals(String.valueOf(gloc.getID()),
				value("SELECT GLocation_ID FROM PermittedLocations WHERE MACAddress = 't3-00-00-00-00-01'"));
		assertEquals("7", value("SELECT Port_ID FROM CurrentLocation WHERE MACAddress = 't3-00-00-00-00-01'"));
		assertEquals("10.203.0.2", value("SELECT IPAddress FROM Switch WHERE Switch_ID = " + sw.getSwitch_id()));
		assertEquals(String.valueOf(sw.getSwitch_id()), value("SELECT switch_id FROM Port WHERE port_id = " + port.getPort_id()));
		assertEquals("t3 sensor", value("SELECT Name FROM Server WHERE ID = " + sensor.getOwnerID()));
		row = ManagerDatabase.select("SELECT * FROM Service WHERE Service_ID = " + service.getServiceID())[0];
		assertEquals(String.valueOf(sensor.getOwnerID()), row.get("Server_ID"));
		assertEquals("t3 eth0", row.get("Interface"));
		assertEquals(String.valueOf(networkID), row.get("Network_ID"));

		// the PostgreSQL importer moves each sequence to the highest ID, so the next plain insert gets a new ID
		long[][] sequences = {{gloc.getID()}, {nloc.getID()}, {org.getID()}, {networkID}, {userID},
				{sw.getSwitch_id()}, {port.getPort_id()}, {sensor.getOwnerID()}, {service.getServiceID()}};
		String[] names = {"glocation_glocation_id_seq", "nlocation_nlocation_id_seq", "organization_organization_id_seq",
				"network_network_id_seq", "users_user_id_seq", "switch_switch_id_seq", "port_port_id_seq", "server_id_seq",
				"service_service_id_seq"};
		// Each sequence must be at or past the ID given to its imported row.
		for (int i = 0; i < names.length; i++) {
			long last = Long.parseLong(value("SELECT last_value FROM " + names[i]));
			assertTrue(last >= sequences[i][0], names[i] + " is at " + last);
		}

		// the imported terminal is appended to the registration history, the skipped one is not
		String written = new String(Files.readAllBytes(HISTORY.toPath()), "UTF-8");
		assertTrue(written.contains(userID + ",t3-00-00-00-00-01,"), written);
		assertFalse(written.contains("t3-00-00-00-00-09"), written);
	}

	@Test
	void exportListsTheSensorServices() throws Exception {
		// Drawn from the sequence so these explicit IDs collide with no other service.
		long sensorID = nextID("service_service_id_seq");
		long otherID = nextID("service_service_id_seq");
		ManagerDatabase.execute("INSERT INTO Service (Service_ID, Server_ID, ServiceType, AppType, LogFilePath, Interface)"
				+ " VALUES (" + sensorID + ", 5, 'packet monitor', 'Sensor', '3.0', 't3 eth1')");
		ManagerDatabase.execute("INSERT INTO Service (Service_ID, Server_ID, ServiceType, AppType, Interface)"
				+ " VALUES (" + otherID + ", 5, 'Packet Monitor', 'KenMon', 't3 eth2')");

		List<String[]> records = DataManager.getCSVExportDBManager().getServiceRecords();
		String[] found = null;
		for (String[] record : records) {
			assertNotEquals(String.valueOf(otherID), record[0]);
			if (record[0].equals(String.valueOf(sensorID))) {
				found = record;
			}
		}
		// The stored lowercase type comes back as "Packet Monitor", and the LogFilePath value
		// "3.0" appears in fourth place.
		assertArrayEquals(new String[] {"" + sensorID, "Packet Monitor", "Sensor", "3.0", "t3 eth1", "5", null, null, "1"}, found);
	}

	@Test
	void eachFlagTakesItsBranch() throws Exception {
		// The rows that the 'M' and 'D' entries act on.
		ManagerDatabase.execute("INSERT INTO glocation (display_name, path) VALUES ('old', '/t3/flag/m'), ('gone', '/t3/flag/d')");
		GLocation keep = new GLocation();
		keep.setPath("/t3/flag/i");
		GLocation modify = new GLocation();
		modify.setDisplayName("new");
		modify.setPath("/t3/flag/m");
		modify.setAddDate("2020-01-02 03:04:05");
		GLocation delete = new GLocation();
		delete.setPath("/t3/flag/d");
		CSVDataList list = list("Path", 'I', keep);
		list.add(new CSVDataObject('M', modify));
		list.add(new CSVDataObject('D', delete));
		importAll(importer -> importer.registerGLocation(list));

		// An 'I' row is not inserted.
		assertEquals(0, ManagerDatabase.select("SELECT * FROM glocation WHERE path = '/t3/flag/i'").length);
		OrderedMap row = ManagerDatabase.select("SELECT * FROM glocation WHERE path = '/t3/flag/m'")[0];
		assertEquals("new", row.get("display_name"));
		assertTrue(row.get("glocation_adddate").startsWith("2020-01-02 03:04:05"), row.get("glocation_adddate"));
		// Modifying keeps the row undeleted.
		assertNull(row.get("glocation_deletedate"));
		// 'D' keeps the row and sets its delete date.
		assertNotNull(value("SELECT glocation_deletedate FROM glocation WHERE path = '/t3/flag/d'"));
	}

	@Test
	void aFailedRowCarriesItsErrorAndTheCallerRollsTheImportBack() throws Exception {
		// An existing path, so adding it again fails.
		ManagerDatabase.execute("INSERT INTO glocation (path) VALUES ('/t3/taken')");
		GLocation fresh = new GLocation();
		fresh.setPath("/t3/fresh");
		GLocation taken = new GLocation();
		taken.setPath("/t3/taken");
		CSVDataList list = list("Path", 'A', fresh);
		list.add(new CSVDataObject('A', taken));
		DBAccessException e = refused(importer -> importer.registerGLocation(list));
		// The exception points to the data object of the failing row.
		assertSame(list.get(1), e.getSource());
		assertEquals(0, list.get(0).getError());
		// Error 2 marks the duplicate the importer found before writing; the row before it has 0.
		assertEquals(2, list.get(1).getError());
		// The rollback also removes the first row, written before the failure.
		assertEquals(0, ManagerDatabase.select("SELECT * FROM glocation WHERE path = '/t3/fresh'").length);

		// an SQL error (here a user ID already taken) gives error 3 and the database's message
		long userID = nextID("users_user_id_seq");
		// A user already holding this ID, so adding another with it fails in the database.
		ManagerDatabase.execute("INSERT INTO Users (User_ID, Identification) VALUES (" + userID + ", 't3-taken')");
		User user = new User();
		user.setUserID(userID);
		user.setIdentification("t3-again");
		CSVDataList users = list("UserID", 'A', user);
		refused(importer -> importer.registerUsers(users));
		assertEquals(3, users.get(0).getError());
		assertNotNull(users.get(0).getErrorMessage());
		// The existing user is left unchanged.
		assertEquals("t3-taken", value("SELECT Identification FROM Users WHERE User_ID = " + userID));
	}

	/** Names, addresses and paths with a quote or a LIKE wildcard find their own rows only. */
	@Test
	void quotesAndWildcardsInKeysFindTheirOwnRows() throws Exception {
		// 200 beyond the sequence, away from the IDs of the first test; the name holds a quote.
		Network network = new Network(nextID("network_network_id_seq") + 200, "t3 o'lan", "10.203.9.0", "255.255.255.0", null);
		network.setDefaultGateWay(new String[] {"10.203.9.1"});
		importAll(importer -> importer.registerNetwork(list("NetworkID", 'A', network)));
		importAll(importer -> importer.registerNetwork(list("NetworkName", 'D', network)));
		// A network deleted by name is removed, not given a delete date.
		assertEquals(0, ManagerDatabase.select("SELECT * FROM Network WHERE Network_ID = " + network.getNetworkId()).length);

		ManagerDatabase.execute("INSERT INTO glocation (display_name, path) VALUES ('t3 o''floor', '/t3/q/axb')");
		GLocation named = new GLocation();
		named.setDisplayName("t3 o'floor");
		// Deleting by a display name with a quote finds its row.
		importAll(importer -> importer.registerGLocation(list("DisplayName", 'D', named)));
		assertNotNull(value("SELECT glocation_deletedate FROM glocation WHERE path = '/t3/q/axb'"));
		GLocation wildcard = new GLocation();
		wildcard.setPath("/t3/q/a_b");
		// If '_' were read as a LIKE wildcard, "/t3/q/a_b" would match "/t3/q/axb" and the add
		// would be refused as a duplicate.
		importAll(importer -> importer.registerGLocation(list("Path", 'A', wildcard)));
		assertEquals(1, ManagerDatabase.select("SELECT * FROM glocation WHERE path = '/t3/q/a_b'").length);

		ManagerDatabase.execute("INSERT INTO Users (Identification, User_Name) VALUES ('t3-quote', 't3 o''user')");
		User user = new User();
		user.setName("t3 o'user");
		importAll(importer -> importer.registerUsers(list("UserName", 'D', user)));
		assertNotNull(value("SELECT User_DeleteDate FROM Users WHERE Identification = 't3-quote'"));

		ManagerDatabase.execute("INSERT INTO Terminal (Terminal_MACAddress, Terminal_Name) VALUES ('t3-00-00-00-00-05', 't3 o''pc')");
		Terminal terminal = new Terminal();
		terminal.setMACAddress("t3-00-00-00-00-05");
		terminal.setTerminalName("t3 o'pc");
		terminal.setTerminalDescription("t3 renamed");
		// The terminal is found by a name with a quote and its description modified.
		importAll(importer -> importer.registerTerminal(list("TerminalName", 'M', terminal)));
		assertEquals("t3 renamed", value("SELECT Terminal_Description FROM Terminal WHERE Terminal_MACAddress = 't3-00-00-00-00-05'"));

		ManagerDatabase.execute("INSERT INTO Switch (Switchname, IPAddress) VALUES ('t3 o''switch', '10.203.9.2')");
		Switch sw = new Switch();
		sw.setSwitchName("t3 o'switch");
		importAll(importer -> importer.registerSwitch(list("SwitchName", 'D', sw)));
		assertNotNull(value("SELECT Switch_Deletedate FROM Switch WHERE Switchname = 't3 o''switch'"));
	}

	@Test
	void aUserIsDeletedOnlyWithoutTerminals() throws Exception {
		ManagerDatabase.execute("INSERT INTO Users (Identification, User_Name) VALUES ('t3-owner', 'owner'), ('t3-free', 'free')");
		ManagerDatabase.execute("INSERT INTO Terminal (Terminal_UserID, Terminal_MACAddress)"
				+ " SELECT User_ID, 't3-00-00-00-00-02' FROM Users WHERE Identification = 't3-owner'");
		User owner = new User();
		owner.setIdentification("t3-owner");
		CSVDataList owners = list("UserID", 'D', owner);
		// The user owns a terminal, so the deletion is refused with error 2.
		refused(importer -> importer.registerUsers(owners));
		assertEquals(2, owners.get(0).getError());

		User free = new User();
		free.setIdentification("t3-free");
		importAll(importer -> importer.registerUsers(list("UserID", 'D', free)));
		assertNotNull(value("SELECT User_DeleteDate FROM Users WHERE Identification = 't3-free'"));
		// The refused deletion was rolled back, so the owner keeps no delete date.
		assertNull(value("SELECT User_DeleteDate FROM Users WHERE Identification = 't3-owner'"));
	}

	@Test
	void terminalsAreModifiedByMACAndKeptWhilePermitted() throws Exception {
		ManagerDatabase.execute("INSERT INTO Terminal (Terminal_MACAddress, Terminal_Name) VALUES ('t3-00-00-00-00-03', 'old'),"
				+ " ('t3-00-00-00-00-04', 'permitted')");
		ManagerDatabase.execute("INSERT INTO TerminalAddress (MACAddress, IPAddress) VALUES ('t3-00-00-00-00-03', '10.203.1.9')");
		// A permitted location for the second terminal, which blocks its deletion below.
		ManagerDatabase.execute("INSERT INTO PermittedLocations VALUES ('t3-00-00-00-00-04', 1)");
		Terminal modify = new Terminal();
		modify.setUserID(0);
		modify.setMACAddress("t3-00-00-00-00-03");
		modify.setTerminalName("new");
		modify.setIpAddress("10.203.1.1,10.203.1.2");
		// Modified by MAC address: the name is replaced and the address list is split as on
		// insert.
		importAll(importer -> importer.registerTerminal(list("MACAddress", 'M', modify)));
		OrderedMap row = ManagerDatabase.select("SELECT * FROM Terminal WHERE Terminal_MACAddress = 't3-00-00-00-00-03'")[0];
		assertEquals("new", row.get("Terminal_Name"));
		assertEquals("10.203.1.1", row.get("terminal_ipaddress"));
		OrderedMap[] addresses = ManagerDatabase.select("SELECT IPAddress FROM TerminalAddress WHERE MACAddress = 't3-00-00-00-00-03'");
		// The old TerminalAddress row is replaced by the second new address alone.
		assertEquals(1, addresses.length);
		assertEquals("10.203.1.2", addresses[0].get("IPAddress"));

		Terminal permitted = new Terminal();
		permitted.setMACAddress("t3-00-00-00-00-04");
		CSVDataList deletes = list("MACAddress", 'D', permitted);
		refused(importer -> importer.registerTerminal(deletes));
		assertEquals(2, deletes.get(0).getError());
		// The permitted terminal stays after its deletion is refused.
		assertEquals(1, ManagerDatabase.select("SELECT * FROM Terminal WHERE Terminal_MACAddress = 't3-00-00-00-00-04'").length);
	}

	@Test
	void userAccountsAreAddedOnceAndDeleted() throws Exception {
		ManagerDatabase.execute("INSERT INTO Users (Identification) VALUES ('t3-account-1'), ('t3-account-2')");
		String first = value("SELECT User_ID FROM Users WHERE Identification = 't3-account-1'");
		String second = value("SELECT User_ID FROM Users WHERE Identification = 't3-account-2'");
		// The array is taken as user ID, two blank fields, account, user type and password; the
		// account lands in UserOptions under ACCOUNT.
		importAll(importer -> importer.registerUserAccountInfo(list(null, 'A', new String[] {first, "", "", "t3 o'brien", "A", "pass'word"})));
		OrderedMap row = ManagerDatabase.select("SELECT * FROM Users WHERE User_ID = " + first)[0];
		assertEquals("pass'word", row.get("User_Password"));
		assertEquals("A", row.get("User_Type"));
		assertEquals("t3 o'brien", value("SELECT Value FROM UserOptions WHERE Attribute = 'ACCOUNT' AND User_ID = " + first));

		CSVDataList duplicate = list(null, 'A', new String[] {second, "", "", "t3 o'brien", "U", ""});
		refused(importer -> importer.registerUserAccountInfo(duplicate));
		// An account already given to another user is refused with error 7.
		assertEquals(7, duplicate.get(0).getError());

		// a modify row with a blank account and password keeps both
		importAll(importer -> importer.registerUserAccountInfo(list(null, 'M', new String[] {first, "", "", "", "", ""})));
		assertEquals("pass'word", value("SELECT User_Password FROM Users WHERE User_ID = " + first));
		// The modify row added no second UserOptions row.
		assertEquals(1, ManagerDatabase.select("SELECT * FROM UserOptions WHERE User_ID = " + first).length);

		importAll(importer -> importer.registerUserAccountInfo(list(null, 'D', new String[] {first})));
		assertEquals(0, ManagerDatabase.select("SELECT * FROM UserOptions WHERE User_ID = " + first).length);
		// Deleting removes the account option and clears the password.
		assertNull(value("SELECT User_Password FROM Users WHERE User_ID = " + first));
	}

	private interface Import {
		/**
		 * One import's steps, run on the importer they are given; they may throw anything, so
		 * importAll can roll back.
		 */
		void run(CSVImportDBManager importer) throws Exception;
	}

	/** Runs the import on a new importer and commits it, or rolls it back when a step fails, as a caller does. */
	private static CSVImportDBManager importAll(Import steps) throws Exception {
		CSVImportDBManager importer = DataManager.getCSVImportDBManager();
		try {
			steps.run(importer);
		} catch (Exception | Error e) {
			importer.rollback();
			throw e;
		}
		// Commit comes only after every step has run.
		importer.commit();
		return importer;
	}

	/** Runs an import that must fail, rolls it back and returns its exception. */
	private static DBAccessException refused(Import steps) throws Exception {
		CSVImportDBManager importer = DataManager.getCSVImportDBManager();
		try {
			steps.run(importer);
		} catch (DBAccessException e) {
			importer.rollback();
			return e;
		}
		// Rolled back even when nothing failed, so the import that should have failed leaves no
		// rows; fail then ends the test, and its generic return type lets it be returned.
		importer.rollback();
		return fail("the import went through");
	}

	/**
	 * One row with its flag in a new list under the given tag; callers add further rows
	 * themselves.
	 */
	private static CSVDataList list(String tag, char flag, Object value) {
		CSVDataList list = new CSVDataList(tag);
		list.add(new CSVDataObject(flag, value));
		return list;
	}

	/** Takes an ID of the sequence, so that rows this test gives IDs to collide with no others. */
	private static long nextID(String sequence) throws Exception {
		// Each call uses up a value of the sequence, so two calls give two different IDs.
		return Long.parseLong(value("SELECT nextval('" + sequence + "')"));
	}

	/** The first column of the first row; null when it is NULL (the pool leaves NULL columns out). */
	private static String value(String sql) throws Exception {
		// The query must return at least one row, or [0] throws.
		OrderedMap row = ManagerDatabase.select(sql)[0];
		return row.getSize() == 0 ? null : row.get(0);
	}
}
