package neis.esb.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * <pre>
 * neis.esb.xml
 *    |_ SqlMapParser.java
 * 
 * get sql information from the sql xml of the data sheet
 * </pre>
 */
public class SqlMapParser {
	/**
	 * one map for each sql element: table and tempTable as text, resultMap, whereClause and
	 * orderByClause as the column attributes of their child elements
	 * 
	 * @param sqlXml
	 * @return sqlList
	 * @throws Exception
	 */
	public static List parseXml4Sql(String sqlXml) throws Exception {
		List sqlList = new ArrayList();
		
		// The text is parsed as characters, so the encoding that its declaration names is not used.
		Document xmlDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(sqlXml)));
		NodeList sqls = xmlDoc.getElementsByTagName("sql");
		
		for(int i = 0; i < sqls.getLength(); i++) {
			Element sql = (Element) sqls.item(i);
			Map sqlMap = new Hashtable();
			
			sqlMap.put("table", getText(sql, "table"));
			sqlMap.put("tempTable", getText(sql, "tempTable"));
			putColumns(sqlMap, sql, "resultMap");
			putColumns(sqlMap, sql, "whereClause");
			putColumns(sqlMap, sql, "orderByClause");
			
			sqlList.add(sqlMap);
		}
		
		return sqlList;
	}
	
	private static String getText(Element sql, String name) {
		NodeList nodes = sql.getElementsByTagName(name);
		
		if(nodes.getLength() == 0) {
			throw new RuntimeException(new StringBuffer().append("has NOT sql information[").append(name).append("]").toString());
		}
		
		return nodes.item(0).getTextContent().trim();
	}
	
	/**
	 * An element that is empty or absent leaves its key out, and the query then has no such clause.
	 */
	private static void putColumns(Map sqlMap, Element sql, String name) {
		NodeList nodes = sql.getElementsByTagName(name);
		List columns = new ArrayList();
		
		if(nodes.getLength() > 0) {
			NodeList children = nodes.item(0).getChildNodes();
			
			for(int i = 0; i < children.getLength(); i++) {
				if(children.item(i).getNodeType() == Node.ELEMENT_NODE) {
					columns.add(((Element) children.item(i)).getAttribute("column"));
				}
			}
		}
		
		if(columns.size() > 0) {
			sqlMap.put(name, columns.toArray(new String[columns.size()]));
		}
	}
}
