package com.selvinia.mobius.manager;

import static com.selvinia.framework.notification.config.NotificationCodeConstants.*;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.RequestObject;
import com.selvinia.framework.notification.EventType;
import com.selvinia.framework.notification.NoticeMailInformer;
import com.selvinia.framework.notification.NotificationConstants;
import com.selvinia.framework.notification.WarningNotice;
import com.selvinia.framework.notification.config.MailConfigValue;
import com.selvinia.framework.platform.station.NetworkService;
import com.selvinia.framework.platform.station.RemoteServerConnector;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Notification settings and notices through the running manager (started as KOBANManagerTest starts it, with the
 * shipped config/server/Notice.conf): the notification requests read and write the settings of
 * the informers the start creates, and a notice handed to those informers inside the server (by
 * the Notifier plug-in) is mailed to an SMTP server on 127.0.0.1 and runs the command as the
 * settings now say.
 */
class NotificationRequestTest {

	/**
	 * The server's working directory. Notifier's relative path "notice" resolves here.
	 */
	@TempDir
	static Path dir;

	static GreenMail smtp;
	static Process server;
	static RemoteServerConnector admin;

	@BeforeAll
	static void startServer() throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		// Port 0 lets GreenMail choose a free port, which is then passed to the server as
		// mail.smtp.port.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		Files.createDirectories(dir.resolve("config/server"));
		// Copied to the same relative path before start. start copies only top-level config files,
		// so it leaves this one in config/server alone.
		Files.copy(Path.of(NotificationConstants.NOTICE_CONF_DEF), dir.resolve(NotificationConstants.NOTICE_CONF_DEF));
		Files.createDirectories(dir.resolve("lib"));
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes section = new Attributes();
		// The manifest names Notifier only. The class itself loads from the test classpath that
		// KOBANManagerTest.java adds.
		section.putValue("NetworkService", Notifier.class.getName());
		manifest.getEntries().put("ServerBase", section);
		new JarOutputStream(Files.newOutputStream(dir.resolve("lib/notifier.jar")), manifest).close();
		int port = KOBANManagerTest.freePort();
		// start also records the process in KOBANManagerTest.started, but this class destroys it
		// itself in stopServer.
		server = KOBANManagerTest.start(dir, port, "-Dmail.smtp.port=" + smtp.getSmtp().getPort());
		admin = new RemoteServerConnector(port);
		assertEquals("platform.S0000000", admin.connect("127.0.0.1:" + port, "admin", KOBANManagerTest.PASSWORD).getResponseCode());
	}

	@AfterAll
	static void stopServer() throws Exception {
		// server is still null if startup failed before it was assigned.
		if (server != null) {
			server.destroyForcibly().waitFor();
		}
		smtp.stop();
	}

	/** The settings written under the informer's name are what its notices are mailed with; unknown names fail. */
	@Test
	void mailSettingsDecideWhatIsSent() throws Exception {
		MailConfigValue shipped = (MailConfigValue) value(RQ_MAIL_READCONF, NoticeMailInformer.NAME, RS_MAIL_READCONF_SUCCESS);
		assertArrayEquals(new String[] {"root@localhost"}, shipped.getRecipients());

		MailConfigValue settings = mailSettings(NoticeMailInformer.NAME, true);
		value(RQ_MAIL_WRITECONF, settings, RS_MAIL_WRITECONF_SUCCESS);
		MailConfigValue read = (MailConfigValue) value(RQ_MAIL_READCONF, NoticeMailInformer.NAME, RS_MAIL_READCONF_SUCCESS);
		assertEquals("[manager@localhost, 127.0.0.1, 7]", Arrays.asList(read.getSender(), read.getSmtpServer(), read.getLimit()).toString());
		int before = smtp.getReceivedMessages().length;
		notice("terminal detected");
		// GreenMail keeps one message per recipient, so the two recipients make two new messages.
		assertTrue(smtp.waitForIncomingEmail(20000, before + 2));
		MimeMessage mail = smtp.getReceivedMessages()[before];
		assertEquals(NoticeMailInformer.SUBJECT, mail.getSubject());
		assertEquals("manager@localhost", mail.getFrom()[0].toString());
		assertEquals("[a@localhost, b@localhost]", Arrays.toString(mail.getAllRecipients()));
		assertEquals("terminal detected", GreenMailUtil.getBody(mail).trim());

		// With notice switched off, the next notice must add no mail, so the count stays at before
		// + 2.
		value(RQ_MAIL_WRITECONF, mailSettings(NoticeMailInformer.NAME, false), RS_MAIL_WRITECONF_SUCCESS);
		notice("not mailed");
		assertEquals(before + 2, smtp.getReceivedMessages().length);

		// A name that no informer has is refused on reading, with a null value, and on writing.
		assertNull(value(RQ_MAIL_READCONF, "nobody", RS_MAIL_READCONF_ERROR));
		value(RQ_MAIL_WRITECONF, mailSettings("nobody", true), RS_MAIL_WRITECONF_ERROR);
	}

	/** The command written to config/command.prop runs on the next notice, a changed one on the one after. */
	@Test
	void commandSettingsDecideWhatRuns() throws Exception {
		Properties shipped = (Properties) value(RQ_CMD_READCONF, null, RS_CMD_READCONF_SUCCESS);
		assertEquals("false", shipped.getProperty(NotificationConstants.COMMAND_ENABLE_KEY));

		// Each pass writes a command that touches a new file, then fires a notice. The second pass
		// shows that the changed setting is used without a restart.
		for (String name : new String[] {"first", "second"}) {
			Properties settings = new Properties();
			settings.setProperty(NotificationConstants.COMMAND_ENABLE_KEY, "true");
			// dir.resolve gives an absolute path, so the command does not depend on the server's
			// working directory.
			settings.setProperty(NotificationConstants.COMMAND_KEY, "touch " + dir.resolve(name));
			value(RQ_CMD_WRITECONF, settings, RS_CMD_WRITECONF_SUCCESS);
			assertEquals(settings.getProperty(NotificationConstants.COMMAND_KEY),
					((Properties) value(RQ_CMD_READCONF, null, RS_CMD_READCONF_SUCCESS)).getProperty(NotificationConstants.COMMAND_KEY));
			notice(name);
			long end = System.currentTimeMillis() + 20000;
			while (!Files.exists(dir.resolve(name))) {
				assertTrue(System.currentTimeMillis() < end, name + " command did not run");
				Thread.sleep(100);
			}
		}

		Properties outside = new Properties();
		// A command file path that climbs out of config with ".." is refused, and nothing is
		// written outside.
		outside.setProperty(NotificationConstants.COMMAND_FILE, "config/../outside.prop");
		value(RQ_CMD_WRITECONF, outside, RS_CMD_WRITECONF_ERROR);
		assertFalse(Files.exists(dir.resolve("outside.prop")));
	}

	/** A plug-in that hands a notice to the server's informers whenever the file "notice" appears, then deletes it. */
	public static class Notifier implements NetworkService, Runnable {
		public String getName() {
			return getClass().getName();
		}

		public boolean start() {
			// A daemon thread, so the polling loop does not keep the server JVM alive when it
			// stops.
			Thread thread = new Thread(this);
			thread.setDaemon(true);
			thread.start();
			return true;
		}

		public void stop() {
		}

		public void run() {
			Path request = Path.of("notice");
			try {
				while (true) {
					if (Files.exists(request)) {
						WarningNotice notice = new WarningNotice(EventType.DETECTED, "127.0.0.1");
						notice.setMessage(Files.readString(request));
						// The informers are the static ones the server's start created, so the
						// settings written by the requests apply to this notice.
						KOBANManager.mailInformer.notify(notice);
						KOBANManager.commandInvoker.notify(notice);
						// The file is deleted only after both informers have been handed the
						// notice, so its disappearance tells notice they have it.
						Files.delete(request);
					}
					Thread.sleep(100);
				}
			} catch (Exception e) {
				// Any exception ends the polling loop. Its trace goes to the server's output,
				// which is server.out.
				e.printStackTrace();
			}
		}
	}

	/** Hands a notice with this message to the server's informers and waits until they have taken it. */
	static void notice(String message) throws Exception {
		Path request = dir.resolve("notice");
		// Writing to a temporary name and then moving it atomically means Notifier never reads a
		// half-written message.
		Files.move(Files.writeString(dir.resolve("notice.tmp"), message), request, StandardCopyOption.ATOMIC_MOVE);
		long end = System.currentTimeMillis() + 20000;
		while (Files.exists(request)) {
			assertTrue(System.currentTimeMillis() < end, "the notice was not taken");
			Thread.sleep(100);
		}
	}

	static MailConfigValue mailSettings(String name, boolean notice) {
		MailConfigValue settings = new MailConfigValue();
		settings.setKeyName(name);
		settings.setNotice(notice);
		settings.setSmtpServer("127.0.0.1");
		settings.setSender("manager@localhost");
		settings.setRecipients(new String[] {"a@localhost", "b@localhost"});
		// The limit is set as a string, which is why mailSettingsDecideWhatIsSent compares it as
		// "7".
		settings.setLimit("7");
		return settings;
	}

	/** Sends a request as admin, checks the response code and returns the response value. */
	static Object value(String code, Object value, String expected) {
		GenericResponse response = admin.processRequest(new RequestObject(code, value));
		// The response value is the failure message, so a wrong code shows what the server
		// returned.
		assertEquals(expected, response.getResponseCode(), String.valueOf(response.getResponseValue()));
		return response.getResponseValue();
	}
}
