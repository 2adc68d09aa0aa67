/*
 * Tests run the preprocessor end to end. Each case writes a CSV into a fresh temporary folder and
 * starts main from that folder with the arguments "out" and "ut.csv". It then checks what main
 * printed and the SJIS files it wrote under out. Expected IDs come from the current maximum keys
 * in the test database, so the cases assume nothing else writes to those tables during a run. Rows
 * the tests insert into Users and glocation are deleted in finally blocks, even when the child run
 * fails.
 */
package com.selvinia.mobius.tool.csvip3u;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.db.DBConfigParser;
import com.selvinia.db.DBConnectionFactory;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the user-terminal preprocessor's main in a child JVM (it ends the JVM on a stop), on a
 * file written here, in a folder whose config/db.properties is the test database's settings file
 * (system property mobius.db, config/db.properties by default).
 */
class CSVImportPreprocessorTest {

	/**
	 * Header row of 20 columns. Data lines may carry fewer fields, as the last two tests do.
	 */
	static final String HEAD = "#ID,Name,Kana,Mail,Address,Tel,Memo,OrgName,OrgPath,MAC,TermName,TermDesc,Alloc,IP,TOrgName,TOrgPath,GName,GPath,NName,NPath\n";

	@TempDir
	Path dir;

	static final String SETTINGS = System.getProperty("mobius.db", "config/db.properties");

	static Connection connect() throws Exception {
		DBConfigParser parser = new DBConfigParser();
		parser.load(SETTINGS);
		return new DBConnectionFactory(parser.getConfigValue()).createDBConnection();
	}

	static long max(String column, String table) throws Exception {
		// COALESCE turns an empty table into 0, so the next free ID is then 1. Column and table
		// are concatenated into the SQL, so only the literal names used in these tests belong
		// here.
		try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery("SELECT COALESCE(MAX(" + column + "),0) FROM " + table)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	private String run(String lines) throws Exception {
		Files.writeString(dir.resolve("ut.csv"), HEAD + lines);
		Files.copy(Path.of(SETTINGS), Files.createDirectories(dir.resolve("config")).resolve("db.properties"), StandardCopyOption.REPLACE_EXISTING);
		// The child uses this JVM's java binary and class path, so it runs the same compiled
		// classes. Stderr is discarded, so only stdout is checked.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), CSVImportPreprocessor.class.getName(), "out", "ut.csv")
				.directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Stdout is read to the end before waitFor, so the child cannot block on a full pipe.
		String out = new String(process.getInputStream().readAllBytes());
		// A stop is expected to exit with 0 as well, as stopsWhenUserNameIsNotInUsers shows.
		assertEquals(0, process.waitFor());
		return out;
	}

	private List<String> rows(String file) throws Exception {
		List<String> lines = Files.readAllLines(dir.resolve("out").resolve(file), Charset.forName("SJIS"));
		// Drops the header line that each output file starts with.
		return lines.subList(1, lines.size());
	}

	/** Runs the lines with user 'CsvIp3uTest User' in Users under the given User_ID, then removes it. */
	private String runWithUser(long userID, String lines) throws Exception {
		// The user row must exist before the child starts, because the child looks the user name
		// up in Users.
		try (Connection c = connect()) {
			PreparedStatement insert = c.prepareStatement("INSERT INTO Users (User_ID, User_Name) VALUES (?, 'CsvIp3uTest User')");
			insert.setLong(1, userID);
			insert.executeUpdate();
			try {
				return run(lines);
			} finally {
				PreparedStatement delete = c.prepareStatement("DELETE FROM Users WHERE User_ID = ?");
				delete.setLong(1, userID);
				delete.executeUpdate();
			}
		}
	}

	@Test
	void convertsTerminalsOfUsersInDatabase() throws Exception {
		// org is the current maximum, and new organizations are expected to be numbered from org +
		// 1.
		long userID = max("User_ID", "Users") + 1, org = max("organization_id", "organization");
		String out = runWithUser(userID, "u1,CsvIp3uTest User,,,,,,Sales,CsvTestOrg\\Sales,00:11:22:33:44:AA,pc1,desc,static,192.168.0.5,Dev,CsvTestOrg\\Dev\n");

		assertTrue(out.contains("--== Completed executing CSV PreProcessor ==--"), out);
		// The MAC comes out lowercase and "static" becomes "Static". The terminal gets org + 3,
		// the ID of Dev.
		assertEquals(List.of("00:11:22:33:44:aa,pc1,desc,Static,192.168.0.5," + userID + "," + (org + 3) + ",1,1"), rows("Terminal.csv"));
		// Sales gets org + 1 and its parent CsvTestOrg gets org + 2. Dev gets org + 3, and
		// CsvTestOrg is not listed a second time for it.
		assertEquals(List.of((org + 1) + ",Sales,CsvTestOrg\\Sales,A", (org + 2) + ",CsvTestOrg,CsvTestOrg,A", (org + 3) + ",Dev,CsvTestOrg\\Dev,A"),
				rows("Organization.csv"));
	}

	@Test
	void nestedPathInDatabaseKeepsItsIdWithFlagI() throws Exception {
		long known = max("glocation_id", "glocation") + 1;
		try (Connection c = connect()) {
			PreparedStatement insert = c.prepareStatement("INSERT INTO glocation (glocation_id, display_name, path) VALUES (?, 'Bldg1', ?)");
			insert.setLong(1, known);
			insert.setString(2, "CsvTestKnown\\Bldg1");
			insert.executeUpdate();
			try {
				runWithUser(max("User_ID", "Users") + 1, "u1,CsvIp3uTest User,,,,,,,,00:11:22:33:44:AA,pc1,,,,,,Bldg1,CsvTestKnown\\Bldg1\n");
			} finally {
				PreparedStatement delete = c.prepareStatement("DELETE FROM glocation WHERE glocation_id = ?");
				delete.setLong(1, known);
				delete.executeUpdate();
			}
		}
		// The path already in glocation keeps its ID with flag I. Its parent, not in the table,
		// gets the next ID with flag A.
		assertEquals(List.of(known + ",Bldg1,CsvTestKnown\\Bldg1,I", (known + 1) + ",CsvTestKnown,CsvTestKnown,A"), rows("GLocation.csv"));
	}

	@Test
	void stopsWhenUserNameIsNotInUsers() throws Exception {
		String out = run("u1,CsvIp3uTest Nobody,,,,,,,,00:11:22:33:44:AA,pc1,,,\n");

		assertTrue(out.contains("UserName : 'CsvIp3uTest Nobody' was not found in database."), out);
		// The stop comes before the completion message is printed.
		assertFalse(out.contains("Completed executing"), out);
	}

	@Test
	void lineWithoutMACAddressIsLeftOutAndReported() throws Exception {
		// The unknown user name does not stop this run, because the line is dropped for its empty
		// MAC.
		String out = run("u1,CsvIp3uTest Nobody,,,,,,,,,pc1,,,\n");

		assertTrue(out.contains("--== Completed executing CSV PreProcessor. But some lines could not convert."), out);
		// Terminal.csv still gets written, holding only its header.
		assertEquals(List.of(), rows("Terminal.csv"));
	}
}
