/*
 * Parses an XML file with the JDK DOM parser and copies the tree into XMLElement objects. read
 * builds one DocumentBuilder on first use and reuses it. loadByDom then parses the current file
 * path, and replace walks the DOM recursively from the root. Parser and I/O errors come out as
 * XMLReaderException.
 */
package com.selvinia.framework.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A class to load XML file.
 */
public class XMLFileReader {

	private String file = "default.xml";
	private DocumentBuilder builder;
	
	/**
	 * @param fileStr  parameter file path
	 */
	public XMLFileReader(String fileStr) {
		file = fileStr;
	}
	
	public void setFile(String xml) {
		file = xml;
	}

	private XMLElement loadByDom(String xmlFile) throws SAXException, IOException {
		File f = new File(xmlFile);
		Document doc = null;
		// A missing file is reported as FileNotFoundException, which read wraps like any other
		// IOException.
		if(f.exists()){
			doc = builder.parse(f);
		} else {
			throw new FileNotFoundException("File doesn't exist. file is " + xmlFile);
		}

		Node root = doc.getDocumentElement();
		return replace(root);
	}
	
	private XMLElement replace(Node node) {
		
		XMLElement element = createElement(node.getNodeName());
		if (node.hasAttributes()) {  
			NamedNodeMap attlist = node.getAttributes();
			for(int i = 0 ; i < attlist.getLength(); ++ i) {  
				Node att = attlist.item(i);
				if (att.getNodeType() == Node.ATTRIBUTE_NODE) {
					element.setAttributeValue(att.getNodeName(), att.getNodeValue());
				}
			}   
		}  

		if (node.hasChildNodes()) {  
			NodeList nl = node.getChildNodes();
			for(int i = 0 ; i < nl.getLength(); ++ i) {  
				Node child = nl.item(i);  
				// Child elements are grouped by name through addElement, keeping document order
				// within each name.
				if(Node.ELEMENT_NODE == child.getNodeType()) {
					element.addElement(replace(child));
				} else if(Node.TEXT_NODE == child.getNodeType()
						&& child.getNodeValue().trim().length() > 0) {
					// Only nonblank text nodes count, trimmed, and each one overwrites the last:
					// for <a> x <b/> y </a> the value is y. CDATA sections are a different node
					// type and are skipped.
					element.setValue(child.getNodeValue().trim()); 
				}
			}   
		}

		return element;
	}
	
	/**
	 * Subclasses can override this to build their own XMLElement subtype for every node.
	 */
	protected XMLElement createElement(String name) {
		return new XMLElement(name);
	}
	
	/**
	 * @return root node.
	 * @throws XMLReaderException
	 */
	public XMLElement read() throws XMLReaderException {
		if(builder == null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// external entities are not resolved
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				throw new XMLReaderException(e);
			}
		}
		
		try {
			return loadByDom(file);
		} catch (SAXException e) {
			throw new XMLReaderException(e);
		} catch (IOException e) {
			throw new XMLReaderException(e);
		}
	}
}
