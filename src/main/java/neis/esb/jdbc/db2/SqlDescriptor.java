/*
 * Builds DB2 SELECT text from a data sheet map. getSqlToMetaInfo produces a probe over the
 * "resultMap" columns of "table", and the caller's result-set metadata from that probe becomes the
 * column-name-to-type map. getSqlToSelect then turns that map into the data query, with an
 * optional WHERE and ORDER BY. Both methods only assemble strings; the caller executes them.
 */
package neis.esb.jdbc.db2;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 데이터시트 정의를 바탕으로 SQL를 구성하는 클래스
 */
public class SqlDescriptor {

	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * METAINFO 정보를 얻기위한 SQL를 리턴해주는 함수
	 * 
	 * @param Map
	 *            sqlMap DataSheet SQL 파라미터
	 * @return String SQL
	 */
	public String getSqlToMetaInfo(Map sqlMap) {
		StringBuffer sql = new StringBuffer();

		sql.append("SELECT \n");

		// "resultMap" must be a non-null String array; each entry is placed verbatim into the
		// select list, separated by commas.
		String columns[] = (String[]) sqlMap.get("resultMap");

		for (int i = 0; i < columns.length; i++) {
			sql.append(new StringBuffer("\t").append(columns[i]).toString());
			if (i < columns.length - 1)
				sql.append(", \n");
			else
				sql.append(" \n");
		}

		sql.append("FROM \n");
		sql.append(new StringBuffer("\t").append(sqlMap.get("table"))
				.append(" \n").toString());
		// Limits the probe to at most one row, because only the result-set metadata is read from
		// it.
		sql.append("\tFETCH FIRST 1 ROWS ONLY");
		log.debug((new StringBuffer(
				"<neis.esb.jdbc.db2.SqlDescriptor> <sql to meta information:"))
				.append(sql.toString()).append(">").toString());

		return sql.toString();
	}

	/**
	 * DATA를 얻기위한 SQL를 리턴해주는 함수
	 * 
	 * @param Map
	 *            sqlMap DataSheet SQL 파라미터
	 * @param Map
	 *            metaInfo META 정보
	 * @return String SQL
	 */
	public String getSqlToSelect(Map sqlMap, Map metaInfo) {
		StringBuffer sql = new StringBuffer();

		sql.append("SELECT \n");
		// Column order follows the key iteration order of the metaInfo Hashtable, not the order of
		// "resultMap".
		for (Iterator iter = metaInfo.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();

			// TIMESTAMP columns are selected as the first 14 characters of their HEX value and
			// aliased back to the column name, so row maps keep the same keys.
			if ("TIMESTAMP".equalsIgnoreCase((String) metaInfo.get(key)))
				sql.append((new StringBuffer("\tSUBSTR(HEX(")).append(key)
						.append("), 1, 14) AS ").append(key).toString());
			else
				sql.append((new StringBuffer("\t")).append(key).toString());

			if (iter.hasNext())
				sql.append(", \n");
			else
				sql.append(" \n");
		}

		sql.append("FROM \n");
		sql.append(new StringBuffer("\t").append(sqlMap.get("table"))
				.append(" \n").toString());

		String where[] = (String[]) sqlMap.get("whereClause");

		// A null whereClause or orderByClause leaves that clause out entirely; where entries are
		// joined with AND, and order-by entries with commas.
		if (where != null) {
			sql.append("WHERE \n");
			for (int i = 0; i < where.length; i++) {
				sql.append(new StringBuffer("\t").append(where[i]).toString());
				if (i < where.length - 1)
					sql.append(" \nAND ");
				else
					sql.append(" \n");
			}
		}

		String orderBy[] = (String[]) sqlMap.get("orderByClause");

		if (orderBy != null) {
			sql.append("ORDER BY \n");
			for (int i = 0; i < orderBy.length; i++) {
				sql.append(new StringBuffer("\t").append(orderBy[i])
						.toString());
				if (i < orderBy.length - 1)
					sql.append(", \n");
				else
					sql.append(" \n");
			}
		}
		log.debug((new StringBuffer(
				"<neis.esb.jdbc.db2.SqlDescriptor> <sql to select:"))
				.append(sql.toString()).append(">").toString());

		return sql.toString();
	}
}
