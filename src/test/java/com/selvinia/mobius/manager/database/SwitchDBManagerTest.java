/*
 * Integration tests that run the switch manager and the port manager from DataManager against a
 * live database. Each test inserts its own fixture rows with plain SQL through the helpers at the
 * bottom, calls the manager, and reads the tables back through ManagerDatabase.select to check
 * what changed. The tests share only the database, not Java state: each one uses its own names,
 * MAC addresses and address range, so they can run in any order. cleanUp removes every fixture row
 * once all tests have finished.
 */
package com.selvinia.mobius.manager.database;

import static org.junit.jupiter.api.Assertions.*;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.switches.Port;
import com.selvinia.mobius.switches.PortList;
import com.selvinia.mobius.switches.Switch;
import com.selvinia.mobius.switches.SwitchPortList;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.TerminalList;
import com.selvinia.mobius.userterminal.UserTerminalList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledIfSystemProperty;

/**
 * Switches and ports: the switch manager and the port manager DataManager hands out
 * (with the terminal calls the port manager also serves). Rows of this class are named t2w...,
 * MAC addresses begin with t2w- and addresses are 10.202.8.x.
 */
class SwitchDBManagerTest {

	/**
	 * The /24 mask used for every network the tests register.
	 */
	private static final String MASK = "255.255.255.0";

	@BeforeAll
	static void start() throws Exception {
		// Runs once for the class. Every test and helper relies on ManagerDatabase being started.
		ManagerDatabase.start();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		String[][] rows = {{"Terminal", "Terminal_MACAddress LIKE 't2w-%'"}, {"Users", "Identification LIKE 't2w%'"},
				{"CurrentTCHD", "MACAddress LIKE 't2w-%'"}, {"CurrentLocation", "MACAddress LIKE 't2w-%'"},
				{"PermittedLocations", "MACAddress LIKE 't2w-%'"}, {"Service", "Interface LIKE 't2w%'"},
				{"Port", "portname LIKE 't2w%'"}, {"Switch", "Switchname LIKE 't2w%'"},
				{"DefaultRouter", "ipaddress LIKE '10.202.8.%'"}, {"Network", "NetworkName LIKE 't2w%'"}};
		for (String[] row : rows) {
			ManagerDatabase.execute("DELETE FROM " + row[0] + " WHERE " + row[1]);
		}
	}

	/**
	 * A switch with Switch_Deletedate set must be invisible to every lookup, even when it has a
	 * port on a searched network.
	 */
	@Test
	@DisabledIfSystemProperty(named = "mobius.db", matches = ".*mysql.*", disabledReason = "PostgreSQLSwitchDBManager under MySQL (README)")
	void findsSwitchesByIDAddressAndNetwork() throws Exception {
		long net = DataManager.getNetworkDBManager().registerNetwork("t2w find", "10.202.8.0", MASK, new String[0]);
		long net2 = DataManager.getNetworkDBManager().registerNetwork("t2w find2", "10.202.8.64", MASK, new String[0]);
		long one = sw("t2w one", "10.202.8.11", null), two = sw("t2w two", "10.202.8.12", null);
		long gone = sw("t2w gone", "10.202.8.13", "'2024-01-01'");
		port(one, "t2w f1", net);
		port(two, "t2w f2", net2);
		port(gone, "t2w f3", net);

		SwitchDBManager manager = DataManager.getSwitchDBManager();
		Switch found = manager.getSwitchFromID(one);
		assertEquals("t2w one", found.getSwitchName());
		assertEquals("10.202.8.11", found.getIPAddress());
		assertEquals("WIRELESS_LAN", ManagerDatabase.select("SELECT Switchtype FROM Switch WHERE Switch_ID = " + one)[0].get(0));
		assertNull(manager.getSwitchFromID(gone));
		assertEquals(two, manager.getSwitchFromIP("10.202.8.12").getSwitch_id());
		assertNull(manager.getSwitchFromIP("10.202.8.13"));

		// Switches are found through the networks their ports sit on. The deleted switch also has
		// a port on net but is left out.
		assertEquals(Set.of(one), ids(manager.getSwitchFromNW(new long[] {net})));
		assertEquals(Set.of(one, two), ids(manager.getSwitchFromNW(new long[] {net, net2})));
		assertEquals(Set.of(one, two), ids(manager.getSwitchFromNW(new String[] {"10.202.8.0/28"})));
		// Each /32 names exactly one address. Of .12 and .13, only .12 belongs to a live switch.
		assertEquals(Set.of(two), ids(manager.getSwitchFromNW(new String[] {"10.202.8.12/32", "10.202.8.13/32"})));
		// A search with no match gives null, not an empty array. For that reason this case is not
		// passed through ids.
		assertNull(manager.getSwitchFromNW(new String[] {"10.202.9.0/24"}));
	}

	@Test
	void listsPortsWithTheirSwitchRoutersServicesAndHistory() throws Exception {
		long net = DataManager.getNetworkDBManager().registerNetwork("t2w list", "10.202.8.16", MASK, new String[] {"10.202.8.17", "10.202.8.18"});
		long sw = sw("t2w lister", "10.202.8.21", null);
		// Passing 0 makes the port helper store NULL, which gives a port with no network.
		long routed = port(sw, "t2w l1", net), bare = port(sw, "t2w l2", 0);
		long service = insertID("INSERT INTO Service (Switch_ID, ServiceType, AppType, Interface)"
				+ " VALUES (" + sw + ", 'Switch', 'SwiMon', 't2w l1') RETURNING Service_ID");

		SwitchPortList list = DataManager.getSwitchDBManager().getSwitchPortList();
		PortList ports = list.getPortList();
		// The list holds every port in the database, not just the fixtures, so positions are
		// looked up by ID.
		int r = indexOf(ports, routed), b = indexOf(ports, bare);
		assertEquals("t2w list", ports.get(r).getNetworkName());
		assertEquals("10.202.8.16", ports.get(r).getNetworkAddress());
		assertEquals("10.202.8.17,10.202.8.18", ports.get(r).getdfRouter());
		assertEquals("t2w lister", ports.get(r).getSwitchName());
		// A port without a network reports -1, not 0, and has no router string.
		assertEquals(-1, ports.get(b).getNetwork_id());
		assertNull(ports.get(b).getdfRouter());
		// The switch list runs parallel to the port list, so index r gives the switch for the
		// routed port.
		Switch withService = list.getSwitchList().get(r);
		assertEquals(sw, withService.getSwitch_id());
		// 1 marks the port whose name is the Interface of a SwiMon service row. The bare port on
		// the same switch gets 0.
		assertEquals(1, withService.getServiceType());
		// The values 5 and 6 come from the fixed Glocation_ID and Organization_ID in the sw
		// helper.
		assertEquals(5, withService.getGLocationID());
		assertEquals(6, withService.getOrganizationID());
		assertEquals(0, list.getSwitchList().get(b).getServiceType());

		SwitchDBManager manager = DataManager.getSwitchDBManager();
		// The result is keyed by service ID as a string. A null argument, on the next line,
		// returns the types of all services.
		assertEquals(Map.of(String.valueOf(service), "WIRELESS_LAN"), manager.getSwitchTypeWithService(new String[] {String.valueOf(service)}));
		assertEquals("WIRELESS_LAN", manager.getSwitchTypeWithService(null).get(String.valueOf(service)));

		// Only CurrentTCHD rows whose ManagerID equals KOBANManager.ID are returned. The row with
		// ID + 1 must be filtered out.
		ManagerDatabase.execute("INSERT INTO CurrentTCHD (MACAddress, IPAddress, ManagerID) VALUES ('t2w-here', '10.202.8.30', " + KOBANManager.ID + ")");
		ManagerDatabase.execute("INSERT INTO CurrentTCHD (MACAddress, IPAddress, ManagerID) VALUES ('t2w-away', '10.202.8.31', " + (KOBANManager.ID + 1) + ")");
		List<String> macs = Arrays.stream(manager.getTCHDFromSwitch()).map(m -> m.get("MACAddress")).toList();
		assertTrue(macs.contains("t2w-here"));
		assertFalse(macs.contains("t2w-away"));
	}

	@Test
	void modifiesSwitchesAndPorts() throws Exception {
		long net = DataManager.getNetworkDBManager().registerNetwork("t2w mod", "10.202.8.32", MASK, new String[0]);
		long sw = sw("t2w modified", "10.202.8.41", null), gone = sw("t2w gonemod", "10.202.8.42", "'2024-01-01'");
		SwitchDBManager switches = DataManager.getSwitchDBManager();
		assertEquals(List.of(String.valueOf(sw)), switches.modifyMultipleSwitches(new Object[] {List.of(sw, gone), 7, "MODIFY_GLOCATION"}));
		assertEquals(List.of(String.valueOf(sw)), switches.modifyMultipleSwitches(new Object[] {List.of(sw), 8, "MODIFY_ORGANIZATION"}));
		assertEquals(List.of(String.valueOf(sw)), switches.modifyMultipleSwitches(new Object[] {List.of(sw), "NOT_WIRELESS_LAN", "CHANGE_WIRELESSLAN_TYPE"}));
		OrderedMap row = ManagerDatabase.select("SELECT * FROM Switch WHERE Switch_ID = " + sw)[0];
		assertEquals("7", row.get("Glocation_ID"));
		assertEquals("8", row.get("Organization_ID"));
		assertEquals("NOT_WIRELESS_LAN", row.get("Switchtype"));
		assertNotNull(row.get("Switch_Modifydate"));
		assertEquals("5", ManagerDatabase.select("SELECT Glocation_ID FROM Switch WHERE Switch_ID = " + gone)[0].get(0));

		SwitchGLocRegPortListDBManager ports = DataManager.getPortDBManager();
		Port[] two = {portOf(port(sw, "t2w m1", 0)), portOf(port(sw, "t2w m2", 0))};
		// The argument is {ports, value, field selector}. The loop below shows the mapping:
		// selector 1 sets glocation_id, 0 sets nlocation_id and 2 sets network_id, and each call
		// updates every port in the array. A successful batch returns 1.
		assertEquals(1, ports.modifyPort(new Object[] {two, 11, 1}));
		assertEquals(1, ports.modifyPort(new Object[] {two, 12, 0}));
		assertEquals(1, ports.modifyPort(new Object[] {two, net, 2}));
		for (Port port : two) {
			row = ManagerDatabase.select("SELECT * FROM Port WHERE port_id = " + port.getPort_id())[0];
			assertEquals(List.of("11", "12", String.valueOf(net)), List.of(row.get("glocation_id"), row.get("nlocation_id"), row.get("network_id")));
		}

		// a port's network is cleared unless a switch monitor watches the port or it has none
		Port cleared = portOf(port(sw, "t2w c1", net));
		// The quote in the name checks that the monitor lookup escapes it.
		Port watched = portOf(port(sw, "t2w o'c2", net));
		Port without = portOf(port(sw, "t2w c3", 0));
		// The service's Interface is the port name followed by "[1]", with the quote doubled for
		// SQL.
		ManagerDatabase.execute("INSERT INTO Service (Switch_ID, ServiceType, AppType, Interface) VALUES (" + sw + ", 'Switch', 'SwiMon', 't2w o''c2[1]')");
		// result[0] lists the ports whose network was cleared. result[1] holds one row per port
		// with its "switch - port" label and a code: 1 means cleared, 0 means kept because it is
		// monitored, and 2 means it had no network.
		Object[] result = ports.deleteAssignedNetwork(new ArrayList<>(List.of(cleared, watched, without)));
		assertEquals(List.of(cleared), result[0]);
		assertArrayEquals(new String[][] {{"t2w modified - t2w c1", "1"}, {"t2w modified - t2w o'c2", "0"}, {"t2w modified - t2w c3", "2"}}, (String[][]) result[1]);
		assertNull(ManagerDatabase.select("SELECT network_id FROM Port WHERE port_id = " + cleared.getPort_id())[0].get("network_id"));
		assertEquals(String.valueOf(net), ManagerDatabase.select("SELECT network_id FROM Port WHERE port_id = " + watched.getPort_id())[0].get(0));
	}

	@Test
	void registersSearchesAndModifiesTerminals() throws Exception {
		long owner = user("t2w owner", null), heir = user("t2w heir", null);
		LinkedList<Terminal> list = new LinkedList<>(List.of(terminal(owner, "t2w-0001", "t2w pc", "desk"), terminal(owner, "t2w-0002", "t2w note", "")));
		SwitchGLocRegPortListDBManager manager = DataManager.getPortDBManager();
		DBConnection con = DBConnectionPoolManager.getInstance().getConnection();
		try {
			// registerTerminals works inside the caller's connection and transaction. close stays
			// in finally so the connection is released even if the assertion fails.
			con.setAutoCommit(false);
			assertEquals(1, manager.registerTerminals(list, con));
			con.setAutoCommit(true);
		} finally {
			con.close();
		}
		OrderedMap row = terminalRow("t2w-0001");
		// "Static", 3 and 4 come from the terminal helper, so the stored row carries the
		// allocation, location and organization of the Terminal object.
		assertEquals(List.of(String.valueOf(owner), "t2w pc", "desk", "Static", "3", "4"),
				List.of(row.get("Terminal_UserID"), row.get("Terminal_Name"), row.get("Terminal_Description"), row.get("Address_Allocation"), row.get("glocation_id"), row.get("organization_id")));
		assertNotNull(row.get("Terminal_AddDate"));
		assertTrue(macs(manager.getTerminalList().getTerminalList()).containsAll(List.of("t2w-0001", "t2w-0002")));

		// Matching on the name fragment "pc" finds "t2w pc". The next query, with the same MAC but
		// "note", finds nothing, so MAC and name must both match.
		UserTerminalList found = manager.getSearchTerminals(terminal(0, "t2w-0001", "pc", ""));
		assertEquals(List.of(owner), List.of(found.getUserList().get(0).getUserID()));
		assertEquals(List.of("t2w-0001"), macs(found.getTerminalList()));
		assertEquals(0, manager.getSearchTerminals(terminal(0, "t2w-0001", "note", "")).getTerminalList().size());

		// The argument is {new terminal, old MAC}. The row is rewritten under the new MAC, so the
		// old MAC no longer has a row.
		assertEquals(1, manager.modifyTerminal(new Object[] {terminal(owner, "t2w-0003", "t2w pc2", "moved"), "t2w-0001"}));
		assertNull(terminalRow("t2w-0001"));
		row = terminalRow("t2w-0003");
		assertEquals(List.of("t2w pc2", "moved"), List.of(row.get("Terminal_Name"), row.get("Terminal_Description")));
		assertNotNull(row.get("Terminal_ModifyDate"));

		// Every listed terminal gets the new owner ID. A successful batch returns 1.
		assertEquals(1, manager.terminalOwnerUpdate(new Terminal[] {terminal(owner, "t2w-0002", null, null), terminal(owner, "t2w-0003", null, null)}, (int) heir));
		assertEquals(String.valueOf(heir), terminalRow("t2w-0002").get("Terminal_UserID"));
		assertEquals(String.valueOf(heir), terminalRow("t2w-0003").get("Terminal_UserID"));
	}

	@Test
	void refusesTakenAndMissingTerminalsSwitchesAndPorts() throws Exception {
		long owner = user("t2w dupowner", null), gone = user("t2w goneuser", "'2024-01-01'");
		insertTerminal(owner, "t2w-0011");
		insertTerminal(owner, "t2w-0012");
		SwitchGLocRegPortListDBManager manager = DataManager.getPortDBManager();
		// -5 means the new MAC already belongs to another terminal. -3, on the next line, means
		// the old MAC has no terminal.
		assertEquals(-5, manager.modifyTerminal(new Object[] {terminal(owner, "t2w-0012", "x", "x"), "t2w-0011"}));
		assertEquals(-3, manager.modifyTerminal(new Object[] {terminal(owner, "t2w-0014", "x", "x"), "t2w-0013"}));
		// a terminal now at a permitted location keeps its MAC address and its permissions
		ManagerDatabase.execute("INSERT INTO CurrentLocation VALUES ('t2w-0011', 1, 0)");
		ManagerDatabase.execute("INSERT INTO PermittedLocations VALUES ('t2w-0011', 1), ('t2w-0012', 1)");
		// -4 refuses the change while the terminal sits at one of its permitted locations. The row
		// and its permission stay untouched.
		assertEquals(-4, manager.modifyTerminal(new Object[] {terminal(owner, "t2w-0015", "x", "x"), "t2w-0011"}));
		assertNotNull(terminalRow("t2w-0011"));
		assertEquals(1, ManagerDatabase.select("SELECT * FROM PermittedLocations WHERE MACAddress = 't2w-0011'").length);
		// otherwise the permissions of the old MAC address go
		assertEquals(1, manager.modifyTerminal(new Object[] {terminal(owner, "t2w-0016", "x", "x"), "t2w-0012"}));
		assertEquals(0, ManagerDatabase.select("SELECT * FROM PermittedLocations WHERE MACAddress = 't2w-0012'").length);

		// -3 means the terminal is unknown. -6 is returned both for a deleted user and for an ID
		// that has no user row. Neither refusal changes the owner.
		assertEquals(-3, manager.terminalOwnerUpdate(new Terminal[] {terminal(owner, "t2w-0013", null, null)}, (int) owner));
		assertEquals(-6, manager.terminalOwnerUpdate(new Terminal[] {terminal(owner, "t2w-0011", null, null)}, (int) gone));
		assertEquals(-6, manager.terminalOwnerUpdate(new Terminal[] {terminal(owner, "t2w-0011", null, null)}, (int) gone + 1000));
		assertEquals(String.valueOf(owner), terminalRow("t2w-0011").get("Terminal_UserID"));

		// The ID is 1000 above the highest port ID. It is also used as a switch ID and as a
		// network ID, where the test expects nothing to match.
		long missing = Long.parseLong(ManagerDatabase.select("SELECT COALESCE(MAX(port_id), 0) + 1000 FROM Port")[0].get(0));
		// portOf finds no row here, so the Port carries only its ID.
		assertEquals(-3, manager.modifyPort(new Object[] {new Port[] {portOf(missing)}, 1, 1}));
		// When no switch matches, the result is an empty list, not null.
		assertEquals(List.of(), DataManager.getSwitchDBManager().modifyMultipleSwitches(new Object[] {List.of(missing), 1, "MODIFY_GLOCATION"}));
		assertNull(DataManager.getSwitchDBManager().getSwitchFromID(missing));
		assertNull(DataManager.getSwitchDBManager().getSwitchFromNW(new long[] {missing}));
	}

	@Test
	void keepsQuotesBackslashesAndWildcardsInNames() throws Exception {
		long owner = user("t2w quoter", null);
		insertTerminal(owner, "t2w-0021");
		SwitchGLocRegPortListDBManager manager = DataManager.getPortDBManager();
		// The name holds a quote, a backslash and both LIKE wildcards, and each must be stored and
		// searched literally.
		String name = "t2w it's \\ _x%";
		assertEquals(1, manager.modifyTerminal(new Object[] {terminal(owner, "t2w-0021", name, "o'k \\"), "t2w-0021"}));
		assertEquals(List.of(name, "o'k \\"), List.of(terminalRow("t2w-0021").get("Terminal_Name"), terminalRow("t2w-0021").get("Terminal_Description")));
		// Fragments of the stored name and description, quote and backslash included, find the
		// terminal.
		assertEquals(List.of("t2w-0021"), macs(manager.getSearchTerminals(terminal(0, "t2w-0021", "it's \\ _x%", "'k \\")).getTerminalList()));
		// '_' and '%' in a searched name are no wildcards
		assertEquals(0, manager.getSearchTerminals(terminal(0, "t2w-0021", "it's \\ _y", "")).getTerminalList().size());
		// The name contains "s \ _x%", not "s \ %x". If % acted as a wildcard, "s \ " followed by
		// anything and then "x" would match, so this query would wrongly return the terminal.
		assertEquals(0, manager.getSearchTerminals(terminal(0, "t2w-0021", "s \\ %x", "")).getTerminalList().size());
	}

	@Test
	@DisabledIfSystemProperty(named = "mobius.db", matches = ".*mysql.*", disabledReason = "PostgreSQLSwitchDBManager under MySQL (README)")
	void keepsQuotesAndBackslashesInSwitchTypes() throws Exception {
		long sw = sw("t2w quoted", "10.202.8.51", null);
		assertEquals(List.of(String.valueOf(sw)), DataManager.getSwitchDBManager().modifyMultipleSwitches(new Object[] {List.of(sw), "it's \\", "CHANGE_WIRELESSLAN_TYPE"}));
		assertEquals("it's \\", ManagerDatabase.select("SELECT Switchtype FROM Switch WHERE Switch_ID = " + sw)[0].get(0));
		// The quotes are treated as part of the address, so no switch matches.
		assertNull(DataManager.getSwitchDBManager().getSwitchFromIP("10.202.8.51' OR ''='"));
	}

	/**
	 * deleted is an SQL fragment inserted verbatim. A Java null concatenates as the text null,
	 * which SQL reads as NULL. The type WIRELESS_LAN, location 5 and organization 6 are fixed, and
	 * the tests compare against them.
	 */
	private static long sw(String name, String ip, String deleted) throws Exception {
		return insertID("INSERT INTO Switch (Switchname, IPAddress, Switchtype, Glocation_ID, Organization_ID, Switch_Deletedate)"
				+ " VALUES ('" + name + "', '" + ip + "', 'WIRELESS_LAN', 5, 6, " + deleted + ") RETURNING Switch_ID");
	}

	/** INSERT ... RETURNING id: the driver of the MySQL dialect takes no rows from an INSERT. */
	private static long insertID(String sql) throws Exception {
		// The SQL is split at " RETURNING ", and only the insert part is executed. The ID is then
		// read back as the column's maximum. For example, "INSERT INTO Port ... RETURNING port_id"
		// becomes SELECT max(port_id) FROM Port. The table name is the third space-separated word,
		// so it must follow "INSERT INTO " directly.
		String[] insert = sql.split(" RETURNING ");
		ManagerDatabase.execute(insert[0]);
		return Long.parseLong(ManagerDatabase.select("SELECT max(" + insert[1] + ") FROM " + insert[0].split(" ")[2])[0].get(0));
	}

	private static long port(long sw, String name, long network) throws Exception {
		// Quotes in the name are doubled so names like "t2w o'c2" insert. A network of 0 or less
		// is stored as NULL.
		return insertID("INSERT INTO Port (portname, portnumber, switch_id, network_id) VALUES ('"
				+ name.replace("'", "''") + "', 1, " + sw + ", " + (network > 0 ? network : "NULL") + ") RETURNING port_id");
	}

	/** A port as the callers hand it in: the row's values. */
	private static Port portOf(long id) throws Exception {
		// When no row exists, the Port keeps only its ID, as the missing-port case needs.
		Port port = new Port();
		port.setPort_id(id);
		OrderedMap[] rows = ManagerDatabase.select("SELECT * FROM Port LEFT JOIN Switch ON Port.switch_id = Switch.Switch_ID WHERE port_id = " + id);
		if (rows.length > 0) {
			port.setPortName(rows[0].get("portname"));
			port.setSwitch_id(Long.parseLong(rows[0].get("switch_id")));
			port.setSwitchName(rows[0].get("Switchname"));
			// A NULL network is mapped to 0.
			port.setNetwork_id(rows[0].get("network_id") == null ? 0 : Long.parseLong(rows[0].get("network_id")));
		}
		return port;
	}

	private static long user(String name, String deleted) throws Exception {
		// The name fills both User_Name and Identification, so cleanUp's Identification pattern
		// removes the user. deleted works as in sw.
		return insertID("INSERT INTO Users (User_Name, Identification, User_DeleteDate) VALUES ('"
				+ name + "', '" + name + "', " + deleted + ") RETURNING User_ID");
	}

	private static Terminal terminal(long user, String mac, String name, String description) {
		Terminal terminal = new Terminal();
		terminal.setUserID(user);
		terminal.setMACAddress(mac);
		terminal.setTerminalName(name);
		terminal.setTerminalDescription(description);
		terminal.setTerminalAllocation("Static");
		terminal.setEntryDate("2024-01-01");
		terminal.setGLocationID(3);
		terminal.setOrganizationID(4);
		return terminal;
	}

	private static void insertTerminal(long user, String mac) throws Exception {
		// Only owner and MAC are set. The other columns take their table defaults.
		ManagerDatabase.execute("INSERT INTO Terminal (Terminal_UserID, Terminal_MACAddress) VALUES (" + user + ", '" + mac + "')");
	}

	private static OrderedMap terminalRow(String mac) throws Exception {
		OrderedMap[] rows = ManagerDatabase.select("SELECT * FROM Terminal WHERE Terminal_MACAddress = '" + mac + "'");
		return rows.length == 0 ? null : rows[0];
	}

	private static List<String> macs(TerminalList list) {
		List<String> macs = new ArrayList<>();
		// TerminalList is read through size and get.
		for (int i = 0; i < list.size(); i++) {
			macs.add(list.get(i).getMACAddress());
		}
		return macs;
	}

	private static Set<Long> ids(Switch[] switches) {
		// A set is used because the tests do not rely on the order of the returned switches. The
		// array must not be null.
		return Arrays.stream(switches).map(Switch::getSwitch_id).collect(Collectors.toSet());
	}

	private static int indexOf(PortList ports, long id) {
		for (int i = 0; i < ports.size(); i++) {
			if (ports.get(i).getPort_id() == id) {
				return i;
			}
		}
		// fail always throws, and its generic return type lets it stand as the int result.
		return fail("port " + id + " not listed");
	}
}
