/*
 * Checks the version and troubleshooting managers obtained from DataManager against direct SQL on
 * ManagerDatabase. The class setup starts the database and adds a marker Version row, so the table
 * is never empty. The teardown removes every row carrying that marker, including the one a test
 * adds.
 */
package com.selvinia.mobius.manager.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The schema version and the record counts of the troubleshooting view, read through
 * DataManager's managers. The one Version row written here is 't4-version'.
 */
class VersionDBManagerTest {

	@BeforeAll
	static void start() throws Exception {
		ManagerDatabase.start();
		// Guarantees at least one Version row, since readsTheFirstVersionRow indexes the query
		// result at 0.
		ManagerDatabase.execute("INSERT INTO Version (Version) VALUES ('t4-version')");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		ManagerDatabase.execute("DELETE FROM Version WHERE Version = 't4-version'");
	}

	@Test
	void readsTheFirstVersionRow() throws Exception {
		String[] first = ManagerDatabase.select("SELECT * FROM Version")[0].getValues();
		assertArrayEquals(first, DataManager.getVersionDBManager().getVersion());
	}

	@Test
	void countsTheRecordsOfATable() throws Exception {
		TroubleshootDBManager troubleshoot = DataManager.getTroubledshootDBManager();
		// count(*) comes back as text and is compared as is with getRecordCount's String result;
		// it is parsed only for the arithmetic below.
		String count = ManagerDatabase.select("SELECT count(*) FROM Version")[0].get(0);
		assertEquals(count, troubleshoot.getRecordCount("Version", "records"));
		ManagerDatabase.execute("INSERT INTO Version (Version) VALUES ('t4-version')");
		assertEquals(Integer.parseInt(count) + 1, Integer.parseInt(troubleshoot.getRecordCount("Version", "records")));
		// A table that doesn't exist makes getRecordCount throw DBAccessException instead of
		// returning a count.
		assertThrows(DBAccessException.class, () -> troubleshoot.getRecordCount("t4_no_such_table", "records"));
	}
}
