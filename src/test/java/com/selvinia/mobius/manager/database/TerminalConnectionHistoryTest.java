/*
 * Exercises the manager's terminal connection history layer against the real manager database.
 * setUp starts the database, clears leftovers, and inserts a user, a terminal owned by that user,
 * and a sensor server and service. It also adds two current connections, one for manager 1 and one
 * for OTHER, then reloads the manager state so the in-memory sensors and current terminals match
 * those rows. Each test writes its own "t5:" rows, calls one data manager, and reads the tables
 * back through history() or ManagerDatabase.select. The static IDs read back in setUp are shared
 * by all tests. KOBANManager.ID and KOBANManager.commandInvoker are changed inside try blocks and
 * restored in finally, because the later tests assume manager ID 1 and no invoker.
 */
package com.selvinia.mobius.manager.database;

import static org.junit.jupiter.api.Assertions.*;

import com.selvinia.db.OrderedMap;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.RemoteListener;
import com.selvinia.framework.communication.RequestHandler;
import com.selvinia.framework.communication.server.RequestHandlerFactory;
import com.selvinia.framework.notification.CommandInvoker;
import com.selvinia.framework.notification.WarningNotice;
import com.selvinia.mobius.arppoisoning.ARPPoisoningStatus;
import com.selvinia.mobius.manager.ARPStatusManager;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.cpam.CurrentTCHD;
import com.selvinia.mobius.manager.cpam.MIM;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.tchd.TCHDSearchConstraints;
import com.selvinia.mobius.tchd.TCHDTerminalStatus;
import com.selvinia.mobius.tchd.TerminalConnectionHistoryData;
import com.selvinia.mobius.tchd.UsagePatternTCHD;

import java.rmi.dgc.VMID;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Terminal connection history (history rows, current connections, MIM records, searches,
 * usage patterns and the history delete process) and the rules it rests on: terminal status bits,
 * the ARP poisoning bit and the filtering by manager ID. Rows of this class use MAC addresses
 * "t5:..." and IP addresses 10.205.5.x; rows of another manager use ID OTHER.
 */
class TerminalConnectionHistoryTest {

	/**
	 * Manager ID that marks rows belonging to another manager. The searches, loads and deletes of
	 * manager 1 must skip these rows, and the tests check that they do.
	 */
	static final int OTHER = 9051;
	/**
	 * Sensor address and interface pair used in the Server and Service rows, in every current row
	 * and in every MIM. getADSensor looks the sensor up by exactly this pair.
	 */
	static final String SENSOR_IP = "10.205.5.250";
	static final String SENSOR_IF = "eth1";
	/**
	 * Source ID written onto the rows of the search test, so a SourceIDs filter on this value
	 * returns only those rows.
	 */
	static final long SOURCE = 905109;

	/**
	 * Generated by the database, so setUp reads it back after the insert; later inserts and
	 * assertions compare against it.
	 */
	static long userID;
	static long serverID;
	/**
	 * Service_ID of the sensor; the history rows are expected to carry it as SourceID once the
	 * sensor address and interface are resolved.
	 */
	static long sensorID;

	@BeforeAll
	static void setUp() throws Exception {
		// The database must be running before cleanUp or any insert can run.
		ManagerDatabase.start();
		// Removes rows left by an aborted earlier run; otherwise the selects by name and
		// identification below could return more than one row.
		cleanUp();
		ManagerDatabase.execute("INSERT INTO Users (User_Name, Identification, organization_id) VALUES ('t5 owner', 't5-owner', 1)");
		userID = Long.parseLong(ManagerDatabase.select("SELECT User_ID FROM Users WHERE Identification = 't5-owner'")[0].get("User_ID"));
		// The only registered terminal here, t5:...0f owned by userID. The MIM test relies on it
		// to show that a registered terminal gains its owner and a zero status.
		ManagerDatabase.execute("INSERT INTO Terminal (Terminal_UserID, Terminal_MACAddress, Terminal_Name, glocation_id,"
				+ " nlocation_id, organization_id) VALUES (" + userID + ", 't5:00:00:00:00:0f', 't5 pc', 1, 1, 1)");
		ManagerDatabase.execute("INSERT INTO Server (Name, IPAddress, GLocation_ID, Organization_ID)"
				+ " VALUES ('t5 sensor', '" + SENSOR_IP + "', 1, 1)");
		serverID = Long.parseLong(ManagerDatabase.select("SELECT ID FROM Server WHERE Name = 't5 sensor'")[0].get("ID"));
		// Service of manager 1 on SENSOR_IF; loadManagerState turns it into the sensor that
		// managerStateHoldsOwnSensorsAndCurrentTerminals finds.
		ManagerDatabase.execute("INSERT INTO Service (Server_ID, Manager_ID, ServiceType, AppType,"
				+ " Interface, NLocation_ID, GLocation_ID) VALUES (" + serverID + ", 1, 'Packet Monitor', 'Sensor', '"
				+ SENSOR_IF + "', 1, 1)");
		sensorID = Long.parseLong(ManagerDatabase.select("SELECT Service_ID FROM Service WHERE Server_ID = " + serverID)[0].get("Service_ID"));
		// Current row of manager 1, expected in KOBANManager.CurrentTerminals after the reload.
		insertCurrent("t5:00:00:00:01:01", "10.205.5.11", 1, "2001-02-03 10:00:00", 0);
		// Current row of OTHER, expected to stay out of memory and to survive releaseAll of
		// another ID.
		insertCurrent("t5:00:00:00:01:02", "10.205.5.12", OTHER, "2001-02-03 10:00:00", 0);
		// the manager's start loads the sensors and current terminals of its ID again
		KOBANManager.loadManagerState();
	}

	@AfterAll
	static void tearDown() throws Exception {
		// Cleans up first, so the reload that follows drops the sensor and current terminals from
		// memory.
		cleanUp();
		KOBANManager.loadManagerState();
	}

	/**
	 * The Service delete must run before the Server delete, because it finds its rows through the
	 * server name; with the server gone first, that subquery would match nothing and the service
	 * would remain.
	 */
	static void cleanUp() throws Exception {
		// The "t5:%" prefix covers every MAC written by this class, including rows created by the
		// data managers under test.
		ManagerDatabase.execute("DELETE FROM TerminalConnectionHistoryDB WHERE MACAddress LIKE 't5:%'");
		ManagerDatabase.execute("DELETE FROM CurrentTCHD WHERE MACAddress LIKE 't5:%'");
		ManagerDatabase.execute("DELETE FROM Terminal WHERE Terminal_MACAddress LIKE 't5:%'");
		ManagerDatabase.execute("DELETE FROM Users WHERE Identification = 't5-owner'");
		ManagerDatabase.execute("DELETE FROM Service WHERE Server_ID IN (SELECT ID FROM Server WHERE Name = 't5 sensor')");
		ManagerDatabase.execute("DELETE FROM Server WHERE Name = 't5 sensor'");
	}

	/** The start loads the sensors and current connections of this manager's ID only. */
	@Test
	void managerStateHoldsOwnSensorsAndCurrentTerminals() {
		// All "own" rows of this class are written with manager ID 1, so every filtering assertion
		// depends on this value.
		assertEquals(1, KOBANManager.ID);
		Sensor sensor = KOBANManager.sensorManager.getADSensor(SENSOR_IP, SENSOR_IF);
		assertNotNull(sensor);
		assertEquals(sensorID, sensor.getServiceID());
		CurrentTCHD own = KOBANManager.CurrentTerminals.get("t5:00:00:00:01:01");
		assertNotNull(own);
		assertEquals("10.205.5.11", own.getIPAddr());
		// OTHER's current row is in the table but not loaded, because the start loads only rows of
		// its own ID.
		assertNull(KOBANManager.CurrentTerminals.get("t5:00:00:00:01:02"));
	}

	/** TchdDBManager: a history row is registered, updated, released and read back. */
	@Test
	void historyRowIsRegisteredUpdatedAndReleased() throws Exception {
		TchdDBManager manager = DataManager.getTchdDBManager();
		TerminalConnectionHistoryData tchd = new TerminalConnectionHistoryData();
		tchd.setMACAddress("T5:00:00:00:02:01");
		tchd.setIPAddress("10.205.5.21");
		tchd.setAssignedIPAddress("10.205.5.21");
		tchd.setConnectionStatus("assigned");
		// A status word is stored as a 16-bit string; "warning1" becomes 0x10, "0000000000010000".
		tchd.setTerminalStatus("warning1");
		tchd.setDataSourceType("dhcp");
		tchd.setDataSourceAddress(SENSOR_IP);
		tchd.setDataSourceInterface(SENSOR_IF);
		// Input times use slashes; the database returns them with dashes, as the assertions below
		// show.
		tchd.setConnectedTime("2001/02/03 10:00:00");
		assertEquals(1, manager.registerTCHD(tchd));

		OrderedMap row = history("t5:00:00:00:02:01")[0];
		assertEquals("0000000000010000", row.get("TerminalStatus"));
		assertEquals("1", row.get("ManagerID"));
		assertEquals("2001-02-03 10:00:00", row.get("ConnectedTime"));

		// Arguments in order: MAC, manager ID, IP, assigned IP, status, terminal status, source
		// type, source address, a null, source interface, connected time, update time, owner. A
		// null update time matches a row that has never been updated.
		CurrentTCHD cTchd = new CurrentTCHD("t5:00:00:00:02:01", 1, "10.205.5.21", "10.205.5.21", "active",
				"warning1", "dhcp", SENSOR_IP, null, SENSOR_IF, "2001-02-03 10:00:00", null, 0);
		assertNotNull(manager.selectTCHD(cTchd));
		// The copy carries no source ID, yet the row gets sensorID afterwards, so the update
		// resolves SourceID from the source address and interface.
		assertEquals(1, manager.updateTCHD(cTchd, "2001/02/03 10:05:00"));
		row = history("t5:00:00:00:02:01")[0];
		assertEquals("active", row.get("ConnectionStatus"));
		assertEquals("2001-02-03 10:05:00", row.get("UpdateTime"));
		assertEquals(String.valueOf(sensorID), row.get("SourceID"));

		// The copy must carry the update time just written; with the old null, release would match
		// 0 rows under the optimistic check shown in the next test.
		cTchd.setUpdateTime("2001-02-03 10:05:00");
		assertEquals(1, manager.releaseTCHD(cTchd, "2001/02/03 10:30:00"));
		assertEquals("2001-02-03 10:30:00", history("t5:00:00:00:02:01")[0].get("ReleasedTime"));
		// selectTCHD finds only open rows, so it returns null once ReleasedTime is set.
		assertNull(manager.selectTCHD(cTchd));

		// The period 10:20 to 10:40 contains the release at 10:30, so the row is listed.
		Object[] period = manager.getHistoryPeriodTCHDs("2001/02/03 10:20:00", "2001/02/03 10:40:00");
		assertEquals(1, period[1]);
		assertTrue(macs((List) period[0]).contains("t5:00:00:00:02:01"));
		// This period starts at 10:31, after the 10:30 release, so the row no longer overlaps and
		// is left out.
		period = manager.getHistoryPeriodTCHDs("2001/02/03 10:31:00", "2001/02/03 10:40:00");
		assertFalse(macs((List) period[0]).contains("t5:00:00:00:02:01"));
	}

	/**
	 * Updates and releases of a history row only apply while it was not written after the update
	 * time this manager last read (0 rows), and the owner is written only into a row without one.
	 */
	@Test
	void historyUpdatesAreOptimistic() throws Exception {
		TchdDBManager manager = DataManager.getTchdDBManager();
		// Row last written at 10:10, which is the update time the copies below are compared
		// against.
		ManagerDatabase.execute("INSERT INTO TerminalConnectionHistoryDB (MACAddress, IPAddress, ConnectionStatus,"
				+ " TerminalStatus, ConnectedTime, UpdateTime, ManagerID) VALUES ('t5:00:00:00:03:01', '10.205.5.31',"
				+ " 'active', '0000000000010000', '2001-02-03 10:00:00', '2001-02-03 10:10:00', 1)");
		// This copy believes the last update was 10:05, which differs from the row's 10:10.
		CurrentTCHD stale = new CurrentTCHD("t5:00:00:00:03:01", 1, "10.205.5.31", null, "sleeping",
				"0000000000010000", "arp", null, null, null, "2001-02-03 10:00:00", "2001-02-03 10:05:00", 0);
		// Both calls match 0 rows because of the update time mismatch, and the row keeps status
		// "active".
		assertEquals(0, manager.updateTCHD(stale, "2001/02/03 10:06:00"));
		assertEquals(0, manager.releaseTCHD(stale, "2001/02/03 10:06:00"));
		assertEquals("active", history("t5:00:00:00:03:01")[0].get("ConnectionStatus"));

		// Copy with the matching update time 10:10 and owner userID. Its status word "normal" is
		// written as all zero bits.
		CurrentTCHD owned = new CurrentTCHD("t5:00:00:00:03:01", 1, "10.205.5.31", null, "active",
				"normal", "arp", null, null, null, "2001-02-03 10:00:00", "2001-02-03 10:10:00", userID);
		assertEquals(1, manager.updateTCHDwithOwner(owned, "2001/02/03 10:11:00"));
		OrderedMap row = history("t5:00:00:00:03:01")[0];
		assertEquals(String.valueOf(userID), row.get("User_ID"));
		assertEquals("0000000000000000", row.get("TerminalStatus"));
		// Moves the copy to the row's new update time, 10:11, so the second call fails only
		// because the row already has an owner.
		owned.setUpdateTime("2001-02-03 10:11:00");
		assertEquals(0, manager.updateTCHDwithOwner(owned, "2001/02/03 10:12:00"));
	}

	/** CurrentTCHDDBManager: a current connection is registered, updated and released into the history. */
	@Test
	void currentConnectionIsRegisteredUpdatedAndReleased() throws Exception {
		CurrentTCHDDBManager manager = DataManager.getCurrentTCHDDBManager();
		TerminalConnectionHistoryData tchd = new TerminalConnectionHistoryData();
		tchd.setMACAddress("t5:00:00:00:04:01");
		// Address type 1, the same value every other row in this class uses.
		tchd.setIpAddressType(1);
		tchd.setIPAddress("10.205.5.41");
		tchd.setConnectionStatus("active");
		// 0x10 is the unregistered bit, the same bit the word "warning1" maps to.
		tchd.setTerminalStatus(0x10);
		tchd.setDataSourceID(String.valueOf(sensorID));
		tchd.setDataSourceType("arp");
		tchd.setDataSourceName("t5 sensor");
		tchd.setDataSourceAddress(SENSOR_IP);
		tchd.setDataSourceInterface(SENSOR_IF);
		tchd.setConnectedTime("2001/02/03 10:00:00");
		tchd.setGLocationID(1);
		tchd.setNLocationID(1);
		manager.registerCTCHD(tchd);

		CurrentTCHD cTchd = manager.selectCTCHD("t5:00:00:00:04:01");
		assertEquals("10.205.5.41", cTchd.getIPAddr());
		assertEquals(0x10, cTchd.getTerminalStatus());
		assertEquals(sensorID, cTchd.getSourceID());
		// The one-argument form searches current rows by IP.
		assertEquals(1, manager.selectTCHDFromIP("10.205.5.41").length);

		// 0x10 | 0x8 = 0x18, which is stored as "0000000000011000".
		cTchd.setTerminalStatus(0x10 | 0x8);
		cTchd.setUpdateTime("2001/02/03 10:05:00");
		manager.updateCTCHD(cTchd);
		OrderedMap row = ManagerDatabase.select("SELECT * FROM CurrentTCHD WHERE MACAddress = 't5:00:00:00:04:01'")[0];
		assertEquals("0000000000011000", row.get("TerminalStatus"));
		assertEquals("2001-02-03 10:05:00", row.get("UpdateTime"));

		// Release deletes the current row and writes a history row with status "released", the
		// release time and the last terminal status.
		manager.release(new CurrentTCHD[] { cTchd }, "2001/02/03 11:00:00");
		assertNull(manager.selectCTCHD("t5:00:00:00:04:01"));
		row = history("t5:00:00:00:04:01")[0];
		assertEquals("released", row.get("ConnectionStatus"));
		assertEquals("2001-02-03 11:00:00", row.get("ReleasedTime"));
		assertEquals("0000000000011000", row.get("TerminalStatus"));
		// At 10:59:59 the connection is still open, so the search by IP and time finds it.
		TerminalConnectionHistoryData[] found = manager.selectTCHDFromIP("10.205.5.41", "2001/02/03 10:59:59");
		assertEquals("t5:00:00:00:04:01", found[0].getMACAddress());
		// At exactly 11:00:00 it is already released; the release instant itself counts as closed,
		// so the search returns null.
		assertNull(manager.selectTCHDFromIP("10.205.5.41", "2001/02/03 11:00:00"));
		// A second release finds no current row and throws instead of writing a duplicate history
		// row.
		assertThrows(NoExistTargetException.class,
				() -> manager.release(new CurrentTCHD[] { cTchd }, "2001/02/03 11:00:00"));
	}

	/**
	 * An update of a current connection whose owner changed meanwhile is retried with the stored
	 * owner, and a stored owner clears the unregistered bit.
	 */
	@Test
	void mergeTakesOverStoredOwner() throws Exception {
		CurrentTCHDDBManager manager = DataManager.getCurrentTCHDDBManager();
		// The stored current row is already owned by userID.
		insertCurrent("t5:00:00:00:05:01", "10.205.5.51", 1, "2001-02-03 10:00:00", userID);
		// The copy has no owner, a new IP and bits 0x11, which is the unregistered bit 0x10 plus
		// 0x1.
		CurrentTCHD cTchd = new CurrentTCHD("t5:00:00:00:05:01", 1, "10.205.5.52", null, "active",
				"0000000000010001", "arp", SENSOR_IP, null, SENSOR_IF, "2001-02-03 10:00:00", null, 0);
		// A plain update matches on the owner too, so the owner mismatch gives no target.
		assertThrows(NoExistTargetException.class, () -> manager.updateCTCHD(cTchd));
		// Merge reads the stored owner and retries. Because the owner is set, the unregistered bit
		// is cleared: 0x11 becomes 0x1, and the new IP is kept.
		manager.mergeCTCHD(cTchd);
		CurrentTCHD stored = manager.selectCTCHD("t5:00:00:00:05:01");
		assertEquals(userID, stored.getUserID());
		assertEquals("10.205.5.52", stored.getIPAddr());
		assertEquals(0x1, stored.getTerminalStatus());

		CurrentTCHD missing = new CurrentTCHD("t5:00:00:00:05:09", 1, "10.205.5.59", null, "active",
				null, "arp", null, null, null, "2001-02-03 10:00:00", null, 0);
		// With no current row at all, merge has nothing to retry against and throws.
		assertThrows(NoExistTargetException.class, () -> manager.mergeCTCHD(missing));
	}

	/** Releasing all current connections moves only those of this manager's ID. */
	@Test
	void releaseAllMovesOnlyOwnManagersRows() throws Exception {
		// The ID is saved and restored in finally, so a failing assertion cannot leave the other
		// tests running under ID OTHER + 1.
		int id = KOBANManager.ID;
		// Two rows under an ID no other test uses: one without an owner and one owned by userID.
		insertCurrent("t5:00:00:00:06:01", "10.205.5.61", OTHER + 1, "2001-02-03 10:00:00", 0);
		insertCurrent("t5:00:00:00:06:02", "10.205.5.62", OTHER + 1, "2001-02-03 10:00:00", userID);
		try {
			KOBANManager.ID = OTHER + 1;
			// releaseAll uses KOBANManager.ID and returns the number of rows moved.
			assertEquals(2, DataManager.getCurrentTCHDDBManager().releaseAll());
		} finally {
			KOBANManager.ID = id;
		}
		assertEquals(0, ManagerDatabase.select("SELECT * FROM CurrentTCHD WHERE ManagerID = " + (OTHER + 1)).length);
		// OTHER's row from setUp is untouched by a release for OTHER + 1.
		assertEquals(1, ManagerDatabase.select("SELECT * FROM CurrentTCHD WHERE MACAddress = 't5:00:00:00:01:02'").length);
		OrderedMap[] moved = history("t5:00:00:00:06:02");
		assertEquals("released", moved[0].get("ConnectionStatus"));
		// The owner of the current row is carried into the released history row.
		assertEquals(String.valueOf(userID), moved[0].get("User_ID"));
		assertNotNull(moved[0].get("ReleasedTime"));
	}

	/**
	 * TerminalConnectionHistoryDataManager: MIM records of one terminal become one history row; a
	 * terminal that is not registered gets warning1, a registered one gains its owner.
	 */
	@Test
	void mimRecordsKeepOneHistoryRowPerConnection() throws Exception {
		TerminalConnectionHistoryDataManager manager = DataManager.getTerminalConnectionHistoryDataManager();
		List<WarningNotice> notices = new ArrayList<WarningNotice>();
		// Notices are collected in a list rather than delivered; the invoker is reset to null in
		// finally.
		KOBANManager.commandInvoker = new CommandInvoker() {
			public void notify(WarningNotice notice) {
				notices.add(notice);
			}
		};
		try {
			// The MIM comes from a DHCP source with status "assigned"; TCHDData supplies the
			// network address that the row stores.
			assertTrue(manager.createTerminalConnectionHistoryData(mim("t5:00:00:00:07:01", "10.205.5.71", "assigned", "DHCP",
					"2001-02-03 10:00:00"), tchdData()));
		} finally {
			KOBANManager.commandInvoker = null;
		}
		// the unregistered terminal's notice is handed to the informers, its message (the mail body) names the terminal
		assertEquals(1, notices.size());
		assertEquals(4, notices.get(0).getDataType());
		assertTrue(notices.get(0).getMessage().contains("MACADDRESS t5:00:00:00:07:01"), notices.get(0).getMessage());
		OrderedMap[] rows = history("t5:00:00:00:07:01");
		assertEquals(1, rows.length);
		assertEquals("10.205.5.71", rows[0].get("AssignedIPAddress"));
		assertEquals("192.168.205.0", rows[0].get("NetworkAddress"));
		assertEquals("2001-02-03 10:00:00", rows[0].get("ConnectedTime"));
		// The terminal has no Terminal row, so it gets only the unregistered bit 0x10 (warning1)
		// and no owner.
		assertEquals(TCHDTerminalStatus.intToBitString(0x10), rows[0].get("TerminalStatus"));
		assertNull(rows[0].get("User_ID"));

		// Same MAC and IP, later time: the existing row is updated in place, not duplicated, and
		// ConnectedTime stays 10:00.
		assertTrue(manager.createTerminalConnectionHistoryData(mim("t5:00:00:00:07:01", "10.205.5.71", "active", "dhcp",
				"2001-02-03 10:10:00"), tchdData()));
		rows = history("t5:00:00:00:07:01");
		assertEquals(1, rows.length);
		assertEquals("active", rows[0].get("ConnectionStatus"));
		assertEquals("2001-02-03 10:00:00", rows[0].get("ConnectedTime"));
		assertEquals(TCHDTerminalStatus.intToBitString(0x10), rows[0].get("TerminalStatus"));
		assertNull(rows[0].get("ReleasedTime"));

		// the registered terminal: an ownerless row is released and a row of the owner follows
		ManagerDatabase.execute("INSERT INTO TerminalConnectionHistoryDB (MACAddress, IPAddress, ConnectionStatus,"
				+ " TerminalStatus, ConnectedTime, ManagerID) VALUES ('t5:00:00:00:00:0f', '10.205.5.15', 'active',"
				+ " '0000000000010000', '2001-02-03 09:00:00', 1)");
		assertTrue(manager.createTerminalConnectionHistoryData(mim("t5:00:00:00:00:0f", "10.205.5.15", "active", "arp",
				"2001-02-03 10:00:00"), tchdData()));
		rows = history("t5:00:00:00:00:0f");
		assertEquals(2, rows.length);
		assertEquals("released", rows[0].get("ConnectionStatus"));
		// The old row is released at 09:59:00, one minute before the MIM time of 10:00:00.
		assertEquals("2001-02-03 09:59:00", rows[0].get("ReleasedTime"));
		assertEquals(String.valueOf(userID), rows[1].get("User_ID"));
		// The new row belongs to the owner, so no warning bit is set.
		assertEquals(TCHDTerminalStatus.intToBitString(0), rows[1].get("TerminalStatus"));
		assertNull(rows[1].get("ReleasedTime"));

		// A MIM with source type "snmp" returns false and writes no row.
		assertFalse(manager.createTerminalConnectionHistoryData(mim("t5:00:00:00:07:09", "10.205.5.79", "active", "snmp",
				"2001-02-03 10:00:00"), tchdData()));
		assertEquals(0, history("t5:00:00:00:07:09").length);
	}

	/**
	 * A MIM whose MAC or IP address matches an open row under another address gets a warning: a
	 * new IP of a DHCP terminal rewrites its row (warning3), a new IP of an ARP terminal releases
	 * its rows and opens a new one (warning4), an IP of another terminal opens a row (warning2).
	 */
	@Test
	void mismatchedAddressesSetWarnings() throws Exception {
		TerminalConnectionHistoryDataManager manager = DataManager.getTerminalConnectionHistoryDataManager();
		// Two DHCP MIMs for one MAC with different IPs, at 10:00 and 10:10.
		manager.createTerminalConnectionHistoryData(mim("t5:00:00:00:08:01", "10.205.5.81", "assigned", "dhcp",
				"2001-02-03 10:00:00"), tchdData());
		manager.createTerminalConnectionHistoryData(mim("t5:00:00:00:08:01", "10.205.5.82", "active", "dhcp",
				"2001-02-03 10:10:00"), tchdData());
		OrderedMap[] rows = history("t5:00:00:00:08:01");
		assertEquals(1, rows.length);
		assertEquals("10.205.5.82", rows[0].get("IPAddress"));
		assertEquals("2001-02-03 10:00:00", rows[0].get("ConnectedTime"));
		// The same row is rewritten to the new IP with ConnectedTime kept, and it carries 0x40
		// (warning3).
		assertEquals(TCHDTerminalStatus.intToBitString(0x40), rows[0].get("TerminalStatus"));
		assertEquals(String.valueOf(sensorID), rows[0].get("SourceID"));

		// Two ARP MIMs for one MAC with different IPs, at 10:00 and 10:20.
		manager.createTerminalConnectionHistoryData(mim("t5:00:00:00:08:02", "10.205.5.83", "active", "arp",
				"2001-02-03 10:00:00"), tchdData());
		manager.createTerminalConnectionHistoryData(mim("t5:00:00:00:08:02", "10.205.5.84", "active", "arp",
				"2001-02-03 10:20:00"), tchdData());
		rows = history("t5:00:00:00:08:02");
		assertEquals(2, rows.length);
		assertEquals("10.205.5.83", rows[0].get("IPAddress"));
		// The old row is released at 10:19:00, one minute before the new MIM, and a new row opens
		// with 0x80 (warning4).
		assertEquals("2001-02-03 10:19:00", rows[0].get("ReleasedTime"));
		assertEquals("10.205.5.84", rows[1].get("IPAddress"));
		assertEquals(TCHDTerminalStatus.intToBitString(0x80), rows[1].get("TerminalStatus"));

		// A new MAC shows up on .84, which is still held by t5:...08:02's open row, so it opens
		// its own row with 0x20 (warning2).
		manager.createTerminalConnectionHistoryData(mim("t5:00:00:00:08:03", "10.205.5.84", "active", "arp",
				"2001-02-03 10:30:00"), tchdData());
		rows = history("t5:00:00:00:08:03");
		assertEquals(1, rows.length);
		assertEquals(TCHDTerminalStatus.intToBitString(0x20), rows[0].get("TerminalStatus"));
		assertNull(rows[0].get("UpdateTime"));
	}

	/**
	 * TchdMapDBManager: the current, time and period searches join this manager's current and
	 * history rows with their owners; a terminal that a sensor reports as ARP poisoned gets bit
	 * 0x8000; more rows than the limit give the count and the sensors instead.
	 */
	@Test
	void searchesCombineCurrentAndHistoryRows() throws Exception {
		TchdMapDBManager manager = DataManager.getTchdMapDBManager();
		// Current rows: 09:01 owned and 09:02 unowned under manager 1, and 09:03 under OTHER.
		insertCurrent("t5:00:00:00:09:01", "10.205.5.91", 1, "2001-02-03 10:00:00", userID);
		insertCurrent("t5:00:00:00:09:02", "10.205.5.92", 1, "2001-02-03 10:00:00", 0);
		insertCurrent("t5:00:00:00:09:03", "10.205.5.93", OTHER, "2001-02-03 10:00:00", 0);
		// History rows: 09:04 is open from 09:00 to 09:30, and 09:05 has been open since 08:00.
		// Both use the older word "warning2", which is read as 0x20.
		ManagerDatabase.execute("INSERT INTO TerminalConnectionHistoryDB (MACAddress, AddressType, IPAddress,"
				+ " ConnectionStatus, TerminalStatus, SourceID, SourceType, ConnectedTime, ReleasedTime, ManagerID) VALUES"
				+ " ('t5:00:00:00:09:04', 1, '10.205.5.94', 'released', 'warning2', 0, 'arp',"
				+ " '2001-02-03 09:00:00', '2001-02-03 09:30:00', 1),"
				+ " ('t5:00:00:00:09:05', 1, '10.205.5.95', 'connected', 'warning2', 0, 'arp', '2001-02-03 08:00:00', NULL, 1)");
		// a source ID of this test's own, which the searches filter by
		ManagerDatabase.execute("UPDATE CurrentTCHD SET SourceID = " + SOURCE + " WHERE MACAddress LIKE 't5:00:00:00:09:%'");
		ManagerDatabase.execute("UPDATE TerminalConnectionHistoryDB SET SourceID = " + SOURCE
				+ " WHERE MACAddress LIKE 't5:00:00:00:09:%'");
		// The sensor object is shared manager state, so the poisoning status added here is removed
		// in finally.
		Sensor sensor = KOBANManager.sensorManager.getADSensor(SENSOR_IP, SENSOR_IF);
		sensor.addPoisoningStatus(new ARPPoisoningStatus("t5:00:00:00:09:02"));
		try {
			TCHDSearchConstraints tsc = new TCHDSearchConstraints();
			tsc.setSourceIDs(new String[] { String.valueOf(SOURCE) });
			Object[] result = manager.getCurrentTimeTCHDs(tsc);
			// Rows of manager 1 with SOURCE are 09:01 and 09:02; 09:03 belongs to OTHER and is
			// missing.
			assertEquals(TchdMapDBManager.TCHDMAP_DB_SUCCESS, result[0]);
			HashMap<String, TerminalConnectionHistoryData> found = byMac((List) result[1]);
			assertFalse(found.containsKey("t5:00:00:00:09:03"));
			assertEquals(userID, found.get("t5:00:00:00:09:01").getUserID());
			// result[2] maps owner IDs, which here include userID of the owned row.
			assertTrue(((HashMap) result[2]).containsKey(userID));
			assertEquals(TCHDTerminalStatus.intToBitString(0), found.get("t5:00:00:00:09:01").getTerminalStatusBit());
			// Only the MAC marked by the sensor gets the poisoning bit 0x8000.
			assertEquals(TCHDTerminalStatus.intToBitString(0x8000), found.get("t5:00:00:00:09:02").getTerminalStatusBit());

			tsc.setTime("2001/02/03 09:15:00");
			tsc.setMacs(new String[] { "t5:00:00:00:09:04", "t5:00:00:00:09:01", "t5:00:00:00:09:05" });
			tsc.setMatchedOnly(true);
			// At 09:15, 09:04 (09:00 to 09:30) and 09:05 (open since 08:00) are connected. 09:01
			// is not, since it connects at 10:00.
			found = byMac((List) manager.getSpecifiedTimeTCHDs(tsc)[1]);
			// a connection not released yet was open at that time too
			assertEquals(Set.of("t5:00:00:00:09:04", "t5:00:00:00:09:05"), found.keySet());
			assertEquals("2001-02-03 09:30:00", found.get("t5:00:00:00:09:04").getReleasedTime());
			assertEquals(TCHDTerminalStatus.intToBitString(0x20), found.get("t5:00:00:00:09:04").getTerminalStatusBit());

			tsc.setMacs(new String[] { "t5:00:00:00:09:04", "t5:00:00:00:09:01" });
			tsc.setStartTime("2001/02/03 09:20:00");
			tsc.setEndTime("2001/02/03 10:20:00");
			// The period 09:20 to 10:20 overlaps 09:04, released at 09:30, and 09:01, connected at
			// 10:00.
			found = byMac((List) manager.getPeriodTCHDs(tsc)[1]);
			assertEquals(2, found.size());
			assertEquals("2001-02-03 10:00:00", found.get("t5:00:00:00:09:01").getConnectedTime());

			tsc.setMacs(null);
			// Without a MAC filter the current search matches two rows, 09:01 and 09:02. With a
			// limit of 1 it returns the exceed code, the count 2 and the sensors array instead of
			// the rows.
			tsc.setLimit(1);
			result = manager.getCurrentTimeTCHDs(tsc);
			assertEquals(TchdMapDBManager.TCHDMAP_DB_EXCEED_LIMIT, result[0]);
			assertEquals(2, result[1]);
			assertTrue(Arrays.asList((Sensor[]) result[2]).contains(sensor));
		} finally {
			sensor.removedPoisoningStatus("t5:00:00:00:09:02");
		}
	}

	/**
	 * A terminal is ARP poisoned when a sensor on its data source address and interface (the port
	 * name before '[') holds a poisoning status for its MAC address.
	 */
	@Test
	void poisoningFollowsSensorAddressAndInterface() {
		Sensor sensor = KOBANManager.sensorManager.getADSensor(SENSOR_IP, SENSOR_IF);
		sensor.addPoisoningStatus(new ARPPoisoningStatus("t5:00:00:00:0a:01"));
		try {
			ARPStatusManager arp = ARPStatusManager.getInstance();
			// The port suffix "[3]" is cut at '[', so "eth1[3]" matches the sensor's "eth1".
			assertTrue(arp.isPoisonedTerminal("t5:00:00:00:0a:01", "10.205.5.101", SENSOR_IP, SENSOR_IF + "[3]"));
			// A different interface, a different address or a different MAC each fails the match.
			assertFalse(arp.isPoisonedTerminal("t5:00:00:00:0a:01", "10.205.5.101", SENSOR_IP, "eth2"));
			assertFalse(arp.isPoisonedTerminal("t5:00:00:00:0a:01", "10.205.5.101", "10.205.5.249", SENSOR_IF));
			assertFalse(arp.isPoisonedTerminal("t5:00:00:00:0a:02", "10.205.5.101", SENSOR_IP, SENSOR_IF));
		} finally {
			sensor.removedPoisoningStatus("t5:00:00:00:0a:01");
		}
	}

	/**
	 * UsagePatternTchdDBManager: the history rows overlapping a period and the current rows
	 * connected by its end, of one manager ID, with their owners; a period in the future is not
	 * searched.
	 */
	@Test
	void usagePatternReadsOneManagersRowsOfPeriod() throws Exception {
		UsagePatternTchdDBManager manager = DataManager.getUsagePatternTchdDBManager();
		// Rows: 08:00–09:00 and 06:00–07:00 under manager 1, plus 08:00–09:00 under OTHER.
		ManagerDatabase.execute("INSERT INTO TerminalConnectionHistoryDB (MACAddress, IPAddress, ConnectionStatus,"
				+ " ConnectedTime, ReleasedTime, User_ID, ManagerID) VALUES"
				+ " ('t5:00:00:00:0d:01', '10.205.5.131', 'released', '2001-02-03 08:00:00', '2001-02-03 09:00:00', " + userID + ", 1),"
				+ " ('t5:00:00:00:0d:01', '10.205.5.131', 'released', '2001-02-03 06:00:00', '2001-02-03 07:00:00', " + userID + ", 1),"
				+ " ('t5:00:00:00:0d:01', '10.205.5.131', 'released', '2001-02-03 08:00:00', '2001-02-03 09:00:00', " + userID + ", " + OTHER + ")");
		// An open current row for the same MAC, connected at 09:30.
		insertCurrent("t5:00:00:00:0d:01", "10.205.5.131", 1, "2001-02-03 09:30:00", userID);
		String[] mac = { "t5:00:00:00:0d:01" };

		// In 08:30–10:00 for manager 1 only the 08:00–09:00 history row overlaps, and the current
		// row is included because it connected at 09:30, before 10:00. That gives 2; result[2]
		// lists the owners.
		Object[] result = manager.getUsagePatternTCHDs("2001/02/03 08:30:00", "2001/02/03 10:00:00", null, mac, 1);
		assertEquals(1, result[1]);
		UsagePatternTCHD[] tchds = (UsagePatternTCHD[]) result[0];
		assertEquals(2, tchds.length);
		assertEquals("2001-02-03 08:00:00", tchds[0].getConnectedTime());
		assertNull(tchds[1].getReleasedTime());
		assertEquals(Arrays.asList(userID), result[2]);

		// Between 09:10 and 09:20 the history row has already ended and the current row has not
		// started, so nothing is found.
		result = manager.getUsagePatternTCHDs("2001/02/03 09:10:00", "2001/02/03 09:20:00", String.valueOf(userID), mac, 1);
		assertEquals(0, ((UsagePatternTCHD[]) result[0]).length);
		// Without a period, all three rows of manager 1 count: two history rows and one current.
		assertEquals(3, ((UsagePatternTCHD[]) manager.getUsagePatternTCHDs(String.valueOf(userID), mac, 1)[0]).length);
		assertEquals(1, ((UsagePatternTCHD[]) manager.getUsagePatternTCHDs(null, mac, OTHER)[0]).length);

		// A period in the future returns only two elements, with an empty array and no owner list.
		result = manager.getUsagePatternTCHDs("2999/01/01 00:00:00", "2999/01/02 00:00:00", null, mac, 1);
		assertEquals(2, result.length);
		assertEquals(0, ((UsagePatternTCHD[]) result[0]).length);
	}

	/**
	 * TCHDHistoryDeleteProcess: deletes this manager's history rows connected at or before the
	 * given time and sends the number to the caller, or the "no data" code when none was deleted.
	 */
	@Test
	void deleteProcessRemovesOwnOldRowsAndReports() throws Exception {
		// Manager 1 rows connected on Jan 5, 6 and 7 at 10:00, and one OTHER row on Jan 5.
		ManagerDatabase.execute("INSERT INTO TerminalConnectionHistoryDB (MACAddress, IPAddress, ConnectedTime, ManagerID)"
				+ " VALUES ('t5:00:00:00:0b:01', '10.205.5.111', '1970-01-05 10:00:00', 1),"
				+ " ('t5:00:00:00:0b:01', '10.205.5.111', '1970-01-06 10:00:00', 1),"
				+ " ('t5:00:00:00:0b:01', '10.205.5.111', '1970-01-07 10:00:00', 1),"
				+ " ('t5:00:00:00:0b:01', '10.205.5.111', '1970-01-05 10:00:00', " + OTHER + ")");
		BlockingQueue<GenericResponse> responses = new LinkedBlockingQueue<GenericResponse>();
		VMID vmid = new VMID();
		// The process answers through the registered listener, which it finds by VMID; responses
		// are queued here so the test can wait for them.
		RemoteListener listener = new RemoteListener() {
			public void fireAction(GenericResponse resp) {
				responses.add(resp);
			}

			public VMID getVMID() {
				return vmid;
			}
		};
		// The handler is unexported in finally so the remote object does not outlive the test.
		RequestHandler handler = (RequestHandler) RequestHandlerFactory.createRemoteHandler("127.0.0.1", 0, 0);
		try {
			handler.registClientListener(listener);
			TCHDHistoryDeleteProcess process = TCHDHistoryDeleteProcess.getInstance();
			process.setManagerAddress("127.0.0.1");
			TCHDSearchConstraints tsc = new TCHDSearchConstraints();
			// The cutoff is inclusive: the Jan 5 and Jan 6 rows of manager 1 are deleted, which
			// makes 2.
			tsc.setTime("1970/01/06 10:00:00");
			process.start(vmid, tsc);
			// The response arrives through the listener, not as a return value, so the test waits
			// up to 30 seconds for it.
			GenericResponse response = responses.poll(30, TimeUnit.SECONDS);
			assertEquals("koban.history.S0220190", response.getResponseCode());
			// The value holds the manager address set above and the deleted count as a string.
			assertArrayEquals(new String[] { "127.0.0.1", "2" }, (String[]) response.getResponseValue());
			OrderedMap[] left = history("t5:00:00:00:0b:01");
			assertEquals(2, left.length);
			// history() sorts by ConnectedTime, so OTHER's Jan 5 row comes first, followed by the
			// Jan 7 row.
			assertEquals(String.valueOf(OTHER), left[0].get("ManagerID"));
			assertEquals("1970-01-07 10:00:00", left[1].get("ConnectedTime"));

			// The same cutoff now matches no rows, so the no-data code is sent.
			process.start(vmid, tsc);
			assertEquals("koban.history.E920191", responses.poll(30, TimeUnit.SECONDS).getResponseCode());
		} finally {
			handler.removeClientListener(listener);
			UnicastRemoteObject.unexportObject(handler, true);
		}
	}

	/** The history of one terminal holds this manager's rows only, latest first. */
	@Test
	void detailHistoryHoldsOwnManagersRows() throws Exception {
		// The first row's connected time has a fraction of .5. The OTHER row at 11:00 is the
		// latest but must not appear.
		ManagerDatabase.execute("INSERT INTO TerminalConnectionHistoryDB (MACAddress, AddressType, IPAddress, ConnectedTime,"
				+ " ReleasedTime, ManagerID) VALUES ('t5:00:00:00:0c:01', 1, '10.205.5.121', '2001-02-03 08:00:00.5',"
				+ " '2001-02-03 09:00:00', 1), ('t5:00:00:00:0c:01', 1, '10.205.5.121', '2001-02-03 10:00:00', NULL, 1),"
				+ " ('t5:00:00:00:0c:01', 1, '10.205.5.121', '2001-02-03 11:00:00', NULL, " + OTHER + ")");
		Object[] result = DataManager.getTerminalConnectionHistoryDataManager().getHistoryDetails("t5:00:00:00:0c:01");
		assertEquals(1, result[1]);
		LinkedList tchds = (LinkedList) result[0];
		assertEquals(2, tchds.size());
		assertEquals("2001-02-03 10:00:00", ((TerminalConnectionHistoryData) tchds.get(0)).getConnectedTime());
		// The time reads back as 08:00:00 without the fraction; rows come latest first.
		assertEquals("2001-02-03 08:00:00", ((TerminalConnectionHistoryData) tchds.get(1)).getConnectedTime());
	}

	/** Terminal status words of older rows read as bits; the lowest warning bit names the status. */
	@Test
	void terminalStatusWordsAndBits() {
		assertEquals(0, new TCHDTerminalStatus("normal").getStatus());
		assertEquals(0x80, new TCHDTerminalStatus("warning4").getStatus());
		// "1000000000011001" is 0x8000 + 0x10 + 0x8 + 0x1 = 0x8019.
		assertEquals(0x8019, new TCHDTerminalStatus("1000000000011001").getStatus());
		// The lowest warning bit set is 0x10, so the status is named "warning1".
		assertEquals("warning1", new TCHDTerminalStatus("1000000000011001").getWarningString());
		// Bits 0x1 to 0x8 are not warning bits, so 0xF still reads "normal".
		assertEquals("normal", new TCHDTerminalStatus("0000000000001111").getWarningString());
	}

	/**
	 * Keyed by MAC; if a MAC appeared twice the later entry would replace the earlier.
	 */
	static HashMap<String, TerminalConnectionHistoryData> byMac(List tchds) {
		HashMap<String, TerminalConnectionHistoryData> map = new HashMap<String, TerminalConnectionHistoryData>();
		for (Object tchd : tchds) {
			map.put(((TerminalConnectionHistoryData) tchd).getMACAddress(), (TerminalConnectionHistoryData) tchd);
		}
		return map;
	}

	/**
	 * Every MIM uses address type 1 and this class's sensor address and interface; only MAC, IP,
	 * status, source type and time vary.
	 */
	static MIM mim(String mac, String ip, String status, String type, String time) {
		MIM mim = new MIM();
		mim.setMACAddress(mac);
		mim.setIPAddress(ip);
		mim.setAddressType(1);
		mim.setStatus(status);
		mim.setDataSourceType(type);
		mim.setDataSourceAddress(SENSOR_IP);
		mim.setDataSourceInterface(SENSOR_IF);
		mim.setTimeStamp(time);
		return mim;
	}

	/**
	 * Network data stored with each row a MIM creates, as checked through NetworkAddress.
	 */
	static TCHDData tchdData() {
		TCHDData data = new TCHDData();
		data.setNetworkAddress("192.168.205.0");
		data.setSubnetMask("255.255.255.0");
		return data;
	}

	/**
	 * Ordered by ConnectedTime so tests can index rows oldest first.
	 */
	static OrderedMap[] history(String mac) throws Exception {
		return ManagerDatabase.select("SELECT * FROM TerminalConnectionHistoryDB WHERE MACAddress = '" + mac
				+ "' ORDER BY ConnectedTime");
	}

	/**
	 * A non-positive owner becomes SQL NULL. The status is all zero bits, the source is the sensor
	 * with type "arp", and VLAN and locations are fixed at 0, 1 and 1.
	 */
	static void insertCurrent(String mac, String ip, int managerID, String connected, long owner) throws Exception {
		ManagerDatabase.execute("INSERT INTO CurrentTCHD (MACAddress, AddressType, IPAddress, ConnectionStatus,"
				+ " TerminalStatus, SourceID, SourceType, SourceAddress, SourceInterface, VlanID, ConnectedTime, User_ID,"
				+ " ManagerID, GLocation_ID, NLocation_ID) VALUES ('" + mac + "', 1, '" + ip + "', 'active',"
				+ " '0000000000000000', " + sensorID + ", 'arp', '" + SENSOR_IP + "', '" + SENSOR_IF + "', 0, '"
				+ connected + "', " + (owner > 0 ? String.valueOf(owner) : "NULL") + ", " + managerID + ", 1, 1)");
	}

	/**
	 * Collects only the MACs, for checks that need membership rather than row details.
	 */
	static List<String> macs(List tchds) {
		List<String> macs = new ArrayList<String>();
		for (Object tchd : tchds) {
			macs.add(((TerminalConnectionHistoryData) tchd).getMACAddress());
		}
		return macs;
	}
}
