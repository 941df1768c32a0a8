package neis.esb.jdbc.oracle;

import java.util.Hashtable;

import k4m.eCross.utils.Strings;

/**
 * <pre>
 * neis.esb.jdbc.oracle
 *    |_ SqlFactory.java
 * 
 * queries used when transmitting data
 * </pre>
 * 
 * @see neis.esb.jdbc.oracle.BeanProbeImpl
 */
public class SqlFactory {
	/** queries */
	protected static Hashtable queries = new Hashtable();
	
	/** delimiter of query parameter */
	public static final String QUERY_PARAM_INDICATOR = "@@PARAM@@";
	
	static {
		// CM_SEQ is the bound prefix plus a 9-digit counter. SUBSTR(...,15) assumes a 14-character
		// prefix. If no row matches, NVL yields 0, so the first value ends in 000000001; a maximum
		// ending in 000000041 gives 000000042.
		queries.put("INSERT_MESSAGE",
				"INSERT INTO @@PARAM@@0 ( \n"
				+ "\tCM_SEQ, \n"
				+ "\tCM_TRNS_ID, \n"
				+ "\tCM_CUD, \n"
				+ "\tCM_FROM_PARTY_ID, \n"
				+ "\tCM_TO_PARTY_ID, \n"
				+ "\tCM_FROM_SYSTEM_ID, \n"
				+ "\tCM_TO_SYSTEM_ID, \n"
				+ "\tCM_CREATE_DTM, \n"
				+ "\tTRNS_COND_CNTNT ) \n"
				+ "VALUES ( \n"
				+ "\t(SELECT \n"
				+ "\t\tCONCAT(?, LPAD(NVL(SUBSTR(MAX(CM_SEQ), 15), 0)+1, 9, 0)) \n"
				+ "\tFROM \n"
				+ "\t\t@@PARAM@@1 \n"
				+ "\tWHERE \n"
				+ "\t\tCM_SEQ LIKE CONCAT(?, '%')), \n"
				+ "\t?, \n"
				+ "\t'C', \n"
				+ "\t?, \n"
				+ "\t?, \n"
				+ "\t?, \n"
				+ "\t?, \n"
				+ "\tTO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS'), \n"
				+ "\t? \n"
				+ ") ");
	}
	
	/**
	 * 
	 * @param key
	 * @return query
	 */
	public static String getQuery (String key)
	{
		// Returns null for an unknown key.
		return (String)queries.get(key);
	}
	
	/**
	 * query with each @@PARAM@@n replaced by params[n]
	 * 
	 * @param key
	 * @param params
	 * @return query
	 */
	public static String getQuery (String key, String[] params)
	{
		String query = (String)queries.get(key);
		
		for(int i=0; i<params.length; i++)
		{
			// params[i] replaces every @@PARAM@@i as raw text. Placeholders with no matching param
			// stay in the query.
			query = Strings.replace(query, new StringBuffer().append(QUERY_PARAM_INDICATOR).append(i).toString(), params[i]);
		}
		
		return query;
	}
	
}
