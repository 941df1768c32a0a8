/*
 * Holds named SQL templates and fills their @@PARAM@@n markers by position; the single template
 * inserts a message row whose CM_SEQ is a caller-given prefix followed by the next sequence number
 * for that prefix.
 */
package neis.esb.jdbc.db2;

import java.util.Hashtable;

import k4m.eCross.utils.Strings;

/**
 * 메시지 테이블에 메시지를 입력하기 위한 INSERT SQL 구문을 정의하고 SQL를 리턴해 주는 클래스
 */
public class SqlFactory {

	protected static Hashtable queries = new Hashtable();

	public static final String QUERY_PARAM_INDICATOR = "@@PARAM@@";

	static {
		// CM_SEQ takes the part from position 15 of the highest CM_SEQ with the same prefix (0 if
		// none), adds 1 and left-pads it to 9 digits, so a tail of 000000041 yields 000000042.
		queries
				.put(
						"INSERT_MESSAGE",
						"INSERT INTO @@PARAM@@0 ( \n\tCM_SEQ, \n\tCM_TRNS_ID, \n\tCM_CUD, \n\tCM_FROM_PARTY_ID, \n\tCM_TO_PARTY_ID, \n\tCM_FROM_SYSTEM_ID, \n\tCM_TO_SYSTEM_ID, \n\tCM_CREATE_DTM, \n\tTRNS_COND_CNTNT ) \nVALUES ( \n\t(SELECT \n\t\tCONCAT(?, LPAD(NVL(SUBSTR(MAX(CM_SEQ), 15), 0)+1, 9, 0)) \n\tFROM \n\t\t@@PARAM@@1 \n\tWHERE \n\t\tCM_SEQ LIKE CONCAT(?, '%')), \n\t?, \n\t'C', \n\t?, \n\t?, \n\t?, \n\t?, \n\tHEX(CURRENT DATE), \n\t? \n) ");
	}

	public static String getQuery(String key) {
		return (String) queries.get(key);
	}

	public static String getQuery(String key, String params[]) {
		String query = (String) queries.get(key);

		for (int i = 0; i < params.length; i++)
			query = Strings.replace(query,
					(new StringBuffer(QUERY_PARAM_INDICATOR)).append(i).toString(),
					params[i]);

		return query;
	}
}
