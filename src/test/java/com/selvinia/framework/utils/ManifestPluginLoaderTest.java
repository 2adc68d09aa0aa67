/*
 * Builds a plug-in jar at run time and checks that ManifestPluginLoader, given the jar's folder,
 * makes exactly one instance of the class that the manifest's ServerBase section names under
 * NetworkService.
 */
package com.selvinia.framework.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-ins a jar's manifest names are made from that jar. */
class ManifestPluginLoaderTest {

	@TempDir
	Path dir;

	/** A plug-in class that only its jar holds, off the class path, is still made. */
	@Test
	void pluginComesFromItsJar() throws Exception {
		Path source = Files.writeString(dir.resolve("T3Plugin.java"), "public class T3Plugin {}");
		// Needs a JDK's compiler. A result of 0 means it compiled, which leaves T3Plugin.class in
		// the temp folder, off the class path.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), source.toString()));
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes section = new Attributes();
		section.putValue("NetworkService", "T3Plugin");
		manifest.getEntries().put("ServerBase", section);
		Path lib = Files.createDirectories(dir.resolve("lib"));
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(lib.resolve("plugin.jar")), manifest)) {
			// The class is in the default package, so its entry sits at the jar's root.
			jar.putNextEntry(new JarEntry("T3Plugin.class"));
			jar.write(Files.readAllBytes(dir.resolve("T3Plugin.class")));
		}

		ManifestPluginLoader loader = new ManifestPluginLoader();
		loader.addPluginDir(lib.toFile());
		// The arguments are the section name and the attribute key put into the manifest above.
		Object[] plugins = loader.getPluginInstances("ServerBase", "NetworkService");
		assertEquals(1, plugins.length);
		assertEquals("T3Plugin", plugins[0].getClass().getName());
	}
}
