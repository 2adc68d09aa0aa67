package com.selvinia.framework.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Archive: a directory tree zipped and extracted again, and the entry rules of extraction.
 */
class ArchiveTest {

	@TempDir
	Path dir;

	/** The tree comes back under the source directory's own name, and deleteDir removes it. */
	@Test
	void treeComesBack() throws Exception {
		Path src = Files.createDirectories(dir.resolve("docs/sub"));
		Files.writeString(dir.resolve("docs/a.txt"), "alpha");
		Files.write(src.resolve("b.bin"), new byte[1000]);
		Archive archive = new Archive(dir.resolve("docs.zip").toString());
		archive.create(dir.resolve("docs").toString());
		Path out = dir.resolve("out");
		archive.extract(out.toString());
		assertEquals("alpha", Files.readString(out.resolve("docs/a.txt")));
		assertArrayEquals(new byte[1000], Files.readAllBytes(out.resolve("docs/sub/b.bin")));
		assertTrue(Archive.deleteDir(out.toFile()));
		assertFalse(out.toFile().exists());
	}

	/** A leading slash stays inside the target, directory entries are skipped, ".." is refused. */
	@Test
	void entriesStayInsideTheTarget() throws Exception {
		File zip = dir.resolve("in.zip").toFile();
		try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zip))) {
			zout.putNextEntry(new ZipEntry("/abs.txt"));
			zout.write('x');
			zout.putNextEntry(new ZipEntry("empty/"));
			zout.putNextEntry(new ZipEntry("../evil.txt"));
			zout.write('y');
		}
		Path out = Files.createDirectories(dir.resolve("t"));
		assertThrows(IOException.class, () -> new Archive(zip.toString()).extract(out.toString()));
		assertEquals("x", Files.readString(out.resolve("abs.txt")));
		assertFalse(Files.exists(out.resolve("empty")));
		assertFalse(Files.exists(dir.resolve("evil.txt")));
	}
}
