/*
 * Checks that the pool started from config/db.properties lends a working connection, and that
 * settings missing a required key, with a non-numeric port or with a wrong password are refused.
 * Each refusal case writes a temp copy of the real settings that differs in one key, so each
 * failure has a single cause.
 */
package com.selvinia.db.pool;

import static org.junit.jupiter.api.Assertions.*;

import com.selvinia.db.DBConfigParser;
import com.selvinia.db.DBPropertiesFormatException;
import com.selvinia.db.OrderedMap;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pool starts from config/db.properties and lends connections that run queries.
 */
class DBConnectionPoolManagerTest {

	@TempDir
	Path dir;

	@Test
	void startsFromConfigAndLendsConnections() throws Exception {
		DBConnectionPoolManager manager = DBConnectionPoolManager.createInstance("pool");
		manager.startDBManager("config/db.properties");
		assertEquals("PostgreSQL", manager.getDBType());

		DBConnection con = manager.getConnection();
		try {
			// The doubled quote is SQL escaping for a single quote, and values come back as
			// strings, so column one reads "1".
			OrderedMap[] rows = con.select("SELECT 1 AS one, 'a''b' AS two");
			assertEquals(1, rows.length);
			assertEquals("1", rows[0].get("one"));
			assertEquals("a'b", rows[0].get("two"));
		} finally {
			// Releasing in finally returns the connection to the pool even when an assertion
			// fails.
			manager.release(con);
		}
	}

	@Test
	void refusesMissingKeysAndUnreachableDatabase() throws Exception {
		Properties base = new Properties();
		try (java.io.FileReader r = new java.io.FileReader("config/db.properties")) {
			base.load(r);
		}
		for (String key : new String[] {"HOSTIP", "DBPORT", "DATABASE", "ENCODING", "USER", "PASSWORD", "INTERVAL"}) {
			// A fresh clone for each key, so only that one key is missing.
			Properties p = (Properties) base.clone();
			p.remove(key);
			File f = write(p, key);
			DBConfigParser parser = new DBPConfigParser();
			DBPropertiesFormatException e = assertThrows(DBPropertiesFormatException.class, () -> parser.load(f.getPath()));
			assertTrue(e.getMessage().contains(key), e.getMessage());
		}

		Properties p = (Properties) base.clone();
		p.setProperty("DBPORT", "54a");
		File badPort = write(p, "badport");
		assertThrows(DBPropertiesFormatException.class, () -> new DBConfigParser().load(badPort.getPath()));

		p = (Properties) base.clone();
		p.setProperty("PASSWORD", "wrong-password");
		File wrong = write(p, "wrong");
		// This file has every key, so the failure can come only from connecting with it.
		assertThrows(DBConnectionFailedException.class,
				() -> DBConnectionPoolManager.createInstance("pool-wrong").startDBManager(wrong.getPath()));
	}

	private File write(Properties p, String name) throws Exception {
		File f = dir.resolve(name + ".properties").toFile();
		try (FileWriter w = new FileWriter(f)) {
			p.store(w, null);
		}
		return f;
	}
}
