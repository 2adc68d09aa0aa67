/*
 * Writes an XMLElement tree or a DOM Document to a file as indented XML. An XMLElement is first
 * turned into a DOM Document by createElement, which recurses through the children. writeToFile
 * then creates any missing parent directories and serializes the document with an identity
 * Transformer, adding a DOCTYPE system id when one was set. Every failure, including a null
 * document, surfaces as XMLWriteException.
 */
package com.selvinia.framework.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class XMLFileWriter {

	private String filePath;
	/**
	 * System id for the DOCTYPE of written files; null writes no DOCTYPE.
	 */
	private String dtdFile;
	
	public XMLFileWriter(String file) {
		this.filePath = file;
	}
	
	public void setFile(String file) {
		this.filePath = file;
	}
	
	public void setDTDFile(String dtd) {
		this.dtdFile = dtd;
	}
	
	public void write(Document doc) throws XMLWriteException {
		writeToFile(doc, this.filePath);
	}
	
	public void write(XMLElement element) throws XMLWriteException {
		Document doc = createDocument(element);
		writeToFile(doc, this.filePath);
	}
	
	private Document createDocument(XMLElement element)  {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
	   
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// Returning null here makes writeToFile throw XMLWriteException.
			return null;
		}
		Document doc = builder.newDocument();
		
		Element root = createElement(doc, element);
		doc.appendChild(root);
		
		return doc;
	}
	
	private Element createElement(Document doc, XMLElement ie) {
		Element element = doc.createElement(ie.getElementName());
		String[] attributes = ie.getAttributeNames();
		if(attributes != null) {
			for(int i = 0; i < attributes.length; ++ i) {
				element.setAttribute(attributes[i], ie.getAttributeValue(attributes[i]));
			}
		}
		// An element with text is written as text only, and its children are then not written.
		if(ie.getValue() != null) {
			Text text= doc.createTextNode(ie.getValue());
			element.appendChild(text);
		} else {
			XMLElement[] children = ie.getElements();
			if(children != null) {
				for(int i = 0; i < children.length; ++ i) {
					element.appendChild(createElement(doc, children[i]));
				}
			}
		}
		return element;
	}
	
	private void writeToFile(Document doc, String filePath) throws XMLWriteException {
		if(doc == null) {
			throw new XMLWriteException("doc instance is null.");
		}
		
		// Directories are created before the stream is opened, since FileOutputStream fails if the
		// parent directory is missing.
		if(!createDirs(filePath)) {
			throw new XMLWriteException("Failed to create the directory by " + filePath);
		}
		
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			try {
				Transformer transformer;
				try {
					TransformerFactory transFactory = TransformerFactory.newInstance();
					transformer = transFactory.newTransformer();
					if(this.dtdFile != null) {
						transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, this.dtdFile);
					}
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					transformer.transform(new DOMSource(doc), new StreamResult(fos));
				} catch (TransformerConfigurationException e) {
					throw new XMLWriteException("Failed to create templates object",e);
				} catch (TransformerFactoryConfigurationError e) {
					throw new XMLWriteException("Failed to create the instance as TransformerFactory",e);
				} catch (TransformerException e) {
					throw new XMLWriteException("Failed to transform xml document. to " + filePath,e);
				}
			} finally {
				// Closes the stream whether or not the transform failed; an IOException from close
				// is wrapped below like one from opening.
				if(fos != null) {
					fos.close();
				}
			}
		} catch (IOException e) {
			throw new XMLWriteException("Failed to write xml document. to " + filePath, e);
		}
	}
	
	private boolean createDirs(String filePath) {
		if(filePath == null || filePath.trim().length() < 1) {
			return false;
		}
		// A bare file name such as a.xml goes in the working directory, so nothing needs creating.
		if(filePath.indexOf('\\') < 0 && filePath.indexOf('/') < 0) {
			return true;
		}
		filePath = filePath.trim();
		File file = new File(filePath);
		// A path with a separator but no parent, such as a lone slash, is refused.
		if(file.getParentFile() == null) {
			return false;
		}
		if(!file.getParentFile().exists()) {
			// For example, out/data/a.xml with no out directory creates both out and out/data; if
			// mkdirs fails, writing is refused.
			boolean canCreate = file.getParentFile().mkdirs();
			if(!canCreate) {
				return false;
			}
		}
		return true;
	}
}
