/*
 * End-to-end tests of the manager, run as a separate JVM whose working directory is the shared
 * temporary directory, driven through RMI requests and pushed notices. startServer builds that
 * directory and launches the server once for the whole class. It then logs in the admin connector
 * and opens two bundles: adminBundle is created before PollingMode is set to false, and bare is
 * created while it is false. Every test shares these static fields and the server's state, such as
 * logged-in accounts, written settings and files. The helpers value, bare, login, listen,
 * awaitValue and search wrap the request, response and listener plumbing. Only the stop test
 * carries @Order, at Integer.MAX_VALUE, so it runs after all the others, because it ends the
 * shared server.
 */
package com.selvinia.mobius.manager;

import static org.junit.jupiter.api.Assertions.*;

import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.RequestObject;
import com.selvinia.framework.communication.client.CommunicatorBundle;
import com.selvinia.framework.communication.client.CommunicatorBundleFactory;
import com.selvinia.framework.platform.core.Account;
import com.selvinia.framework.platform.core.AuthRequestObject;
import com.selvinia.framework.platform.core.CodeConstants;
import com.selvinia.framework.platform.core.MapFileBuffer;
import com.selvinia.framework.platform.core.MonitoredPeer;
import com.selvinia.framework.platform.core.MonitoredStatus;
import com.selvinia.framework.platform.core.RemoteFileValue;
import com.selvinia.framework.platform.station.AccountVerifier;
import com.selvinia.framework.platform.station.LogOperationCondition;
import com.selvinia.framework.platform.station.MonitorManager;
import com.selvinia.framework.platform.station.NetworkService;
import com.selvinia.framework.platform.station.ProcessControllable;
import com.selvinia.framework.platform.station.RemoteServerConnector;
import com.selvinia.framework.utils.MDEncoder;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.dgc.VMID;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The manager runs as its README runs it, KOBANManager.main in a
 * JVM of its own on 127.0.0.1, in a directory holding a copy of config/ (with a free RMI port),
 * lib/ with the project jar and a plug-in jar, and config/accounts.prop from LoginHandler.main.
 * Requests go through RemoteServerConnector (logged in as admin, polling listener) and through a
 * bare CommunicatorBundle with an RMI ClientListener that sends accounts of its own making.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KOBANManagerTest {

	/**
	 * A digest of the plain password. Logins send this value, and the account file holds the
	 * digest of it, so the plain text is digested twice.
	 */
	static final String PASSWORD = digest("CHANGE_ME");

	/**
	 * One directory for the whole class, used as the server's working directory, so files the
	 * server writes (status, session.conf, maps, plug-in markers) are read from here.
	 */
	@TempDir
	static Path dir;

	static Process server;
	static int port;
	static RemoteServerConnector admin;
	static CommunicatorBundle adminBundle;
	static CommunicatorBundle bare;
	/**
	 * Every process launched through start, including the SSL server and the one from
	 * NotificationRequestTest, is recorded here so stopServers can kill it.
	 */
	static List<Process> started = new ArrayList<>();

	@BeforeAll
	static void startServer() throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		port = freePort();
		// The ACL value is used by loginRules, and the property named after Disabled is checked by
		// pluginServicesFromManifest.
		server = start(dir, port, "-Dcom.selvinia.mobius.manager.Exclusive=true",
				"-Dcom.selvinia.mobius.manager.ACL=127.0.0.0/255.255.255.0", "-D" + Disabled.class.getName() + "=false");
		admin = new RemoteServerConnector(port);
		// This admin session is the one send and value go through for the rest of the class.
		assertEquals("platform.S0000000", admin.connect("127.0.0.1:" + port, "admin", PASSWORD).getResponseCode());
		adminBundle = CommunicatorBundleFactory.createCommunicatorBundle("127.0.0.1", port, CodeConstants.BIND_NAME);
		// The property is set only while bare is created and connected, then cleared, so it does
		// not affect bundles made later in this JVM.
		System.setProperty("com.selvinia.framework.PollingMode", "false");
		bare = CommunicatorBundleFactory.createCommunicatorBundle("localhost", port, CodeConstants.BIND_NAME);
		assertEquals("com.selvinia.framework.S0000000", bare.getRequestDispatcher().connect().getResponseCode());
		System.clearProperty("com.selvinia.framework.PollingMode");
	}

	@AfterAll
	static void stopServers() throws InterruptedException {
		for (Process process : started) {
			// waitFor makes each kill finish before JUnit removes the temporary directory the
			// processes work in.
			process.destroyForcibly().waitFor();
		}
	}

	/** The start writes its status; a start without its settings fails at once with exit code 1. */
	@Test
	void startWritesStatusAndFailsClearlyWithoutSettings() throws Exception {
		Properties status = new Properties();
		// start returned only after this file existed, so it can be read straight away.
		try (Reader in = Files.newBufferedReader(dir.resolve(ProcessControllable.DEFAULT_STATUS_FILE))) {
			status.load(in);
		}
		assertNotNull(status.getProperty("BOOTUP_TIME"));

		// The empty directory has no config, so the manager cannot start. java sends its output to
		// server.out in that directory, which is where the message is read from.
		Path empty = Files.createDirectories(dir.resolve("empty"));
		Process failing = java(empty, KOBANManager.class.getName()).start();
		assertTrue(failing.waitFor(60, TimeUnit.SECONDS));
		assertEquals(1, failing.exitValue());
		assertTrue(Files.readString(empty.resolve("server.out")).contains("could not start"));
	}

	/** LoginHandler.main writes config/accounts.prop with the admin password digested twice. */
	@Test
	void loginHandlerWritesAccountFile() throws Exception {
		// The account file is a serialized Properties, so it is read with ObjectInputStream
		// instead of Properties.load.
		try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(dir.resolve(AccountVerifier.ACCOUNT_FILE)))) {
			assertEquals(digest(PASSWORD), ((Properties) in.readObject()).getProperty("admin"));
		}
	}

	/** Login status, logout and the login rules (password, account, ACL, exclusive, no login, request password). */
	@Test
	void loginRules() {
		// The status query answers S0000100 while admin is logged in. After the logout below it
		// answers S0000101, and after the re-login S0000100 again.
		assertEquals("platform.S0000100", send("platform.Q0000100", null).getResponseCode());
		assertEquals("platform.E0000002", login("admin", digest("wrong"), "127.0.0.1"));
		assertEquals("platform.E0000001", login("nobody", PASSWORD, "127.0.0.1"));
		assertEquals("platform.E0000004", login("admin", PASSWORD, "127.0.1.1"));
		assertEquals("platform.E0000003", login("admin", PASSWORD, "127.0.0.2"));
		// A request sent through bare as an account that is not logged in gets S0000101, the same
		// code the status query gives after logout, not the account list.
		assertEquals("platform.S0000101", bare("platform.Q0000110", new Account("admin", PASSWORD, "127.0.0.2"), null));
		assertEquals("platform.S0000101", bare("platform.Q0000110", new Account("admin", digest("wrong"), "127.0.0.1"), null));

		Account here = new Account("admin", PASSWORD, "127.0.0.1");
		// The logout goes through bare but ends the session the admin connector uses too. The
		// re-login through bare restores it, and later tests that call send depend on that
		// re-login.
		assertEquals("platform.S0000300", bare("platform.Q0000300", here, null));
		assertEquals("platform.S0000101", send("platform.Q0000100", null).getResponseCode());
		assertEquals("platform.S0000000", login("admin", PASSWORD, "127.0.0.1"));
		assertEquals("platform.S0000100", send("platform.Q0000100", null).getResponseCode());
	}

	/** List accounts, change a password (which adds an unknown name), delete an account. */
	@Test
	void accounts() {
		assertTrue(((Properties) value("platform.Q0000110", null, "platform.S0000110")).containsKey("admin"));
		Account operator = new Account("operator", digest("secret"), "127.0.0.1");
		// Q0000200 gives the unknown name "operator" an account, which is why its login then
		// succeeds.
		value("platform.Q0000200", operator, "platform.S0000200");
		assertEquals("platform.S0000000", login("operator", digest("secret"), "127.0.0.1"));
		value("platform.Q0000120", operator, "platform.S0000120");
		// After the delete, the login gets the same code as the unknown account "nobody" in
		// loginRules.
		assertEquals("platform.E0000001", login("operator", digest("secret"), "127.0.0.1"));
	}

	/** Session settings kept in config/session.conf, server properties, status pushes. */
	@Test
	void sessionSettingsStatusAndSubscription() throws Exception {
		// The second field is in seconds when read and in minutes when written. The default 10800
		// s is 180 min, and writing "30" reads back as 30 × 60 = 1800, which is also what
		// session.conf holds.
		assertArrayEquals(new String[] {"false", "10800"}, (String[]) value("platform.Q0000500", null, "platform.S0000500"));
		value("platform.Q0000510", new String[] {"true", "30"}, "platform.S0000510");
		assertArrayEquals(new String[] {"true", "1800"}, (String[]) value("platform.Q0000500", null, "platform.S0000500"));
		assertTrue(Files.readString(dir.resolve("config/session.conf")).contains("TIMEOUT=1800"));
		// A non-numeric timeout is refused. With a null expected code, value returns the code's
		// tail.
		assertEquals("E0000510", value("platform.Q0000510", new String[] {"true", "x"}, null));

		Properties properties = (Properties) value("platform.Q0000600", null, "platform.S0000600");
		// The admin session opened in startServer shows up as name@address in the server
		// properties.
		assertTrue(properties.getProperty("LOGIN_ACCOUNTS").contains("admin@127.0.0.1"), properties.toString());
		// The listener is registered before the subscription so the first push cannot be missed.
		// The 40 s wait leaves 10 s over the 30 s interval.
		BlockingQueue<GenericResponse> notices = listen(adminBundle, "platform.L0000630");
		value("platform.Q0000610", null, "platform.S0000610");
		GenericResponse notice = notices.poll(40, TimeUnit.SECONDS);
		assertNotNull(notice, "no status notice within the 30 s interval");
		assertNotNull(((Properties) notice.getResponseValue()).getProperty("UPDATE_TIME"));
		value("platform.Q0000620", null, "platform.S0000620");
	}

	/** The alive check, and a MonitorManager telling the live station from a dead port. */
	@Test
	void aliveCheckAndPeerMonitoring() throws Exception {
		// The alive check answers with the server's name.
		assertEquals("KOBANManager", value("platform.Q0000900", null, "platform.S0000900"));
		// Nothing listens on this freshly freed port, so the monitor should report it DEAD.
		int deadPort = freePort();
		BlockingQueue<MonitoredStatus> statuses = new LinkedBlockingQueue<>();
		MonitorManager monitor = new MonitorManager("test") {
			// Each monitoring pass hands its results here, and they are queued for the polling
			// loop below.
			protected void notifyEndPoint(MonitoredStatus[] results) {
				statuses.addAll(Arrays.asList(results));
			}
		};
		monitor.setInterval(1);
		monitor.addPeer(new MonitoredPeer("127.0.0.1", port));
		monitor.addPeer(new MonitoredPeer("127.0.0.1", deadPort));
		monitor.start();
		Map<Integer, Integer> seen = new HashMap<>();
		long end = System.currentTimeMillis() + 30000;
		// The map keeps only the latest status per port. The loop ends once the live port's latest
		// is ALIVE and the dead port's is DEAD, or after 30 s, and the assertions check whatever
		// was seen last.
		while (System.currentTimeMillis() < end
				&& !(seen.getOrDefault(port, 0) == MonitoredStatus.ALIVE && seen.getOrDefault(deadPort, 0) == MonitoredStatus.DEAD)) {
			MonitoredStatus status = statuses.poll(1, TimeUnit.SECONDS);
			if (status != null) {
				seen.put(status.getPort(), status.getStatus());
			}
		}
		// The monitor is stopped before asserting, so a failed assertion does not leave it
		// polling.
		monitor.stop();
		assertEquals(MonitoredStatus.ALIVE, seen.get(port));
		assertEquals(MonitoredStatus.DEAD, seen.get(deadPort));
	}

	/** Licence codes are stored, read and deleted, and no code passes validation. */
	@Test
	void licenceCodesAreKeptButNeverValid() {
		// The class object is the key the code is stored under. Reading, validating and deleting
		// all use the same key.
		value("platform.Q0000710", new Object[] {KOBANManager.class, "CODE-1"}, "platform.S0000710");
		assertEquals("CODE-1", value("platform.Q0000700", KOBANManager.class, "platform.S0000700"));
		// With a null expected code, value returns the response code's tail, so the refusal is
		// compared as "E0000730".
		assertEquals("E0000730", value("platform.Q0000730", new Object[] {KOBANManager.class, "HEADER"}, null));
		assertEquals("E0000740", value("platform.Q0000740", new String[] {"HEADER", "CODE-1"}, null));
		value("platform.Q0000720", KOBANManager.class, "platform.S0000720");
		// After the delete, reading still succeeds, but with a null value.
		assertNull(value("platform.Q0000700", KOBANManager.class, "platform.S0000700"));
	}

	/** An upload keeps the replaced files as dated backups; fetch returns the new one, only from config/maps. */
	@Test
	void mapUploadBackupAndFetch() throws Exception {
		value("platform.Q0000410", new Object[] {"area1.cf", map("cf1", "disp1")}, "platform.S0000410");
		// The second upload replaces the first. The first had nothing to replace, so exactly two
		// backups, cf1 and disp1, are expected.
		value("platform.Q0000410", new Object[] {"area1.cf", map("cf2", "disp2")}, "platform.S0000410");
		MapFileBuffer fetched = (MapFileBuffer) value("platform.Q0000400", "config/maps/area1.cf", "platform.S0000400");
		assertEquals("cf2", new String(fetched.getCFData("UTF-8"), "UTF-8"));
		assertEquals("disp2", new String(fetched.getDispData("UTF-8"), "UTF-8"));
		List<String> backups = new ArrayList<>();
		for (File f : dir.resolve("config/maps").toFile().listFiles()) {
			// The backup names are the base name, then an 8-digit and a 6-digit group, then the
			// original extension.
			if (f.getName().matches("area1_\\d{8}_\\d{6}\\.(cf|disp)")) {
				backups.add(Files.readString(f.toPath()).trim());
			}
		}
		// listFiles gives no fixed order, so the contents are sorted: "cf1" comes before "disp1".
		backups.sort(null);
		assertEquals(List.of("cf1", "disp1"), backups);
		// A path outside config/maps is refused even though the file exists.
		assertEquals("E0000400", value("platform.Q0000400", "config/ports.conf", null));
	}

	/** The host session information. */
	@Test
	void hostSessionInformation() {
		assertTrue(value("platform.session.Q0000400", null, "platform.session.S0000400") instanceof Properties);
	}

	/** Browsing the server's files. */
	@Test
	void remoteFileBrowsing() throws Exception {
		// Paths are relative to the server's working directory. The Boolean is the listing
		// request's second argument.
		RemoteFileValue[] files = (RemoteFileValue[]) value("platform.remotefile.Q000003", new Object[] {"config", Boolean.FALSE},
				"platform.remotefile.S000003");
		assertTrue(Arrays.stream(files).anyMatch(f -> f.getName().equals("ports.conf")));
		assertTrue(((RemoteFileValue) value("platform.remotefile.Q000001", "config/ports.conf", "platform.remotefile.S000001")).isFile());
		String empty = Files.createDirectories(dir.resolve("empty")).toString();
		// An absolute path to a directory with no files gives an empty array, not null.
		assertEquals(0, ((RemoteFileValue[]) value("platform.remotefile.Q000007", empty, "platform.remotefile.S000007")).length);
	}

	/** The operation log written by the hook, searched by time and account; its retention setting. */
	@Test
	void operationLogSearchAndRetention() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<String[]> rows = search(today + " 00:00:00", today + " 23:59:59", "admin");
		// Columns 2, 4 and 5 of a row hold the account, the operation and the result. The admin
		// login in startServer leaves a LOGIN SUCCESS row for today.
		assertTrue(rows.stream().anyMatch(row -> row[2].equals("admin") && row[4].equals("LOGIN") && row[5].equals("SUCCESS")));
		assertTrue(search(today + " 00:00:00", today + " 23:59:59", "nobody").isEmpty());
		assertTrue(search("2000-01-01 00:00:00", "2000-01-02 00:00:00", "admin").isEmpty());

		// The retention setting is a unit and a count, read back unchanged.
		value("platform.Q0001022", new String[] {"Month", "6"}, "platform.S0001022");
		assertArrayEquals(new String[] {"Month", "6"}, (String[]) value("platform.Q0001023", null, "platform.S0001023"));
	}

	/** A notice reaches both the polling (socket) listener and the RMI ClientListener. */
	@Test
	void pushesReachSocketAndRmiListeners() throws Exception {
		BlockingQueue<GenericResponse> polled = listen(adminBundle, "platform.L0000740");
		BlockingQueue<GenericResponse> called = listen(bare, "platform.L0000740");
		// Account.class keys this code, so the notice can be told apart from other L0000740
		// pushes, such as those from the licence test. awaitValue skips the non-matching ones.
		value("platform.Q0000710", new Object[] {Account.class, "CODE-2"}, "platform.S0000710");
		awaitValue(polled, Account.class);
		awaitValue(called, Account.class);
		// The code is deleted afterwards, leaving the stored codes as they were before this test.
		value("platform.Q0000720", Account.class, "platform.S0000720");
	}

	/** The plug-in services named in the jar manifest start, except the one switched off by -D. */
	@Test
	void pluginServicesFromManifest() {
		// Each plug-in marks its start with a directory in the server's working directory.
		// Disabled was switched off by the -D option in startServer.
		assertTrue(Files.exists(dir.resolve(Plugin.class.getName() + ".started")));
		assertFalse(Files.exists(dir.resolve(Disabled.class.getName() + ".started")));
	}

	/** With SSLMode the station is reached over SSL. */
	@Test
	void sslMode() throws Exception {
		Path ssl = Files.createDirectories(dir.resolve("ssl"));
		String keyStore = ssl.resolve("keystore.p12").toString();
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-keyalg", "RSA", "-alias", "manager", "-dname", "CN=127.0.0.1", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", keyStore, "-storepass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		System.setProperty("javax.net.ssl.trustStore", keyStore);
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		int sslPort = freePort();
		// A second server in its own directory and on its own port. start records it in started,
		// so stopServers kills it.
		start(ssl, sslPort, "-Dcom.selvinia.mobius.manager.SSLMode=true", "-Djavax.net.ssl.keyStore=" + keyStore,
				"-Djavax.net.ssl.keyStorePassword=changeit");
		RemoteServerConnector connector = new RemoteServerConnector(sslPort);
		assertEquals("platform.S0000000", connector.connect("127.0.0.1:" + sslPort, "admin", PASSWORD).getResponseCode());
		assertEquals("platform.S0000900", connector.processRequest(new RequestObject("platform.Q0000900", null)).getResponseCode());
	}

	/** The stop and the server-down notice: data/StopDirective.ctl stops the manager, which tells its clients. */
	@Test
	@Order(Integer.MAX_VALUE)
	void stopFileStopsServerAndNotifiesClients() throws Exception {
		BlockingQueue<GenericResponse> polledDown = new LinkedBlockingQueue<>();
		BlockingQueue<GenericResponse> calledDown = new LinkedBlockingQueue<>();
		// Down listeners are added before the stop file appears, so the notice cannot arrive
		// before they exist.
		adminBundle.getClientListenerFinder().addDownListener(polledDown::add);
		bare.getClientListenerFinder().addDownListener(calledDown::add);
		Files.createFile(dir.resolve(ProcessControllable.DEFAULT_STOP_CTL_FILE));
		assertTrue(server.waitFor(60, TimeUnit.SECONDS), "not stopped within two check intervals");
		assertEquals(0, server.exitValue());
		// Each bundle, polling and RMI, gets the same down code within 5 s.
		assertEquals("com.selvinia.framework.E0000000", polledDown.poll(5, TimeUnit.SECONDS).getResponseCode());
		assertEquals("com.selvinia.framework.E0000000", calledDown.poll(5, TimeUnit.SECONDS).getResponseCode());
	}

	/** A plug-in network service that leaves a file in the server's directory when it starts. */
	public static class Plugin implements NetworkService {
		public String getName() {
			return getClass().getName();
		}

		public boolean start() {
			// The working directory is the server's home, so the marker lands there. mkdir's
			// result is start's result, so the start fails if the marker already exists.
			return new File(getName() + ".started").mkdir();
		}

		public void stop() {
		}
	}

	/** A plug-in that the server is told to skip. */
	public static class Disabled extends Plugin {
	}

	/** Prepares the server's directory, writes its accounts with LoginHandler.main and starts it. */
	static Process start(Path home, int rmiPort, String... options) throws Exception {
		Files.createDirectories(home.resolve("config"));
		Files.createDirectories(home.resolve("lib"));
		// Only plain files directly under the project's config/ are copied, not its subfolders.
		// Files.copy fails on an existing target, so each home must be fresh at this level.
		for (File f : new File("config").listFiles(File::isFile)) {
			Files.copy(f.toPath(), home.resolve("config").resolve(f.getName()));
		}
		// ports.conf is rewritten with the chosen RMI port.
		Files.writeString(home.resolve("config/ports.conf"), "RMI_PORT=" + rmiPort + "\n");
		Files.copy(Path.of("lib", "mobius-manager.jar"), home.resolve("lib/mobius-manager.jar"));
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes section = new Attributes();
		section.putValue("NetworkService", Plugin.class.getName() + ", " + Disabled.class.getName());
		manifest.getEntries().put("ServerBase", section);
		// The jar holds only a manifest. Its ServerBase section lists both plug-in classes, and
		// the classes themselves come from the test classpath that java adds.
		new JarOutputStream(Files.newOutputStream(home.resolve("lib/plugins.jar")), manifest).close();
		// LoginHandler must exit with 0 before the server starts, because it writes
		// config/accounts.prop in this home.
		assertEquals(0, java(home, "com.selvinia.framework.platform.station.LoginHandler").start().waitFor());

		// JVM options have to come before the main class name.
		List<String> command = new ArrayList<>(Arrays.asList(options));
		command.add(KOBANManager.class.getName());
		Process process = java(home, command.toArray(new String[0])).start();
		// The process is recorded before the wait, so it is still killed if the startup assertion
		// fails.
		started.add(process);
		long end = System.currentTimeMillis() + 60000;
		while (!Files.exists(home.resolve(ProcessControllable.DEFAULT_STATUS_FILE))) {
			// The wait fails early if the process dies, and the message includes server.out.
			assertTrue(process.isAlive() && System.currentTimeMillis() < end, () -> "server did not start: " + output(home));
			Thread.sleep(200);
		}
		return process;
	}

	/** java with lib/* and the test classes (the plug-ins), run in the given directory. */
	static ProcessBuilder java(Path home, String... arguments) throws Exception {
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				new File("lib").getAbsolutePath() + File.separator + "*" + File.pathSeparator
						+ Path.of(Plugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
				"-Djava.rmi.server.hostname=127.0.0.1", "-Djava.util.prefs.userRoot=" + home.resolve("prefs")));
		command.addAll(Arrays.asList(arguments));
		// stderr is merged into stdout and appended to server.out in home, so several runs in the
		// same home keep all of their output.
		return new ProcessBuilder(command).directory(home.toFile()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(home.resolve("server.out").toFile()));
	}

	static String output(Path home) {
		try {
			// Used only inside failure messages, so a read error is returned as text instead of
			// thrown.
			return Files.readString(home.resolve("server.out"));
		} catch (Exception e) {
			return e.toString();
		}
	}

	static int freePort() throws Exception {
		// Port 0 makes the OS pick a free port. The socket is closed at once, so the caller can
		// bind the port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static String digest(String text) {
		try {
			// Checked exceptions are wrapped so the method can be used in static field
			// initializers and in lambdas.
			return MDEncoder.encode(text);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends a request as the logged-in admin. */
	static GenericResponse send(String code, Object value) {
		return admin.processRequest(new RequestObject(code, value));
	}

	/**
	 * Sends a request as admin and returns the response value; with a null expected code, returns
	 * the response code's part after "platform." instead.
	 */
	static Object value(String code, Object value, String expected) {
		GenericResponse response = send(code, value);
		if (expected == null) {
			// For example, "platform.E0000510" gives "E0000510". Only the part after the last dot
			// is kept.
			return response.getResponseCode().substring(response.getResponseCode().lastIndexOf('.') + 1);
		}
		// The response value is the failure message, so a mismatch shows what the server returned.
		assertEquals(expected, response.getResponseCode(), String.valueOf(response.getResponseValue()));
		return response.getResponseValue();
	}

	/** Sends a request as the given account through the bare bundle; returns the response code. */
	static String bare(String code, Account account, Object value) {
		// The request code appears twice: on the outer request, and on the inner request that
		// AuthRequestObject wraps with the account.
		return bare.getRequestDispatcher().processRequest(
				new RequestObject(code, new AuthRequestObject(account, new RequestObject(code, value)))).getResponseCode();
	}

	static String login(String name, String password, String address) {
		// Every login goes through bare as an account with its own address, not through the admin
		// connector.
		return bare("platform.Q0000000", new Account(name, password, address), null);
	}

	static BlockingQueue<GenericResponse> listen(CommunicatorBundle bundle, String code) {
		BlockingQueue<GenericResponse> queue = new LinkedBlockingQueue<>();
		bundle.getClientListenerFinder().registListener(code, queue::add);
		return queue;
	}

	static void awaitValue(BlockingQueue<GenericResponse> queue, Object expected) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			GenericResponse response = queue.poll(1, TimeUnit.SECONDS);
			// Non-matching pushes on the same code are skipped. The wait polls 1 s at a time until
			// 20 s are up.
			if (response != null && expected.equals(response.getResponseValue())) {
				return;
			}
		}
		fail("no notice carrying " + expected);
	}

	/** Searches the operation log (Q0001011) and gathers the rows of the response and of the pushes. */
	static List<String[]> search(String from, String to, String account) throws Exception {
		// The search request carries the bundle's VMID, so it waits until the bundle has one.
		while (adminBundle.getVMID() == null) {
			Thread.sleep(100);
		}
		// Both listeners are registered before the request is sent, so no row or end notice is
		// missed.
		BlockingQueue<GenericResponse> rows = listen(adminBundle, "platform.L0001012");
		BlockingQueue<GenericResponse> done = listen(adminBundle, "platform.L0001011");
		LogOperationCondition condition = new LogOperationCondition();
		condition.setStartTime(from);
		condition.setEndTime(to);
		condition.setSelectedAccounts(new ArrayList<>(List.of(account)));
		condition.setResult(true);
		VMID vmid = adminBundle.getVMID();
		// The search id joins the start time and the account, so each call in
		// operationLogSearchAndRetention gets a different id. The limit is passed as a Long.
		GenericResponse response = send("platform.Q0001011", new Object[] {condition, "search-" + from + account, Long.valueOf(100), vmid});
		List<String[]> found = new ArrayList<>();
		if ("platform.S0001011".equals(response.getResponseCode())) {
			// The end notice is awaited before the row queue is read, so every pushed row has
			// arrived by then. Rows can come in the response value and in pushes alike.
			assertNotNull(done.poll(20, TimeUnit.SECONDS), "no end-of-search notice");
			if (response.getResponseValue() != null) {
				found.addAll((List<String[]>) response.getResponseValue());
			}
			for (GenericResponse pushed : rows) {
				found.addAll((List<String[]>) pushed.getResponseValue());
			}
		} else {
			// Any other answer must be S0001013, and the search then returns no rows.
			assertEquals("platform.S0001013", response.getResponseCode());
		}
		// The listeners are removed, so pushes of a later search do not land in this call's
		// queues.
		adminBundle.getClientListenerFinder().removeListener("platform.L0001012");
		adminBundle.getClientListenerFinder().removeListener("platform.L0001011");
		return found;
	}

	static MapFileBuffer map(String cf, String disp) throws Exception {
		// The map's cf and disp contents are encoded in UTF-8, the same charset the buffer is told
		// about.
		return new MapFileBuffer(cf.getBytes("UTF-8"), disp.getBytes("UTF-8"), "UTF-8");
	}
}
