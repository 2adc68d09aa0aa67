/*
 * Drives CSVImportPreprocessor.main end to end: each test writes a user-terminal, a switch-port
 * and a sensor-interface file into a temporary directory, runs main on them and reads the CSV
 * files it writes to the out directory. Expected ids come from each table's maximum in the
 * database of config/db.properties, read before the run, so the checks hold on a database with
 * existing rows. The static error and fatalError flags are reset before each run and checked after
 * it.
 */
package com.selvinia.mobius.tool.csvip2.csvpreprocessortool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.db.DBConfigParser;
import com.selvinia.db.DBConnectionFactory;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the full preprocessor through main on files written here, against the database of
 * config/db.properties.
 */
class CSVImportPreprocessorTest {

	/**
	 * Header lines only; the switch-port rows below carry more fields than SP_HEAD names.
	 */
	static final String UT_HEAD = "#ID,Name,Kana,Mail,Address,Tel,Memo,OrgName,OrgPath,MAC,TermName,TermDesc,Alloc,IP,TOrgName,TOrgPath,GName,GPath,NName,NPath\n";
	static final String SP_HEAD = "#Switch,IP,Desc,Product,Serial,Part,OS,Contact,Status,GName,GPath,OrgName,OrgPath,PortNo,PortName\n";
	static final String SI_HEAD = "#Host,IP,Desc,GName,GPath,OrgName,OrgPath,ServiceType,AppType,Param1,Param2,NName,NPath,NetName,NetAddress,Mask\n";

	@TempDir
	Path dir;

	static Connection connect() throws Exception {
		DBConfigParser parser = new DBConfigParser();
		parser.load("config/db.properties");
		return new DBConnectionFactory(parser.getConfigValue()).createDBConnection();
	}

	static long max(String column, String table) throws Exception {
		// COALESCE makes an empty table give 0, so the first new id expected is 1.
		try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery("SELECT COALESCE(MAX(" + column + "),0) FROM " + table)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	private void run(String userTerminal, String switchPort, String sensorInterface) throws Exception {
		Files.writeString(dir.resolve("ut.csv"), userTerminal);
		Files.writeString(dir.resolve("sp.csv"), switchPort);
		Files.writeString(dir.resolve("si.csv"), sensorInterface);
		// The flags are static and outlive a run, so they are cleared before each one.
		CSVImportPreprocessor.fatalError = false;
		CSVImportPreprocessor.error = false;
		// main takes the output directory, then the user-terminal, sensor-interface and
		// switch-port files, which is not the order of run's parameters.
		CSVImportPreprocessor.main(new String[] { dir.resolve("out").toString(), dir.resolve("ut.csv").toString(),
				dir.resolve("si.csv").toString(), dir.resolve("sp.csv").toString() });
	}

	private List<String> rows(String file) throws Exception {
		List<String> lines = Files.readAllLines(dir.resolve("out").resolve(file), Charset.forName(CSVFileCreation.WRITE_JAPANESE_ENCODING));
		// The first line of each output file is dropped as its header, so an empty list means no
		// data rows.
		return lines.subList(1, lines.size());
	}

	@Test
	void convertsUserTerminalSwitchPortAndSensorInterfaceFiles() throws Exception {
		long user = max("User_ID", "Users"), gloc = max("glocation_id", "glocation"), nloc = max("nlocation_id", "nlocation");
		long org = max("organization_id", "organization"), sw = max("Switch_ID", "Switch"), port = max("port_id", "Port");
		long net = max("Network_ID", "Network"), sensor = max("ID", "Server"), service = max("Service_ID", "Service");
		run(UT_HEAD + "u1,CsvTest User,kana,u@x,addr,123,memo,Sales,CsvTestOrg\\Sales,00:11:22:33:44:AA,pc1,desc,static,192.168.0.5,Dev,CsvTestOrg\\Dev,,CsvTestG\\Floor1,,CsvTestN\\Lan1\n",
				SP_HEAD + "sw1,10.99.0.3,d,p,s,pn,os,c,none,,CsvTestG\\Rack,,CsvTestOrg,1,Gi0/1,10,copper,none,none,lan,10.99.0.0,255.255.255.0,10.99.0.1,,CsvTestG\\Rack,,CsvTestN\\Lan2,Switch,SwiMon\n",
				SI_HEAD + "sens1,10.99.0.2,d,,CsvTestG,,CsvTestOrg,Sensor,AppX,p1,eth0,,CsvTestN,lan,10.99.0.0,255.255.255.0,10.99.0.1\n");

		assertFalse(CSVImportPreprocessor.fatalError);
		assertFalse(CSVImportPreprocessor.error);
		// New ids are max + 1 upward per table: CsvTestOrg\Sales gets org+1, CsvTestOrg org+2 and
		// CsvTestOrg\Dev org+3. Glocations and nlocations likewise get three new ids, which is why
		// each location file holds three rows.
		assertEquals(List.of((user + 1) + ",u1,CsvTest User,kana,u@x,addr,123,memo," + (org + 1)), rows("User.csv"));
		// The MAC is lower-cased and "static" becomes Static.
		assertEquals(List.of("00:11:22:33:44:aa,pc1,desc,Static,192.168.0.5," + (user + 1) + "," + (org + 3) + "," + (gloc + 1) + "," + (nloc + 1)), rows("Terminal.csv"));
		assertEquals(List.of((sw + 1) + ",sw1,10.99.0.3,d,p,s,pn,os,c,none," + (org + 2) + "," + (gloc + 3)), rows("Switch.csv"));
		assertEquals(List.of((port + 1) + ",1,Gi0/1,10,copper,none,none," + (net + 1) + "," + (sw + 1) + "," + (gloc + 3) + "," + (nloc + 3)), rows("Port.csv"));
		assertEquals(List.of((net + 1) + ",lan,10.99.0.0,255.255.255.0,10.99.0.1,A"), rows("Network.csv"));
		assertEquals(List.of((sensor + 1) + ",sens1,10.99.0.2,d," + (org + 2) + "," + (gloc + 2)), rows("Sensor.csv"));
		// The switch port's service is written before the sensor's; each refers to its port or
		// sensor, network and nlocation by the new ids.
		assertEquals(List.of((service + 1) + ",Switch,SwiMon," + (port + 1) + ",Gi0/1,," + (sw + 1) + "," + (net + 1) + "," + (nloc + 3),
				(service + 2) + ",Sensor,AppX,p1,eth0," + (sensor + 1) + ",," + (net + 1) + "," + (nloc + 2)), rows("Interface.csv"));
		assertEquals(3, rows("GLocation.csv").size());
		assertEquals(3, rows("Organization.csv").size());
		assertEquals(3, rows("NLocation.csv").size());
	}

	@Test
	void pathInDatabaseKeepsItsIdWithFlagIAndNewPathGetsMaxPlusOneWithFlagA() throws Exception {
		// A glocation stored at max + 1, so the new path in the file must take known + 1.
		long known = max("glocation_id", "glocation") + 1;
		try (Connection c = connect()) {
			PreparedStatement insert = c.prepareStatement("INSERT INTO glocation (glocation_id, display_name, path) VALUES (?, 'CsvTestKnown', 'CsvTestKnown')");
			insert.setLong(1, known);
			insert.executeUpdate();
			try {
				run(UT_HEAD + "u1,CsvTest User,,,,,,,,00:11:22:33:44:AA,pc1,,,,,,,CsvTestKnown\\New,,\n", SP_HEAD, SI_HEAD);
			} finally {
				PreparedStatement delete = c.prepareStatement("DELETE FROM glocation WHERE glocation_id = ?");
				delete.setLong(1, known);
				delete.executeUpdate();
			}
		}
		// The new child path comes first with id known + 1 and flag A; the stored parent keeps id
		// known with flag I.
		assertEquals(List.of((known + 1) + ",New,CsvTestKnown\\New,A", known + ",CsvTestKnown,CsvTestKnown,I"), rows("GLocation.csv"));
	}

	/** Switches, ports and terminals are told apart by all of their key values, not by the joined text. */
	@Test
	void keysWhoseJoinedTextMeetsStayApart() throws Exception {
		// %s fills PortNo and PortName.
		String port = ",d,p,s,pn,os,c,none,,CsvTestG\\Rack,,CsvTestOrg,%s,10,copper,none,none,lan,10.99.0.0,255.255.255.0,10.99.0.1,,CsvTestG\\Rack,,CsvTestN\\Lan2,Switch,SwiMon\n";
		run(UT_HEAD + "u1,CsvTest User,,,,,,,,00:11:22:33:44:AA,pc1,,,\nu1,CsvTest User,,,,,,,,00:11:22:33:44:aa,pc1,,,\n",
				SP_HEAD + "sw1,10.99.0.34" + String.format(port, "1,1/2") + "sw1,10.99.0.34" + String.format(port, "11,/2")
						+ "sw11,0.99.0.34" + String.format(port, "1,1/2"), SI_HEAD);

		assertEquals(1, rows("Terminal.csv").size());
		assertEquals(2, rows("Switch.csv").size());
		assertEquals(3, rows("Port.csv").size());
	}

	@Test
	void quotedValueSpanningTwoLinesIsOneRecord() throws Exception {
		// The quoted description holds a line break; both lines form one record, the break turns
		// into a space, and the empty allocation becomes Dynamic.
		run(UT_HEAD + "u1,CsvTest User,,,,,,,,00:11:22:33:44:AA,pc1,\"first\nsecond\",,,\nu2,CsvTest User2,,,,,,,,00:11:22:33:44:BB,pc2,third,,,\n", SP_HEAD, SI_HEAD);

		assertFalse(CSVImportPreprocessor.error);
		List<String> terminals = rows("Terminal.csv");
		assertEquals(2, terminals.size());
		assertTrue(terminals.get(0).startsWith("00:11:22:33:44:aa,pc1,first second,Dynamic,"), terminals.get(0));
		assertTrue(terminals.get(1).startsWith("00:11:22:33:44:bb,pc2,third,"), terminals.get(1));
	}

	@Test
	void badTerminalIpListOrEmptyMandatoryItemSetsErrorAndSkipsTheLine() throws Exception {
		// Only the first line is valid: the second repeats an IP in its list, the third has an
		// octet of 256 and the fourth has no MAC. Each sets error and is skipped without making
		// the run fatal.
		run(UT_HEAD + "u1,CsvTest User,,,,,,,,00:11:22:33:44:AA,pc1,,static,10.0.0.1\n"
				+ "u2,CsvTest User,,,,,,,,00:11:22:33:44:BB,pc2,,static,\"10.0.0.1,10.0.0.1\"\n"
				+ "u3,CsvTest User,,,,,,,,00:11:22:33:44:CC,pc3,,static,10.0.0.256\n"
				+ "u4,CsvTest User,,,,,,,,,pc4,,static,10.0.0.4\n", SP_HEAD, SI_HEAD);

		assertTrue(CSVImportPreprocessor.error);
		assertFalse(CSVImportPreprocessor.fatalError);
		assertEquals(1, rows("Terminal.csv").size());
		assertTrue(rows("Terminal.csv").get(0).startsWith("00:11:22:33:44:aa,"));
	}

	@Test
	void firstLineWithTooFewColumnsIsFatal() throws Exception {
		// A header with three columns is fatal, and no terminal row is written.
		run("#ID,Name,Kana\nu1,CsvTest User,,,,,,,,00:11:22:33:44:AA,pc1,,,\n", SP_HEAD, SI_HEAD);

		assertTrue(CSVImportPreprocessor.fatalError);
		assertEquals(0, rows("Terminal.csv").size());
	}
}
