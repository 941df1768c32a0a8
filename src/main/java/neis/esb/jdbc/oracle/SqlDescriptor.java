/*
 * Builds the two SELECT statements that BeanProbeImpl runs, as plain text. getSqlToMetaInfo
 * selects the "resultMap" columns of "table" so their names and type names can be read. That
 * name-to-type map is then passed to getSqlToSelect, which selects those columns and adds optional
 * WHERE and ORDER BY parts. Values from sqlMap are appended into the SQL as they stand.
 */
package neis.esb.jdbc.oracle;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * neis.esb.jdbc.oracle
 *    |_ SqlDescriptor.java
 * 
 * queries used in receiving meta information, selecting
 * </pre>
 * 
 * @see neis.esb.jdbc.oracle.BeanProbeImpl
 * @see neis.esb.jdbc.oracle.SqlFactory
 */
public class SqlDescriptor {
	/** The log instance */
	protected final Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * the query which has meta information 
	 * 
	 * @param sqlMap
	 * @return sql
	 */
	public String getSqlToMetaInfo(Map sqlMap) {
		StringBuffer sql = new StringBuffer();
		// "resultMap" must hold a String[]. Each entry becomes one select item, with a comma after
		// each entry but the last.
		String[] columns = (String[])sqlMap.get("resultMap");

		sql.append("SELECT \n");

		for(int i = 0 ; i < columns.length ; i++){
			sql.append(new StringBuffer().append("\t").append(columns[i]).toString());

			if(i < (columns.length - 1)){
				sql.append(", \n");
			} else {
				sql.append(" \n");
			}
		}

		sql.append("FROM \n");
		sql.append(new StringBuffer().append("\t").append(sqlMap.get("table")).append(" \n").toString());
		sql.append("WHERE \n");
		// ROWNUM = 1 caps the probe at one row. The caller reads only the result set metadata,
		// never the row itself.
		sql.append("\tROWNUM = 1");
		
		log.debug(new StringBuffer().append("<")
			.append("neis.esb.jdbc.oracle.SqlDescriptor")
			.append("> <")
			.append("sql to meta information:")
			.append(sql.toString())
			.append(">")
			.toString());
		
		return sql.toString();
	}

	/**
	 * the query which has data
	 * 
	 * @param sqlMap
	 * @param metaInfo
	 * @return sql
	 */
	public String getSqlToSelect(Map sqlMap, Map metaInfo) {
		StringBuffer sql = new StringBuffer();
		// Column order follows the key order of metaInfo, so it need not match resultMap. The
		// caller keys each row by column label, so order does not matter there.
		Iterator iter = metaInfo.keySet().iterator();

		sql.append("SELECT \n");

		while(iter.hasNext()){
			String key = (String)iter.next();
			
			// Type names are compared without case. A DATE column C becomes "TO_CHAR(C,
			// 'YYYYMMDDHH24MISS') AS C", so it returns as 14 digits under its own label.
			if("DATE".equalsIgnoreCase((String)metaInfo.get(key))
					|| "TIMESTAMP".equalsIgnoreCase((String)metaInfo.get(key))) {
				sql.append(new StringBuffer().append("\t").append("TO_CHAR(").append(key).append(", 'YYYYMMDDHH24MISS') AS ").append(key).toString());

			} else {
				sql.append(new StringBuffer().append("\t").append(key).toString());
			}

			// A comma follows every item but the last, which ends with a space.
			if(iter.hasNext()){
				sql.append(", \n");
			} else {
				sql.append(" \n");
			}
		}

		sql.append("FROM \n");
		sql.append(new StringBuffer().append("\t").append(sqlMap.get("table")).append(" \n").toString());

		// Each entry is a whole condition, and entries are joined with AND. For example, {"A = 1",
		// "B = 2"} gives "\tA = 1 \nAND \tB = 2 \n". A null array leaves out WHERE.
		String[] where = (String[])sqlMap.get("whereClause");
		if(where != null) {
			sql.append("WHERE \n");

			for(int i = 0 ; i < where.length ; i++){
				sql.append(new StringBuffer().append("\t").append(where[i]).toString());

				if(i < (where.length - 1)){
					sql.append(" \nAND ");
				} else {
					sql.append(" \n");
				}
			}
		}

		// Entries are joined by commas, and a null array leaves out ORDER BY.
		String[] orderBy = (String[])sqlMap.get("orderByClause");
		if(orderBy != null) {
			sql.append("ORDER BY \n");

			for(int i = 0 ; i < orderBy.length ; i++){
				sql.append(new StringBuffer().append("\t").append(orderBy[i]).toString());

				if(i < (orderBy.length - 1)){
					sql.append(", \n");
				} else {
					sql.append(" \n");
				}
			}
		}
		
		log.debug(new StringBuffer().append("<")
			.append("neis.esb.jdbc.oracle.SqlDescriptor")
			.append("> <")
			.append("sql to select:")
			.append(sql.toString())
			.append(">")
			.toString());
		
		return sql.toString();
	}
	
}
