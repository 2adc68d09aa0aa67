package com.selvinia.mobius.tool.csvip3u;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the user-terminal preprocessor's main in a child JVM (it ends the JVM on a stop), on a
 * file written here, against the database of config/db.properties.
 */
class CSVImportPreprocessorTest {

	static final String HEAD = "#ID,Name,Kana,Mail,Address,Tel,Memo,OrgName,OrgPath,MAC,TermName,TermDesc,Alloc,IP,TOrgName,TOrgPath,GName,GPath,NName,NPath\n";

	@TempDir
	Path dir;

	static Connection connect() throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream("config/db.properties")) {
			p.load(in);
		}
		return DriverManager.getConnection("jdbc:postgresql://" + p.getProperty("HOSTIP") + ":" + p.getProperty("DBPORT")
				+ "/" + p.getProperty("DATABASE"), p.getProperty("USER"), p.getProperty("PASSWORD"));
	}

	private String run(String lines) throws Exception {
		Files.writeString(dir.resolve("ut.csv"), HEAD + lines);
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), CSVImportPreprocessor.class.getName(), dir.resolve("out").toString(),
				dir.resolve("ut.csv").toString()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor());
		return out;
	}

	private List<String> rows(String file) throws Exception {
		List<String> lines = Files.readAllLines(dir.resolve("out").resolve(file), Charset.forName("SJIS"));
		return lines.subList(1, lines.size());
	}

	@Test
	void convertsTerminalsOfUsersInDatabase() throws Exception {
		String out;
		long userID, org;
		try (Connection c = connect()) {
			ResultSet rs = c.createStatement().executeQuery("SELECT COALESCE(MAX(User_ID),0) + 1, (SELECT COALESCE(MAX(organization_id),0) FROM organization) FROM Users");
			rs.next();
			userID = rs.getLong(1);
			org = rs.getLong(2);
			PreparedStatement insert = c.prepareStatement("INSERT INTO Users (User_ID, User_Name) VALUES (?, 'CsvIp3uTest User')");
			insert.setLong(1, userID);
			insert.executeUpdate();
			try {
				out = run("u1,CsvIp3uTest User,,,,,,Sales,CsvTestOrg\\Sales,00:11:22:33:44:AA,pc1,desc,static,192.168.0.5,Dev,CsvTestOrg\\Dev\n");
			} finally {
				PreparedStatement delete = c.prepareStatement("DELETE FROM Users WHERE User_ID = ?");
				delete.setLong(1, userID);
				delete.executeUpdate();
			}
		}
		assertTrue(out.contains("--== Completed executing CSV PreProcessor ==--"), out);
		assertEquals(List.of("00:11:22:33:44:aa,pc1,desc,Static,192.168.0.5," + userID + "," + (org + 3) + ",1,1"), rows("Terminal.csv"));
		assertEquals(List.of((org + 1) + ",Sales,CsvTestOrg\\Sales,A", (org + 2) + ",CsvTestOrg,CsvTestOrg,A", (org + 3) + ",Dev,CsvTestOrg\\Dev,A"),
				rows("Organization.csv"));
	}

	@Test
	void stopsWhenUserNameIsNotInUsers() throws Exception {
		String out = run("u1,CsvIp3uTest Nobody,,,,,,,,00:11:22:33:44:AA,pc1,,,\n");

		assertTrue(out.contains("UserName : 'CsvIp3uTest Nobody' was not found in database."), out);
		assertFalse(out.contains("Completed executing"), out);
	}
}
