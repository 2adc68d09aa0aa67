/*
 * Drives the CSV upload manager against the live database. Each test seeds rows directly with SQL,
 * builds a UserTermCSVData of registrations and deletions, calls csvUpload and reads the tables
 * back. The first test also plants a connected terminal in both the CurrentTCHD table and the
 * KOBANManager.CurrentTerminals cache, so it covers the owner synchronization after the upload.
 * The second makes one deletion fail and checks that nothing else from that upload remains.
 */
package com.selvinia.mobius.manager.database;

import static org.junit.jupiter.api.Assertions.*;

import com.selvinia.db.OrderedMap;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.cpam.CurrentTCHD;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.userterminal.UserTermCSVData;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CSV upload: the users and terminals of an uploaded user-terminal CSV are added and
 * deleted in one transaction, then the owners of the connected terminals are synchronized.
 */
class CSVUploadDBManagerTest {

	@BeforeAll
	static void start() throws Exception {
		// The pool must be running before any statement, and both tests share it together with
		// every row they write until cleanup.
		ManagerDatabase.start();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Runs once after both tests and removes every row whose key carries the t3-up- prefix,
		// including the terminal the rollback test expects to survive.
		ManagerDatabase.execute("DELETE FROM Users WHERE Identification LIKE 't3-up-%'");
		ManagerDatabase.execute("DELETE FROM Terminal WHERE Terminal_MACAddress LIKE 't3-up-%'");
		ManagerDatabase.execute("DELETE FROM PermittedLocations WHERE MACAddress LIKE 't3-up-%'");
		ManagerDatabase.execute("DELETE FROM CurrentLocation WHERE MACAddress LIKE 't3-up-%'");
		ManagerDatabase.execute("DELETE FROM CurrentTCHD WHERE MACAddress LIKE 't3-up-%'");
	}

	@Test
	void uploadAddsAndDeletesThenSynchronizesTheConnectedTerminal() throws Exception {
		ManagerDatabase.execute("INSERT INTO Users (Identification, User_Name) VALUES ('t3-up-gone', 'gone')");
		// t3-up-03 belongs to the user about to be deleted and t3-up-02 has owner 0; UNION ALL
		// inserts both in one statement, and only the first takes that user's generated ID.
		ManagerDatabase.execute("INSERT INTO Terminal (Terminal_UserID, Terminal_MACAddress) SELECT User_ID, 't3-up-03'"
				+ " FROM Users WHERE Identification = 't3-up-gone' UNION ALL SELECT 0, 't3-up-02'");
		ManagerDatabase.execute("INSERT INTO PermittedLocations VALUES ('t3-up-02', 1), ('t3-up-03', 1)");
		// t3-up-01 is marked connected to this manager with status 0000000000010001, that is 0x11;
		// after the upload the 0x10 bit is expected to be cleared, leaving 0x1.
		ManagerDatabase.execute("INSERT INTO CurrentTCHD (MACAddress, TerminalStatus, ManagerID) VALUES ('t3-up-01', '0000000000010001', "
				+ KOBANManager.ID + ")");
		KOBANManager.CurrentTerminals.put(new CurrentTCHD[] {new CurrentTCHD("t3-up-01", 0, "10.203.2.1", null, null,
				"0000000000010001", null, null, null, null, null, null, 0)});

		UserTermCSVData data = new UserTermCSVData();
		// The quote and backslash in the name check that the user name is stored and read back
		// unchanged.
		data.addRegisteredMap(user("t3-up-new", "O'Hara \\ new"), terminal("t3-up-01"));
		data.addDeletedTerm(terminal("t3-up-02"));
		data.addDeletedUser(user("t3-up-gone", "gone"));
		assertEquals("koban.csv.S0210090", DataManager.getCSVUploadDBManager().csvUpload(data));

		OrderedMap added = ManagerDatabase.select("SELECT * FROM Users WHERE Identification = 't3-up-new'")[0];
		assertEquals("O'Hara \\ new", added.get("User_Name"));
		String userID = added.get("User_ID");
		assertEquals(userID, value("SELECT Terminal_UserID FROM Terminal WHERE Terminal_MACAddress = 't3-up-01'"));
		// t3-up-03 was never listed for deletion; it is expected gone because its owner was
		// deleted in the same upload.
		assertEquals("0", value("SELECT count(*) FROM Terminal WHERE Terminal_MACAddress IN ('t3-up-02', 't3-up-03')"));
		assertEquals("0", value("SELECT count(*) FROM PermittedLocations WHERE MACAddress IN ('t3-up-02', 't3-up-03')"));
		// The deleted user keeps its row; only User_DeleteDate is expected to be set.
		assertNotNull(value("SELECT User_DeleteDate FROM Users WHERE Identification = 't3-up-gone'"));

		// the connected terminal now has an owner: in the cache and in CurrentTCHD, without the unregistered bit
		CurrentTCHD cached = KOBANManager.CurrentTerminals.get("t3-up-01");
		assertEquals(Long.parseLong(userID), cached.getUserID());
		assertEquals(0x1, cached.getTerminalStatus());
		OrderedMap current = ManagerDatabase.select("SELECT * FROM CurrentTCHD WHERE MACAddress = 't3-up-01'")[0];
		assertEquals(userID, current.get("User_ID"));
		assertEquals("0000000000000001", current.get("TerminalStatus"));
	}

	@Test
	void deletingAConnectedTerminalFailsAndRollsTheWholeUploadBack() throws Exception {
		ManagerDatabase.execute("INSERT INTO Terminal (Terminal_UserID, Terminal_MACAddress) VALUES (0, 't3-up-04')");
		// The CurrentLocation row for t3-up-04 is what makes it a connected terminal, so the
		// deletion listed below must fail.
		ManagerDatabase.execute("INSERT INTO CurrentLocation VALUES ('t3-up-04', 1, 1)");

		UserTermCSVData data = new UserTermCSVData();
		data.addRegisteredMap(user("t3-up-rolled", "rolled"), terminal("t3-up-05"));
		data.addDeletedTerm(terminal("t3-up-04"));
		assertEquals("koban.csv.E0910092", DataManager.getCSVUploadDBManager().csvUpload(data));

		// Neither the new user nor its terminal may remain, even though only the deletion failed.
		assertEquals("0", value("SELECT count(*) FROM Users WHERE Identification = 't3-up-rolled'"));
		assertEquals("0", value("SELECT count(*) FROM Terminal WHERE Terminal_MACAddress = 't3-up-05'"));
		assertEquals("1", value("SELECT count(*) FROM Terminal WHERE Terminal_MACAddress = 't3-up-04'"));
	}

	private static User user(String identification, String name) {
		User user = new User();
		user.setIdentification(identification);
		user.setName(name);
		return user;
	}

	private static Terminal terminal(String mac) {
		Terminal terminal = new Terminal();
		terminal.setMACAddress(mac);
		return terminal;
	}

	/** The first column of the first row; null when it is NULL (the pool leaves NULL columns out). */
	private static String value(String sql) throws Exception {
		OrderedMap row = ManagerDatabase.select(sql)[0];
		return row.getSize() == 0 ? null : row.get(0);
	}
}
