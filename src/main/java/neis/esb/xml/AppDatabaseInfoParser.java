/*
 * Reads the database access settings for one system id from an XML resource. It parses the first
 * classpath resource that exists, finds the system element by id and takes its dbInfo child. It
 * returns a map holding only that element's providerUrl and dataSource values. A missing or
 * childless system, a missing dbInfo, or a dbInfo lacking either attribute raises a
 * RuntimeException.
 */
package neis.esb.xml;

import java.util.Hashtable;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import neis.esb.common.Globals;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * <pre>
 * neis.esb.xml
 *    |_ AppDatabaseInfoParser.java
 * 
 * get opponent database information
 * </pre>
 */
public class AppDatabaseInfoParser {
	/**
	 * get opponent database information from xml
	 * 
	 * @param systemId
	 * @return
	 * @throws Exception
	 */
	public Map getInfo(String systemId) throws Exception {
		Map info = new Hashtable();
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xmlDoc = null;
			
			// The three resources are checked in a fixed order. Only the first one found is
			// parsed.
			if(getClass().getResource(Globals.APPDATABASEINFO_DEVELOPMENT) != null) {
				xmlDoc = builder.parse(getClass().getResourceAsStream(Globals.APPDATABASEINFO_DEVELOPMENT));
			} else if(getClass().getResource(Globals.APPDATABASEINFO_INSPECTION) != null) {
				xmlDoc = builder.parse(getClass().getResourceAsStream(Globals.APPDATABASEINFO_INSPECTION));
			} else if(getClass().getResource(Globals.APPDATABASEINFO_OPERATION) != null) {
				xmlDoc = builder.parse(getClass().getResourceAsStream(Globals.APPDATABASEINFO_OPERATION));
			}
			
			XPathFactory xPathFactory = XPathFactory.newInstance();
			XPath xPath = xPathFactory.newXPath();
			// system id is passed as an XPath variable, not spliced into the expression
			final String systemIdValue = String.valueOf(systemId);
			// The resolver answers every variable name with the system id. The only variable the
			// expressions use is $systemId.
			xPath.setXPathVariableResolver(new XPathVariableResolver() {
				public Object resolveVariable(QName variableName) {
					return systemIdValue;
				}
			});
			XPathExpression expr = xPath.compile("//system[@id=$systemId]");
			
			Node systemNode = (Node)expr.evaluate(xmlDoc, XPathConstants.NODE);
			if(systemNode == null) {
				throw new RuntimeException(new StringBuffer().append("has NOT database information, system id[").append(systemId).append("]").toString());
			} else {
				// A system element with no child nodes is rejected like a missing one. Whitespace
				// text counts as a child node.
				if(systemNode.hasChildNodes()) {
				} else {
					throw new RuntimeException(new StringBuffer().append("has NOT database information, system id[").append(systemId).append("]").toString());
				}
			}
			
			// This is a relative path from systemNode. If there are several dbInfo children, only
			// the first is used.
			expr = xPath.compile("dbInfo");
			Node dbNode = (Node)expr.evaluate(systemNode, XPathConstants.NODE);
			if(dbNode == null) {
				throw new RuntimeException(new StringBuffer().append("has NOT database information, system id[").append(systemId).append("]").toString());
			} else {
				// Both attributes must be present before either is read, so the getNodeValue calls
				// below cannot meet a missing attribute.
				if(dbNode.getAttributes().getNamedItem("providerUrl") != null
						&& dbNode.getAttributes().getNamedItem("dataSource") != null) {
				} else {
					throw new RuntimeException(new StringBuffer().append("has NOT database information, system id[").append(systemId).append("]").toString());
				}
			}
			
			// The result holds these two keys, each with the attribute's text value.
			info.put("providerUrl", dbNode.getAttributes().getNamedItem("providerUrl").getNodeValue());
			info.put("dataSource", dbNode.getAttributes().getNamedItem("dataSource").getNodeValue());
		} catch(Exception e) {
			throw e;
		}
		
		return info;
	}
}
