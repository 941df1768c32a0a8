/*
 * Finds the agent connection entries for a party and an interface in an XML resource and returns
 * them in random order. It parses the first classpath resource that exists, finds the party by id,
 * then finds that party's agent whose id comes from interfaceId. Each agentInfo child with a seq
 * attribute becomes a map of seq, url, user and passwd. A missing party, a childless party, a
 * missing agent or an entry lacking an attribute raises a RuntimeException.
 */
package neis.esb.xml;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;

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
import org.w3c.dom.NodeList;

/**
 * <pre>
 * neis.esb.xml
 *    |_ AgentInfoParser.java
 * 
 * get agent information
 * </pre>
 */
public class AgentInfoParser {
	/**
	 * get agent information from xml, in random order
	 * 
	 * @param fromPartyId
	 * @param interfaceId
	 * @return
	 * @throws Exception
	 */
	public List getInfo(String fromPartyId, String interfaceId) throws Exception {
		List infos = new ArrayList();
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xmlDoc = null;
			
			// The three resources are checked in a fixed order. Only the first one found is
			// parsed.
			if(getClass().getResource(Globals.AGENTINFO_DEVELOPMENT) != null) {
				xmlDoc = builder.parse(getClass().getResourceAsStream(Globals.AGENTINFO_DEVELOPMENT));
			} else if(getClass().getResource(Globals.AGENTINFO_INSPECTION) != null) {
				xmlDoc = builder.parse(getClass().getResourceAsStream(Globals.AGENTINFO_INSPECTION));
			} else if(getClass().getResource(Globals.AGENTINFO_OPERATION) != null) {
				xmlDoc = builder.parse(getClass().getResourceAsStream(Globals.AGENTINFO_OPERATION));
			}
			
			XPathFactory xPathFactory = XPathFactory.newInstance();
			XPath xPath = xPathFactory.newXPath();
			// ids are passed as XPath variables, not spliced into the expression
			final Map variables = new Hashtable();
			// The resolver reads the variables map when an expression is evaluated. The agentId
			// entry added later is therefore seen by later expressions from this XPath.
			xPath.setXPathVariableResolver(new XPathVariableResolver() {
				public Object resolveVariable(QName variableName) {
					return variables.get(variableName.getLocalPart());
				}
			});
			variables.put("partyId", String.valueOf(fromPartyId));
			XPathExpression expr = xPath.compile("//party[@id=$partyId]");
			Node partyNode = (Node)expr.evaluate(xmlDoc, XPathConstants.NODE);
			
			if(partyNode == null) {
				throw new RuntimeException(new StringBuffer().append("has NOT information, party id[").append(fromPartyId).append("]").toString());
			} else {
				// A party with no child nodes is rejected like a missing one. Whitespace text
				// between elements counts as a child node.
				if(partyNode.hasChildNodes()) {
				} else {
					throw new RuntimeException(new StringBuffer().append("has NOT information, party id[").append(fromPartyId)
							.append("], interface id[").append(interfaceId).append("]").toString());
				}
			}
			
			// The agent id is the characters at indexes 1 to 3 of interfaceId. For example,
			// "X123Y45" gives "123".
			variables.put("agentId", interfaceId.substring(1, 4));
			// This is a relative path evaluated against partyNode, so only that party's direct
			// agent children match.
			expr = xPath.compile("agent[@id=$agentId]");
			Node agentNode = (Node)expr.evaluate(partyNode, XPathConstants.NODE);
			
			if(agentNode == null) {
				throw new RuntimeException(new StringBuffer().append("has NOT information, agent id[").append(interfaceId.substring(1, 4)).append("]").toString());
			}
			
			// Only agentInfo children that carry a seq attribute are selected.
			expr = xPath.compile("agentInfo[@seq]");
			NodeList agentInfos = (NodeList)expr.evaluate(agentNode, XPathConstants.NODESET);
			
			if(agentInfos == null) {
				throw new RuntimeException(new StringBuffer().append("has NOT information, agent id[").append(interfaceId.substring(1, 4)).append("]").toString());
			}
			
			int listSize = agentInfos.getLength();
			List indexes = new ArrayList();
			Node agentInfo = null;
			
			// indexes holds node positions as strings, so positions can be drawn without repeats.
			for(int i=0 ; i<listSize ; i++) {
				indexes.add(String.valueOf(i));
			}
			
			while(indexes.size() != 0) {
				// Each pass picks a random remaining position, reads that node, then removes the
				// position. Every entry is therefore added once, in random order; with three
				// entries the order might be 2, 0, 1.
				int targetNum = new Random().nextInt(indexes.size());
				agentInfo = agentInfos.item(Integer.parseInt(String.valueOf(indexes.get(targetNum))));
				
				// All four attributes are required. The first drawn entry that lacks one aborts
				// the whole lookup, and entries already collected are dropped.
				if(agentInfo.getAttributes().getNamedItem("seq") != null
						&& agentInfo.getAttributes().getNamedItem("url") != null && agentInfo.getAttributes().getNamedItem("user") != null
						&& agentInfo.getAttributes().getNamedItem("passwd") != null) {
				} else {
					throw new RuntimeException(new StringBuffer().append("has NOT information, agent id[").append(interfaceId.substring(1, 4)).append("]").toString());
				}
				
				Map info = new Hashtable();
				
				info.put("seq", agentInfo.getAttributes().getNamedItem("seq").getNodeValue());
				info.put("url", agentInfo.getAttributes().getNamedItem("url").getNodeValue());
				info.put("user", agentInfo.getAttributes().getNamedItem("user").getNodeValue());
				info.put("passwd", agentInfo.getAttributes().getNamedItem("passwd").getNodeValue());
				
				infos.add(info);
				
				indexes.remove(targetNum);
			}
		} catch(Exception e) {
			throw e;
		}

		return infos;
	}
}
