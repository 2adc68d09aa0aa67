package com.selvinia.framework.logging;

import static org.junit.jupiter.api.Assertions.*;

import com.selvinia.mobius.utils.logger.Logger;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Logging settings as the UI changes them (Logger.writeToFile then reSetProperties), the levels
 * LoggerFactory gives by name, and the daily files of DailyFileHandler. config/logging.properties is
 * restored after each test. APPEND=true keeps the files under log/.
 */
class LoggerFactoryTest {

	private static final Path CONFIG = Path.of("config/logging.properties");

	@TempDir
	Path dir;

	private byte[] saved;

	@BeforeEach
	void save() throws Exception {
		saved = Files.readAllBytes(CONFIG);
	}

	@AfterEach
	void restore() throws Exception {
		Files.write(CONFIG, saved);
		Logger.listener = null;
		Logger.reSetProperties(load());
	}

	private static Properties load() throws Exception {
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream(CONFIG.toFile())) {
			prop.load(in);
		}
		return prop;
	}

	/** Saved settings are read back from the file; the reset turns debug on and tells the listener. */
	@Test
	void settingsAreSavedAndApplied() throws Exception {
		Properties prop = new Properties();
		prop.setProperty("DEBUG", "true");
		prop.setProperty("APPEND", "true");
		prop.setProperty("ALERT_LOG", " 5 ");
		final List events = new ArrayList();
		Logger.listener = (PropertyChangeEvent event) -> events.add(event.getPropertyName() + "=" + event.getNewValue());
		assertTrue(Logger.writeToFile(prop));
		Logger.reSetProperties(load());
		assertEquals(prop, Logger.getProperties());
		assertTrue(Logger.isDebugOn());
		assertEquals(List.of("ALERT_LOG=5"), events);

		String marker = "debug line " + System.nanoTime();
		Logger.MANAGER.fine(marker);
		for (Handler handler : Logger.MANAGER.getHandlers()) {
			handler.flush();
		}
		boolean found = false;
		for (File file : new File("log").listFiles((d, name) -> name.startsWith("debug.log") && !name.endsWith(".lck"))) {
			found |= Files.readString(file.toPath()).contains(marker);
		}
		assertTrue(found, "FINE message in log/debug.log");
	}

	/** EVENT stays at INFO and EXCEPTION at ALL; others follow DEBUG unless their key names a level; a bad level is ignored. */
	@Test
	void levelsByName() throws Exception {
		Properties prop = new Properties();
		prop.setProperty("APPEND", "true");
		prop.setProperty("SMTP", "WARNING");
		prop.setProperty("DHCP", "LOUD");
		prop.setProperty("ALERT_LOG", " ");
		final List events = new ArrayList();
		Logger.listener = (PropertyChangeEvent event) -> events.add(event);
		Logger.reSetProperties(prop);
		assertEquals(Level.INFO, Logger.EVENT.getLevel());
		assertEquals(Level.ALL, Logger.EXCEPTION.getLevel());
		assertEquals(Level.INFO, Logger.MANAGER.getLevel());
		assertEquals(Level.WARNING, Logger.SMTP.getLevel());
		assertEquals(Level.INFO, Logger.DHCP.getLevel());
		assertTrue(events.isEmpty());
		prop.setProperty("DEBUG", "true");
		Logger.reSetProperties(prop);
		assertEquals(Level.INFO, Logger.EVENT.getLevel());
		assertEquals(Level.ALL, Logger.MANAGER.getLevel());
		assertEquals(Level.ALL, LoggerFactory.getInstance().getLogger("NEW_ONE").getLevel());
	}

	/** A value that is not a String cannot be stored: false. */
	@Test
	void unstorableSettingsGiveFalse() throws Exception {
		Properties prop = new Properties();
		prop.put("DEBUG", Boolean.TRUE);
		assertFalse(Logger.writeToFile(prop));
	}

	/** Records go to file + ".yyyyMMdd", its folder made on opening. */
	@Test
	void dailyFileIsNamedByDay() throws Exception {
		String base = dir.resolve("db/query.log").toString();
		DailyFileHandler handler = new DailyFileHandler(base);
		handler.publish(new LogRecord(Level.INFO, "select 1"));
		handler.close();
		Path today = Path.of(base + "." + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		assertTrue(Files.readString(today).contains("select 1"));
	}
}
