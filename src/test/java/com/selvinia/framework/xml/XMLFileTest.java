package com.selvinia.framework.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

/**
 * XML read/write: a tree written by XMLFileWriter comes back from XMLFileReader, and the rules of
 * the tree and of the two error paths.
 */
class XMLFileTest {

	@TempDir
	Path dir;

	/** Attributes, texts and repeated children survive a write and a read; missing folders are made. */
	@Test
	void writtenTreeReadsBack() throws Exception {
		XMLElement root = new XMLElement("config");
		root.setAttributeValue("version", "2");
		root.addElementValue("host", "127.0.0.1");
		root.addElementValue("host", "::1");
		XMLElement port = new XMLElement("port");
		port.setAttributeValue("type", "tcp");
		port.setValue(" 8080 ");
		root.addElement(port);
		String file = dir.resolve("sub/dir/conf.xml").toString();
		new XMLFileWriter(file).write(root);

		XMLElement read = new XMLFileReader(file).read();
		assertEquals("config", read.getElementName());
		assertEquals("2", read.getAttributeValue("version"));
		assertArrayEquals(new String[] {"127.0.0.1", "::1"}, read.getElementsValue("host"));
		assertEquals("127.0.0.1", read.getElementValue("host"));
		assertEquals("tcp", read.getElements("port")[0].getAttributeValue("type"));
		assertEquals("8080", read.getElementValue("port"));
		assertEquals(3, read.getElements().length);
	}

	/** A missing or malformed file is an XMLReaderException; a blank path cannot be written. */
	@Test
	void badFilesAreReported() throws Exception {
		XMLReaderException missing = assertThrows(XMLReaderException.class,
				() -> new XMLFileReader(dir.resolve("none.xml").toString()).read());
		assertInstanceOf(FileNotFoundException.class, missing.getCause());
		Path bad = Files.writeString(dir.resolve("bad.xml"), "<config><host>x</config>");
		XMLReaderException malformed = assertThrows(XMLReaderException.class,
				() -> new XMLFileReader(bad.toString()).read());
		assertInstanceOf(SAXException.class, malformed.getCause());
		assertThrows(XMLWriteException.class, () -> new XMLFileWriter(" ").write(new XMLElement("a")));
	}

	/** setElement replaces all children of its name, addElement appends, and absent names give null. */
	@Test
	void childrenAreReplacedOrAppendedByName() {
		XMLElement root = new XMLElement("root");
		root.addElementValue("a", "1");
		root.addElementValue("b", "2");
		root.addElementValue("a", "3");
		assertEquals("<root>\n<a>1</a>\n\n<a>3</a>\n\n<b>2</b>\n</root>", root.toString("\n"));
		root.setElementValue("a", "4");
		assertArrayEquals(new String[] {"4"}, root.getElementsValue("a"));
		root.removedElements("b");
		assertNull(root.getElements("b"));
		assertNull(root.getElementValue("c"));
	}
}
