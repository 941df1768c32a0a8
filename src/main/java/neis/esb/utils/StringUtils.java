package neis.esb.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <pre>
 * neis.esb.utils
 *    |_ StringUtils.java
 * 
 * string utilities
 * </pre>
 */
public class StringUtils {
	/**
	 * get transaction id (from party id + interface id + current time) for trace
	 * 
	 * @param fromPartyId
	 * @param interfaceId
	 * @return id
	 */
	public static String getTransactionId(String fromPartyId, String interfaceId) {
		// The time part has millisecond precision, so two calls with the same ids in the same
		// millisecond give the same id.
		return new StringBuffer().append(fromPartyId).append("-")
				.append(interfaceId).append("-")
				.append((new SimpleDateFormat("yyyyMMddHHmmssSSS")).format(new Date()))
				.toString();
	}
	
	/**
	 * replace null (or the text "null") with empty string
	 * 
	 * @param source
	 * @return source
	 */
	public static String nullToEmptyString(String source) {
		// The comparison ignores case, so "NULL" and "Null" also become "".
		if(source == null || "null".equalsIgnoreCase(source)) {
			source = "";
		}
		
		return source;
	}
}
