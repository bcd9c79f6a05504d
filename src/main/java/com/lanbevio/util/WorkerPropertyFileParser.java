/*
 * Reads an XML file into one Properties per worker element: a classname child's first non-blank
 * text becomes the "classname" entry, and each element child of a properties child adds its name
 * and value attributes as key and value. The parser is a lazily created singleton and parse keeps
 * no state between calls. The inner ErrorLogger logs each SAX warning, error and fatal error and
 * then throws, so parse aborts on any of them.
 */
package com.lanbevio.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class WorkerPropertyFileParser {

	private static WorkerPropertyFileParser fileParser;
	
	/**
	 * Returns one Properties per worker element, found at any depth, in document order. Any
	 * failure, including a parser warning, surfaces as LanbevioException.
	 */
	public Properties[] parse(String filename) throws LanbevioException {
		Properties[] props=null;
		ErrorHandler eh = new ErrorLogger();
		try {
			File f = new File(filename);
			FileInputStream in = new FileInputStream(f);
			InputSource inf = new InputSource(in);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// If the JAXP implementation does not support this feature name, setFeature throws
			// ParserConfigurationException, which the outer catch turns into LanbevioException.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(eh);
			Document doc;
			try {
				doc = db.parse(inf);
			} finally {
				in.close();
			}

			NodeList workerNodes = doc.getElementsByTagName("worker");
			// The array length equals the worker count, so a file with no worker elements returns
			// an empty array rather than null.
			props = new Properties[workerNodes.getLength()];
			for(int i=0;i<workerNodes.getLength();i++){
				props[i] = new Properties();
				Node thisWorker = workerNodes.item(i);
				NodeList workerProperties = thisWorker.getChildNodes();
				// Only direct children are examined; children with other names, including
				// whitespace text nodes, are ignored, and a repeated classname overwrites the
				// earlier one.
				for(int j=0;j<workerProperties.getLength();j++){
					Node n = workerProperties.item(j);
					if(n.getNodeName().equals("classname")){
						// If the element holds no non-blank text, getNodeText returns null and
						// setProperty throws NullPointerException, which surfaces as
						// LanbevioException.
						props[i].setProperty("classname", getNodeText(n));
					} else if(n.getNodeName().equals("properties")){
						NodeList pList = n.getChildNodes();
						for (int k = 0; k < pList.getLength(); k++) {
							Node pN = pList.item(k);
							if(pN.getNodeType()==Node.ELEMENT_NODE){
								String[] s = getProperty(pN);
								if(s!=null){
									props[i].setProperty(s[0], s[1]);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new LanbevioException("Error in parsing", e);
		}
		
		return props;
	}

	private WorkerPropertyFileParser(){
	}

	public static WorkerPropertyFileParser getInstance() {
		if(fileParser==null) {
			fileParser = new WorkerPropertyFileParser();
		}
		return(fileParser);
	}

	/**
	 * Returns {name, value} from the element's attributes, or null when it has no attributes. With
	 * attributes but no name or value attribute, getNamedItem returns null and the following call
	 * throws NullPointerException, aborting the parse.
	 */
	private String[] getProperty(Node pToGet) throws Exception {
		String[] mapped = new String[2];
		NamedNodeMap pList = pToGet.getAttributes();
		if(pList.getLength()==0)
			return null;
		Node nameN = pList.getNamedItem("name");
		mapped[0] = nameN.getNodeValue();
		Node valueN = pList.getNamedItem("value");
		mapped[1] = valueN.getNodeValue();
		return mapped;
	}
	
	/**
	 * Returns the first direct text child that is not only whitespace, untrimmed, or null if none;
	 * CDATA sections and text in nested elements are not considered.
	 */
	private String getNodeText(Node anode) {
		Node kid;
		String value = null;
		NodeList childlist = anode.getChildNodes();
		for (int i = 0; i < childlist.getLength(); i++) {
			kid = childlist.item(i);
			if (kid.getNodeType() == Node.TEXT_NODE) {
				String str = kid.getNodeValue();
				if (str != null) {
					if (str.trim().length() > 0) {
						value = str;
						break;
					}
				}
			}
		}
		return (value);
	}

	/**
	 * Log levels rise from INFO for warnings to WARNING for errors and SEVERE for fatal errors,
	 * each under its own logger name; the thrown SAXException carries only a short text, so
	 * details appear only in the log.
	 */
	class ErrorLogger implements ErrorHandler {

		public void warning(SAXParseException e) throws SAXException {
			String msg = "**Parsing Warning**\n" + " Line: " + e.getLineNumber() + "\n" + " URI: " + e.getSystemId() + "\n" + " Message: " + e.getMessage();
			Logger log = Logger.getLogger("SAXwarning");
			log.logp(Level.INFO, this.getClass().getName(), "warning", msg);
			throw new SAXException("Warning encountered");
		}

		public void error(SAXParseException e) throws SAXException {
			String msg = "**Parsing Error**\n" + " Line: " + e.getLineNumber() + "\n" + " URI: " + e.getSystemId() + "\n" + " Message: " + e.getMessage();
			Logger log = Logger.getLogger("SAXerror");
			log.logp(Level.WARNING, this.getClass().getName(), "error", msg);
			throw new SAXException("Error encountered");
		}

		public void fatalError(SAXParseException e) throws SAXException {
			String msg = "**Parsing Fatal Error**\n" + " Line: " + e.getLineNumber() + "\n" + " URI: " + e.getSystemId() + "\n" + " Message: " + e.getMessage();
			Logger log = Logger.getLogger("SAXFataalError");
			log.logp(Level.SEVERE, this.getClass().getName(), "fatalError", msg);
			throw new SAXException("Fatal Error encountered");
		}
	}
}
