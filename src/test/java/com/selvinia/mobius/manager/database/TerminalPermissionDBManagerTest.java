/*
 * Checks TerminalPermissionDBManager, which writes PermittedLocations rows, together with
 * PermittedTerminalDBManager, which lists those rows by location, nlocation, organization, switch
 * and port. start() creates three glocations and one owner whose three terminals all sit in g1.
 * Each test first clears PermittedLocations and CurrentLocation for the prefix, so no test depends
 * on another's rows or on test order. The MAC m'3 and the owner name O'Hara carry quotes, so every
 * write and listing path runs with them.
 */
package com.selvinia.mobius.manager.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.mobius.location.GLocation;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.manager.database.masterbrowser.MasterBrowserDataManager;
import com.selvinia.mobius.manager.database.masterbrowser.PermittedTerminalDBManager;
import com.selvinia.mobius.userterminal.PermittedTerminal;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.TerminalPermission;
import com.selvinia.mobius.userterminal.TerminalPermissionList;
import com.selvinia.mobius.userterminal.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Terminals are permitted at and withdrawn from geographical locations, and the master
 * browser lists the permitted terminals by location, switch and port.
 */
class TerminalPermissionDBManagerTest {

	/** Prefix of every name and MAC address this class writes. */
	static final String P = "t1p" + Long.toString(System.currentTimeMillis() % 100000000L, 36);

	static TerminalPermissionDBManager permissions;
	static PermittedTerminalDBManager permitted;
	/**
	 * Set once in start(). Later tests take these IDs as given, which is why a test that marks g3
	 * deleted must undo that before it ends.
	 */
	static long owner, g1, g2, g3;

	@BeforeAll
	static void start() throws Exception {
		ManagerDatabase.start();
		permissions = DataManager.getTerminalPermissionDBManager();
		permitted = MasterBrowserDataManager.getPermittedTerminalDBManager();
		// glocation rows are inserted with raw SQL through insertID, because the managers under
		// test only read locations.
		g1 = insertID("INSERT INTO glocation (display_name, path) VALUES ('" + P + "g1', '/" + P + "g1') RETURNING glocation_id");
		g2 = insertID("INSERT INTO glocation (display_name, path) VALUES ('" + P + "g2', '/" + P + "g2') RETURNING glocation_id");
		g3 = insertID("INSERT INTO glocation (display_name, path) VALUES ('" + P + "g3', '/" + P + "g3') RETURNING glocation_id");
		User user = new User();
		user.setName(P + " O'Hara");
		user.setIdentification(P + "id");
		owner = DataManager.getUserDBManager().registerUser(user);
		// Three terminals of the same owner, all at g1, each named "PC " plus its MAC suffix, for
		// example "PC m'3".
		for (String mac : new String[] {"m1", "m2", "m'3"}) {
			Terminal terminal = new Terminal();
			terminal.setUserID(owner);
			terminal.setMACAddress(P + mac);
			terminal.setTerminalName("PC " + mac);
			terminal.setGLocationID(g1);
			assertEquals(1, DataManager.getTerminalDBManager().registerTerminal(terminal));
		}
	}

	@AfterAll
	static void cleanUp() throws Exception {
		ManagerDatabase.execute("DELETE FROM Users WHERE User_Name LIKE '" + P + "%'");
		// Each entry is a table plus the column matched against the prefix: MACs for the
		// permission tables, names for locations, switches and ports.
		for (String table : new String[] {"Terminal WHERE Terminal_MACAddress", "PermittedLocations WHERE MACAddress",
				"CurrentLocation WHERE MACAddress", "glocation WHERE display_name", "nlocation WHERE display_name", "organization WHERE display_name", "Switch WHERE Switchname",
				"Port WHERE portname"}) {
			ManagerDatabase.execute("DELETE FROM " + table + " LIKE '" + P + "%'");
		}
	}

	static long insertID(String sql) throws Exception {
		// INSERT ... RETURNING id: the driver of the MySQL dialect takes no rows from an INSERT
		String[] insert = sql.split(" RETURNING ");
		ManagerDatabase.execute(insert[0]);
		return Long.parseLong(ManagerDatabase.select("SELECT max(" + insert[1] + ") FROM " + insert[0].split(" ")[2])[0].get(0));
	}

	/**
	 * One MAC-location pair in the form terminalPermissionDeletion expects, with P added to the
	 * MAC.
	 */
	static PermittedTerminal pt(String mac, long glocationID) {
		PermittedTerminal pt = new PermittedTerminal();
		pt.setMacAddress(P + mac);
		pt.setGLocationID(glocationID);
		return pt;
	}

	/** "mac@glocation" of each permitted terminal, in the order given. */
	static List<String> keys(PermittedTerminal[] pts) {
		List<String> keys = new ArrayList<String>();
		for (PermittedTerminal pt : pts) {
			// P is stripped so that expectations read "m1@" + g1 instead of repeating the prefix.
			keys.add(pt.getMacAddress().substring(P.length()) + "@" + pt.getGLocationID());
		}
		return keys;
	}

	/**
	 * CurrentLocation rows mark a permission as in use and block its withdrawal, so both tables
	 * are cleared before each test.
	 */
	static void clearPermissions() throws Exception {
		ManagerDatabase.execute("DELETE FROM PermittedLocations WHERE MACAddress LIKE '" + P + "%'");
		ManagerDatabase.execute("DELETE FROM CurrentLocation WHERE MACAddress LIKE '" + P + "%'");
	}

	@Test
	void permitsListsAndWithdrawsTerminals() throws Exception {
		clearPermissions();
		// The argument is {location IDs, MACs}, and every MAC is permitted at every location.
		// result[0] lists the new pairs flat, MAC then location, for each MAC in turn. result[1]
		// lists MACs that already held one of the permissions.
		Object[] result = permissions.terminalPermissionReg(new Object[] {List.of(g1, g2), List.of(P + "m1", P + "m'3")});
		assertEquals(List.of(P + "m1", g1, P + "m1", g2, P + "m'3", g1, P + "m'3", g2), result[0]);
		assertEquals(List.of(), result[1]);

		GLocation location = new GLocation();
		location.setID(g1);
		// All three terminals from start() are at g1. The entry for m'3 carries terminal name,
		// owner ID, owner name and identification, and list.contains compares them through
		// TerminalPermission's equals.
		TerminalPermissionList list = permissions.getTerminalPermissionList(new NGOLocation[] {location}).getTerminalPermissionList();
		assertEquals(3, list.size());
		TerminalPermission expected = new TerminalPermission();
		expected.setMACAddress(P + "m'3");
		expected.setTerminalName("PC m'3");
		expected.setUserID(owner);
		expected.setUserName(P + " O'Hara");
		expected.setUserIdentification(P + "id");
		assertTrue(list.contains(expected));

		long[] ids = {g1, g2};
		// Passing 0, null, 0 starts at the first row, and all four pairs come back, sorted by
		// location and then MAC, with m'3 ahead of m1.
		assertEquals(List.of("m'3@" + g1, "m1@" + g1, "m'3@" + g2, "m1@" + g2), keys(permitted.getPermittedTerminalBaseG(ids, 0, null, 0)));
		assertEquals(4, permitted.getPermittedTerminalCountBaseG(ids));
		assertTrue(permitted.isExistPT(P + "m'3", g2));

		// In this single-pair case result[0] is empty and result[1] holds the one withdrawn pair;
		// the count drops from 4 to 3.
		result = permissions.terminalPermissionDeletion(new PermittedTerminal[] {pt("m'3", g2)});
		assertEquals(0, ((List) result[0]).size());
		assertEquals(1, ((List) result[1]).size());
		assertFalse(permitted.isExistPT(P + "m'3", g2));
		assertEquals(3, permitted.getPermittedTerminalCountBaseG(ids));
	}

	@Test
	void permittingTwiceAndAllLocations() throws Exception {
		clearPermissions();
		permissions.terminalPermissionReg(new Object[] {List.of(g1), List.of(P + "m1")});
		Object[] result = permissions.terminalPermissionReg(new Object[] {List.of(g1, g2), List.of(P + "m1", P + "m2")});
		// m1@g1 existed from the call before, so result[0] holds only the three new pairs,
		// result[1] names m1, and the count below shows no second m1@g1 row.
		assertEquals(List.of(P + "m1", g2, P + "m2", g1, P + "m2", g2), result[0]);
		assertEquals(List.of(P + "m1"), result[1]);
		assertEquals(1, ManagerDatabase.select("SELECT * FROM PermittedLocations WHERE MACAddress = '" + P + "m1' AND GLocation_ID = " + g1).length);

		// ID 0 stands for every location that is not deleted
		ManagerDatabase.execute("UPDATE glocation SET glocation_deletedate = now() WHERE glocation_id = " + g3);
		permissions.terminalPermissionReg(new Object[] {List.of(0), List.of(P + "m'3")});
		assertTrue(permitted.isExistPT(P + "m'3", g1));
		assertTrue(permitted.isExistPT(P + "m'3", g2));
		assertFalse(permitted.isExistPT(P + "m'3", g3));
		// g3 is undeleted again, because the other tests use it as a live location.
		ManagerDatabase.execute("UPDATE glocation SET glocation_deletedate = NULL WHERE glocation_id = " + g3);
	}

	@Test
	void withdrawingWhatDoesNotExistOrIsInUse() throws Exception {
		clearPermissions();
		permissions.terminalPermissionReg(new Object[] {List.of(g1), List.of(P + "m1", P + "m2")});
		// m2 at g1 in CurrentLocation, with port 0, marks that permission as in use.
		ManagerDatabase.execute("INSERT INTO CurrentLocation VALUES ('" + P + "m2', " + g1 + ", 0)");

		// Three pairs: m1@g2 was never permitted, m2@g1 is in use, and m1@g1 can go. Only m1@g2
		// lands in result[0], one g1 pair lands in result[1], and m2@g1 is still permitted
		// afterwards.
		Object[] result = permissions.terminalPermissionDeletion(new PermittedTerminal[] {pt("m1", g2), pt("m2", g1), pt("m1", g1)});
		assertEquals(1, ((List) result[0]).size());
		assertEquals(P + "m1", ((PermittedTerminal) ((List) result[0]).get(0)).getMacAddress());
		assertEquals(g2, ((PermittedTerminal) ((List) result[0]).get(0)).getGLocationID());
		assertEquals(1, ((List) result[1]).size());
		assertEquals(g1, ((PermittedTerminal) ((List) result[1]).get(0)).getGLocationID());
		assertTrue(permitted.isExistPT(P + "m2", g1));
		assertFalse(permitted.isExistPT(P + "m1", g1));
		// With nothing left at g2 the listing returns null, not an empty array.
		assertNull(permitted.getPermittedTerminalBaseG(new long[] {g2}, 0, null, 0));
	}

	@Test
	void listsByPortSwitchAndPage() throws Exception {
		clearPermissions();
		// Both MACs are permitted at all three locations. Below, one switch at g3 in the new
		// organization gets one port at g1 in the new nlocation, and m1 sits at that port through
		// CurrentLocation.
		permissions.terminalPermissionReg(new Object[] {List.of(g1, g2, g3), List.of(P + "m1", P + "m2")});
		long organization = insertID("INSERT INTO organization (display_name) VALUES ('" + P + "o') RETURNING organization_id");
		long nlocation = insertID("INSERT INTO nlocation (display_name) VALUES ('" + P + "n') RETURNING nlocation_id");
		long switchID = insertID("INSERT INTO Switch (Switchname, Glocation_ID, Organization_ID) VALUES ('" + P + "s', " + g3 + ", " + organization
				+ ") RETURNING Switch_ID");
		long port = insertID("INSERT INTO Port (portname, portnumber, switch_id, glocation_id, nlocation_id) VALUES ('" + P + "p', 1, "
				+ switchID + ", " + g1 + ", " + nlocation + ") RETURNING port_id");
		ManagerDatabase.execute("INSERT INTO CurrentLocation VALUES ('" + P + "m1', " + g1 + ", " + port + ")");

		List<String> atPort = List.of("m1@" + g1, "m2@" + g1);
		// All four views expect the same two g1 pairs, including m2, which has no CurrentLocation
		// row. The switch view asked for g3, the switch's location, still yields g1 pairs, the
		// location of its port.
		assertEquals(atPort, keys(permitted.getPermittedTerminalBasePortG(new long[] {g1}, 0, null, 0)));
		assertEquals(atPort, keys(permitted.getPermittedTerminalBaseN(new long[] {nlocation}, 0, null, 0)));
		assertEquals(atPort, keys(permitted.getPermittedTerminalBaseO(new long[] {organization}, 0, null, 0)));
		assertEquals(atPort, keys(permitted.getPermittedTerminalBaseSwitchG(new long[] {g3}, 0, null, 0)));
		assertEquals(2, permitted.getPermittedTerminalCountBasePortG(new long[] {g1}));
		assertEquals(2, permitted.getPermittedTerminalCountBaseO(new long[] {organization}));
		assertEquals(2, permitted.getPermittedTerminalCountBaseN(new long[] {nlocation}));

		// a page goes on after the last row of the previous one, within the locations asked for
		long[] ids = {g1, g2};
		// Page size 3 over g1 and g2 gives m1@g1, m2@g1, m1@g2. The last row of that page, g2 and
		// m1, passed as the start gives m2@g2. Starting after m2@g2 leaves nothing, so null comes
		// back.
		assertEquals(List.of("m1@" + g1, "m2@" + g1, "m1@" + g2), keys(permitted.getPermittedTerminalBaseG(ids, 0, null, 3)));
		assertEquals(List.of("m2@" + g2), keys(permitted.getPermittedTerminalBaseG(ids, g2, P + "m1", 3)));
		assertNull(permitted.getPermittedTerminalBaseG(ids, g2, P + "m2", 3));
	}

	/** The manager DataManager hands out for the dialect builds the location, port and switch queries too. */
	@Test
	void dataManagersManagerListsByLocationPortAndSwitch() throws Exception {
		clearPermissions();
		permissions.terminalPermissionReg(new Object[] {List.of(g1, g2), List.of(P + "m2")});
		// This switch has no organization, and its port at g2 has no nlocation, so only the
		// location, port and switch views are checked.
		long switchID = insertID("INSERT INTO Switch (Switchname, Glocation_ID) VALUES ('" + P + "s2', " + g2 + ") RETURNING Switch_ID");
		ManagerDatabase.execute("INSERT INTO Port (portname, portnumber, switch_id, glocation_id) VALUES ('" + P + "p2', 2, " + switchID + ", " + g2 + ")");

		PermittedTerminalDBManager manager = DataManager.getPermittedTerminalDBManager();
		// With page size 2 the two pairs of m2 fill exactly one page, and the port and switch at
		// g2 each yield only m2@g2.
		assertEquals(List.of("m2@" + g1, "m2@" + g2), keys(manager.getPermittedTerminalBaseG(new long[] {g1, g2}, 0, null, 2)));
		assertEquals(List.of("m2@" + g2), keys(manager.getPermittedTerminalBasePortG(new long[] {g2}, 0, null, 2)));
		assertEquals(List.of("m2@" + g2), keys(manager.getPermittedTerminalBaseSwitchG(new long[] {g2}, 0, null, 2)));
	}
}
