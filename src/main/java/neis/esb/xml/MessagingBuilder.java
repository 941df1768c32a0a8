package neis.esb.xml;

import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import neis.esb.utils.StringUtils;

/**
 * <pre>
 * neis.esb.xml
 *    |_ MessagingBuilder.java
 * 
 * build data by xml format
 * </pre>
 */
public class MessagingBuilder {
	/**
	 * build xml, base64 encoded
	 * 
	 * @param interfaceId
	 * @param tableName
	 * @param rows
	 * @return
	 * @throws Exception
	 */
	public static String getMessagingXml(String interfaceId, String tableName, List rows) throws Exception {
        StringBuffer xml = new StringBuffer();
        
        try {
        	Map row = null;
        	Iterator iter = null;
        	String columnName = null;
        	String columnValue = null;
        	
            xml.append(new StringBuffer().append("<interface id=\"").append(interfaceId).append("\">").toString());
            xml.append(new StringBuffer().append("<messages id=\"").append(tableName).append("\">").toString());
            
            for (int i=0 ; i<rows.size() ; i++) {
            	row = (Map)rows.get(i);
                iter = row.keySet().iterator();
                
                xml.append("<message>");
                
                // Child elements follow the row map's key order, which for Hashtable rows is not
                // fixed.
                while(iter.hasNext()) {
                	columnName = (String)iter.next();
                	columnValue = StringUtils.nullToEmptyString((String)row.get(columnName));
                	
                    // Column names are lower-cased, so a column "CM_SEQ" becomes the element
                    // cm_seq.
                    xml.append(new StringBuffer().append("<").append(columnName.toLowerCase()).append(">").toString());
                    // Values are escaped because they are placed as text between tags.
                    xml.append(escapeXml(columnValue));
                    xml.append(new StringBuffer().append("</").append(columnName.toLowerCase()).append(">").toString());
                }
                
                xml.append("</message>");
            }
            
            xml.append("</messages>");
            xml.append("</interface>");
        } catch (Exception e) {
            throw e;
        }

        // getBytes() uses the platform default charset, so non-ASCII values encode differently on
        // different JVMs. The MIME encoder also breaks its output into lines of 76 characters.
        return Base64.getMimeEncoder().encodeToString(xml.toString().getBytes());
	}
	
	/**
	 * escape characters that have a meaning in xml text
	 * 
	 * @param source
	 * @return escaped text
	 */
	private static String escapeXml(String source) {
		// All five predefined XML entities are escaped. The source must not be null, which the
		// nullToEmptyString call before it ensures.
		StringBuffer sb = new StringBuffer(source.length());
		
		for (int i=0 ; i<source.length() ; i++) {
			char c = source.charAt(i);
			
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		
		return sb.toString();
	}
}
