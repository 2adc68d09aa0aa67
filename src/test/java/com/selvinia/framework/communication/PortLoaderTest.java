package com.selvinia.framework.communication;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server name and the ports are read from config files. */
class PortLoaderTest {

	@TempDir
	Path dir;

	/** Reading the server name from a file first does not stop load() from reading its ports. */
	@Test
	void portsLoadAfterTheServerNameOfTheSameFile() throws Exception {
		String file = Files.writeString(dir.resolve("ports.conf"), "SERVER_NAME=t3\nT3_PORT=4321\n").toString();
		PortLoader loader = PortLoader.getInstance();
		assertEquals("t3", loader.getServerName(file));
		loader.load(file);
		assertEquals(4321, loader.getSpecificPort("T3_PORT", 0));
	}
}
