/*
 * Exercises TerminalDBManager together with TerminalUtilDBManager and
 * UnRegisteredTerminalDBManager against a live database that start() opens once for the class.
 * Every user name and MAC address written here carries the prefix P, so cleanUp can find them with
 * LIKE patterns. That includes owners that the unregistered-terminal path creates under its own
 * names, which are reached through their Terminal rows. The tests follow one MAC through Terminal,
 * TerminalAddress and DisposalTerminal and back again. They also fix the numeric status codes each
 * method returns for unknown, duplicate or in-use input.
 */
package com.selvinia.mobius.manager.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.mobius.terminalcleanup.DisposalTerminal;
import com.selvinia.mobius.terminalcleanup.DisposalTerminalList;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.TerminalList;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.userterminal.UserTerminalList;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledIfSystemProperty;

/**
 * Terminals are registered, searched, modified, disposed and restored through
 * DataManager's managers.
 */
class TerminalDBManagerTest {

	/** Prefix of every user name and MAC address this class writes. */
	static final String P = "t1t" + Long.toString(System.currentTimeMillis() % 100000000L, 36);

	/**
	 * Assigned in start() and shared by every test, so the tests all work on the same manager
	 * instance and database.
	 */
	static TerminalDBManager terminals;

	@BeforeAll
	static void start() throws Exception {
		// The database is started before the manager is fetched from DataManager, and the raw
		// helpers below use ManagerDatabase directly.
		ManagerDatabase.start();
		terminals = DataManager.getTerminalDBManager();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Generated owners of unregistered terminals do not carry P in their names, so they are
		// matched through Terminal rows whose MAC carries P. This delete must therefore run before
		// the loop below removes those Terminal rows.
		ManagerDatabase.execute("DELETE FROM Users WHERE User_Name LIKE '" + P + "%' OR User_ID IN (SELECT Terminal_UserID FROM Terminal"
				+ " WHERE Terminal_MACAddress LIKE '" + P + "%')");
		// Each entry is a table plus the column that holds the MAC; the loop appends LIKE 'P%',
		// giving for example DELETE FROM Terminal WHERE Terminal_MACAddress LIKE 'P%'.
		for (String table : new String[] {"Terminal WHERE Terminal_MACAddress", "DisposalTerminal WHERE Terminal_MACAddress",
				"TerminalAddress WHERE MACAddress", "PermittedLocations WHERE MACAddress", "CurrentLocation WHERE MACAddress"}) {
			ManagerDatabase.execute("DELETE FROM " + table + " LIKE '" + P + "%'");
		}
	}

	/**
	 * Registers a prefixed user and returns the ID that registerUser hands back; the tests use it
	 * as a terminal owner.
	 */
	static long newUser(String name) throws Exception {
		User user = new User();
		user.setName(P + name);
		return DataManager.getUserDBManager().registerUser(user);
	}

	/**
	 * Only owner, MAC and entry date are set, the entry date to the text "now"; every other field
	 * keeps Terminal's defaults.
	 */
	static Terminal terminal(long userID, String mac) {
		Terminal terminal = new Terminal();
		terminal.setUserID(userID);
		terminal.setMACAddress(mac);
		terminal.setEntryDate("now");
		return terminal;
	}

	/**
	 * Counts the rows of a raw query, bypassing the managers, to check tables the managers have no
	 * getter for.
	 */
	static int rows(String sql) throws Exception {
		return ManagerDatabase.select(sql).length;
	}

	@Test
	void registersSearchesDisposesAndRestoresTerminal() throws Exception {
		long owner = newUser("owner");
		String mac = P + ":01";
		Terminal terminal = terminal(owner, mac);
		// The quotes and the backslash must survive insert, read-back, search and disposal
		// unchanged, which the later assertions check at each step.
		terminal.setTerminalName("PC 'A' \\1");
		terminal.setTerminalDescription("desk");
		terminal.setTerminalAllocation("Static");
		// Two addresses in one comma-separated field. The util lookups below show how they are
		// split: the first becomes the address returned with the allocation type, and the rest
		// become extra addresses of the MAC.
		terminal.setIpAddress("10.1.0.5,10.1.0.6");
		terminal.setGLocationID(1);
		terminal.setNLocationID(1);
		terminal.setOrganizationID(1);
		assertEquals(1, terminals.registerTerminal(terminal));

		TerminalList list = terminals.getTerminals(owner).getTerminalList();
		assertEquals(1, list.size());
		assertEquals(mac, list.get(0).getMACAddress());
		assertEquals("PC 'A' \\1", list.get(0).getTerminalName());
		assertEquals("Static", list.get(0).getTerminalAllocation());
		assertEquals("10.1.0.5,10.1.0.6", list.get(0).getIpAddress());

		// The search fragment "'A' \" sits in the middle of the name "PC 'A' \1", so the name
		// search matches a part of the name, with the quote and backslash taken as plain
		// characters.
		UserTerminalList found = terminals.getSearchTerminals(searchByName("'A' \\"));
		assertEquals(1, found.getUserList().size());
		assertEquals(owner, found.getUserList().get(0).getUserID());
		assertEquals(mac, found.getTerminalList().get(0).getMACAddress());

		TerminalUtilDBManager util = DataManager.getTerminalUtilDBManager();
		assertArrayEquals(new String[] {"Static", "10.1.0.5"}, util.getAddressWithType(mac));
		assertArrayEquals(new String[] {"10.1.0.6"}, util.getTerminalAddresses(mac));
		assertArrayEquals(new String[] {String.valueOf(owner), "Static", "10.1.0.5"}, util.getOwnerIDs().get(mac));

		HashMap<String, String> released = new HashMap<String, String>();
		released.put(mac, "2024-05-01 10:00:00");
		// disposeTerminal takes MAC to release time and returns how many were disposed. The
		// Terminal row and the extra addresses are then gone, while the disposal row keeps the
		// owner, the name and the full address list.
		assertEquals(1, terminals.disposeTerminal(released));
		assertNull(terminals.getTerminalFromMac(mac));
		assertNull(util.getTerminalAddresses(mac));
		DisposalTerminal disposed = disposed(mac);
		assertEquals(owner, disposed.getUserID());
		assertEquals("PC 'A' \\1", disposed.getTerminalName());
		assertEquals("10.1.0.5,10.1.0.6", disposed.getIpAddress());

		// Restoring needs the disposal date read back from the disposal row. The third argument
		// decides whether an active terminal with the same MAC is overwritten; there is none here.
		assertEquals(1, terminals.undoDisposedTerminal(mac, disposed.getDisposalDate(), false));
		assertNull(disposed(mac));
		Terminal restored = terminals.getTerminalFromMac(mac);
		assertEquals(owner, restored.getUserID());
		assertEquals("PC 'A' \\1", restored.getTerminalName());
		assertEquals("10.1.0.5,10.1.0.6", restored.getIpAddress());

		restored.setMACAddress(P + ":02");
		restored.setTerminalDescription("moved");
		assertEquals(1, terminals.modifyTerminal(new Object[] {restored, mac}));
		assertNull(terminals.getTerminalFromMac(mac));
		assertEquals("moved", terminals.getTerminalFromMac(P + ":02").getTerminalDescription());
		assertArrayEquals(new String[] {"10.1.0.6"}, util.getTerminalAddresses(P + ":02"));

		assertEquals(1, terminals.deleteTerminal(owner, P + ":02"));
		// The pattern P:0% covers both :01 and :02, so no TerminalAddress row may remain under
		// either MAC.
		assertEquals(0, rows("SELECT * FROM TerminalAddress WHERE MACAddress LIKE '" + P + ":0%'"));
	}

	/**
	 * A search template with only the name set, so the name alone decides the match.
	 */
	static Terminal searchByName(String name) {
		Terminal terminal = new Terminal();
		terminal.setTerminalName(name);
		return terminal;
	}

	/**
	 * getDisposedTerminals takes no filter, so the list is scanned for the MAC; this returns the
	 * first match, or null when the MAC has no disposal row.
	 */
	static DisposalTerminal disposed(String mac) throws Exception {
		DisposalTerminalList list = terminals.getDisposedTerminals();
		for (int i = 0; i < list.size(); i++) {
			if (mac.equals(list.get(i).getMACAddress())) {
				return list.get(i);
			}
		}
		return null;
	}

	@Test
	void unregisteredTerminalsGetDefaultUsers() throws Exception {
		UnRegisteredTerminalDBManager unregistered = DataManager.getUnRegisteredTerminalDBManager();
		// The first slot of the result is a status string: "1" when both new MACs are registered,
		// and "2" below when the MAC is already registered.
		Object[] result = (Object[]) unregistered.registerOneTimeMultipleTerminal(List.of(P + ":u1", P + ":u2"));
		assertEquals("1", result[0]);
		for (String mac : new String[] {P + ":u1", P + ":u2"}) {
			// Each terminal is read back with -1 and its MAC. It lands at location 1 and gets its
			// own owner whose name begins with "User".
			Terminal terminal = terminals.getTerminals(-1, mac).getTerminalList().get(0);
			assertEquals(1, terminal.getGLocationID());
			User owner = DataManager.getUserDBManager().getUserDetails(terminal.getUserID());
			assertTrue(owner.getName().startsWith("User"), owner.getName());
		}
		result = (Object[]) unregistered.registerOneTimeMultipleTerminal(List.of(P + ":u1"));
		assertEquals("2", result[0]);

		assertFalse(unregistered.isExistTerminal(P + ":u3"));
		// A terminal passed with user ID 0 is registered all the same.
		unregistered.registerTerminalWithUser(terminal(0, P + ":u3"));
		assertTrue(unregistered.isExistTerminal(P + ":u3"));
		// a user with a higher ID, inserted by someone else, does not get the next terminal
		long higher = Long.parseLong(ManagerDatabase.select("SELECT MAX(User_ID) AS m FROM Users")[0].get("m")) + 1000;
		ManagerDatabase.execute("INSERT INTO Users (User_ID, User_Name) VALUES (" + higher + ", '" + P + "higher')");
		unregistered.registerTerminalWithUser(terminal(0, P + ":u7"));
		assertNotEquals(higher, terminals.getTerminals(-1, P + ":u7").getTerminalList().get(0).getUserID());

		long owner = newUser("single");
		assertEquals(1, unregistered.registerSingleTerminal(terminal(owner, P + ":u4")));
		// -3 marks a MAC that is already registered.
		assertEquals(-3, unregistered.registerSingleTerminal(terminal(owner, P + ":u4")));
		// One known MAC (u4) makes the whole batch return -4, and u5 from the same batch is not
		// written either, as the next check shows.
		assertEquals(-4, unregistered.registerMultipleTerminal(new Terminal[] {terminal(owner, P + ":u5"), terminal(owner, P + ":u4")}));
		assertFalse(unregistered.isExistTerminal(P + ":u5"));
		// With two new MACs the batch returns its count, 2, so the owner now has u4, u5 and u6.
		assertEquals(2, unregistered.registerMultipleTerminal(new Terminal[] {terminal(owner, P + ":u5"), terminal(owner, P + ":u6")}));
		assertEquals(3, terminals.getTerminals(owner).getTerminalList().size());
	}

	@Test
	void duplicateMACsAndMissingOwnersAreRefused() throws Exception {
		long owner = newUser("dup");
		long other = newUser("dup2");
		assertEquals(1, terminals.registerTerminal(terminal(owner, P + ":d1")));
		// A quote inside the MAC is accepted; d'2 is used again below as an existing MAC.
		assertEquals(1, terminals.registerTerminal(terminal(owner, P + ":d'2")));
		// -3: the MAC is taken, whichever owner asks for it.
		assertEquals(-3, terminals.registerTerminal(terminal(other, P + ":d1")));
		// -4: the owner does not exist, since the ID is 1000 past the largest user ID.
		assertEquals(-4, terminals.registerTerminal(terminal(DataManager.getUserDBManager().getMaxUserID() + 1000, P + ":d3")));
		// modifyTerminal returns -5 when the new MAC belongs to another terminal, and -3 on the
		// next line because the old MAC d3 was never registered.
		assertEquals(-5, terminals.modifyTerminal(new Object[] {terminal(owner, P + ":d'2"), P + ":d1"}));
		assertEquals(-3, terminals.modifyTerminal(new Object[] {terminal(owner, P + ":d4"), P + ":d3"}));

		// a disposed MAC registered again is restored only when overwriting, to its old owner
		HashMap<String, String> released = new HashMap<String, String>();
		released.put(P + ":d1", "2024-05-01 10:00:00");
		assertEquals(1, terminals.disposeTerminal(released));
		// Disposal frees the MAC, so other can register d1 while the old disposal row stays
		// behind.
		assertEquals(1, terminals.registerTerminal(terminal(other, P + ":d1")));
		String date = disposed(P + ":d1").getDisposalDate();
		// -3 without overwrite: the active d1 keeps other as owner.
		assertEquals(-3, terminals.undoDisposedTerminal(P + ":d1", date, false));
		assertEquals(other, terminals.getTerminalFromMac(P + ":d1").getUserID());
		// With overwrite the disposal row replaces the active terminal, the old owner returns and
		// the disposal row is removed.
		assertEquals(1, terminals.undoDisposedTerminal(P + ":d1", date, true));
		assertEquals(owner, terminals.getTerminalFromMac(P + ":d1").getUserID());
		assertNull(disposed(P + ":d1"));

		// a terminal whose owner was deleted stays disposed
		assertEquals(1, terminals.disposeTerminal(released));
		DataManager.getUserDBManager().deleteUser(owner, null);
		// -4 once the old owner is deleted: there is no user to restore the terminal to.
		assertEquals(-4, terminals.undoDisposedTerminal(P + ":d1", date, true));
		assertTrue(disposed(P + ":d1") != null);
	}

	@Test
	void deletingWhatDoesNotExistOrIsInUseChangesNothing() throws Exception {
		long owner = newUser("del");
		assertEquals(1, terminals.registerTerminal(terminal(owner, P + ":x1")));
		assertEquals(1, terminals.registerTerminal(terminal(owner, P + ":x2")));
		// A CurrentLocation row for x1 marks it as in use, which blocks both deletion and
		// disposal.
		ManagerDatabase.execute("INSERT INTO CurrentLocation VALUES ('" + P + ":x1', 1, 1)");

		// -3 for a MAC that was never registered, and -4 on the next line for one still in
		// CurrentLocation.
		assertEquals(-3, terminals.deleteTerminal(owner, P + ":x9"));
		assertEquals(-4, terminals.deleteTerminal(owner, P + ":x1"));
		// deleteTerminals takes an int, hence the casts; an owner with no terminals gives false.
		assertFalse(terminals.deleteTerminals((int) DataManager.getUserDBManager().getMaxUserID() + 1000));
		// -2 from both the delete and the undo when no disposal row matches the MAC and date.
		assertEquals(-2, terminals.deleteDisposedTerminal(P + ":x9", "2024-05-01"));
		assertEquals(-2, terminals.undoDisposedTerminal(P + ":x9", "2024-05-01", true));
		HashMap<String, String> released = new HashMap<String, String>();
		released.put(P + ":x9", "2024-05-01 10:00:00");
		// An unknown MAC is skipped, and disposeTerminal reports 0 disposed.
		assertEquals(0, terminals.disposeTerminal(released));

		// a terminal still in CurrentLocation is not disposed, and its disposal row is rolled back;
		// the one disposed with it keeps its disposal row
		released.put(P + ":x1", "2024-05-01 10:00:00");
		released.put(P + ":x2", "2024-05-01 10:00:00");
		// The map now holds x9 (unknown), x1 (in use) and x2. The in-use x1 makes the result -2
		// even though x2 is disposed.
		assertEquals(-2, terminals.disposeTerminal(released));
		assertEquals(owner, terminals.getTerminalFromMac(P + ":x1").getUserID());
		assertNull(disposed(P + ":x1"));
		assertNull(terminals.getTerminalFromMac(P + ":x2"));
		assertNotNull(disposed(P + ":x2"));

		ManagerDatabase.execute("DELETE FROM CurrentLocation WHERE MACAddress = '" + P + ":x1'");
		// Once x1 leaves CurrentLocation, every terminal of the owner is deleted and the call
		// returns true.
		assertTrue(terminals.deleteTerminals((int) owner));
		assertNull(terminals.getTerminalFromMac(P + ":x1"));
	}

	@Test
	@DisabledIfSystemProperty(named = "mobius.db", matches = ".*mysql.*", disabledReason = "PostgreSQL date arithmetic (README)")
	void oldDisposalsArePurgedExceptListedMACs() throws Exception {
		// Each entry closes the MAC literal and adds the date expression, so the statement ends in
		// 'P:o1', current_date - 40). This gives two rows 40 days old and one 5 days old.
		for (String row : new String[] {"o1', current_date - 40", "o2', current_date - 40", "o3', current_date - 5"}) {
			ManagerDatabase.execute("INSERT INTO DisposalTerminal (Terminal_UserID, addresstype, Terminal_MACAddress, Terminal_DisposalDate) VALUES (0, 1, '"
					+ P + ":" + row + ")");
		}
		// Disposals older than 30 days are purged except the listed MACs: o1 goes, o2 stays
		// because it is listed, and o3 stays because it is too recent. The count is only checked
		// as at least 1 because any older disposal rows already in the table are purged too.
		assertTrue(terminals.deleteDisposedTerminal(30, new String[] {P + ":o2"}) >= 1);
		assertEquals(0, rows("SELECT * FROM DisposalTerminal WHERE Terminal_MACAddress = '" + P + ":o1'"));
		assertEquals(1, rows("SELECT * FROM DisposalTerminal WHERE Terminal_MACAddress = '" + P + ":o2'"));
		assertEquals(1, rows("SELECT * FROM DisposalTerminal WHERE Terminal_MACAddress = '" + P + ":o3'"));
	}

	@Test
	void disposalsAreDeletedByMAC() throws Exception {
		ManagerDatabase.execute("INSERT INTO DisposalTerminal (Terminal_UserID, addresstype, Terminal_MACAddress) VALUES (0, 1, '" + P + ":o4')");
		// Deleting by MAC list returns 1 for the one row, then -3 once no row matches.
		assertEquals(1, terminals.deleteDisposedTerminal(List.of(P + ":o4")));
		assertEquals(-3, terminals.deleteDisposedTerminal(List.of(P + ":o4")));
	}
}
