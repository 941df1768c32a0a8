package neis.esb.jdbc.oracle;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import neis.esb.jdbc.BeanProbe;
import neis.esb.utils.StringUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * neis.esb.jdbc.oracle
 *    |_ BeanProbeImpl.java
 * 
 * Oracle database access (retrieve meta information, select, insert) implemented for unit bean
 * </pre>
 * 
 * @see neis.esb.jdbc.BeanProbe
 */
public class BeanProbeImpl implements BeanProbe {
	/** The log instance */
	protected final Log log = LogFactory.getLog(this.getClass());
	
	/** statement */
	private Statement stmt;
	
	/** prepare statement */
	private PreparedStatement ps;
	
	/** result set */
	private ResultSet rs;
	
	/** result set meta data */
	private ResultSetMetaData rsmd;
	
	/**
	 * column names and column type names of the configured table
	 * 
	 * @param connection
	 * @param sqlMap
	 * @return metaInfo
	 */
	public Map retrieveMetaInfo(Connection connection, Map sqlMap) {
		// Hashtable gives no defined key order, and getSqlToSelect walks these keys, so the column
		// order of the data query is not fixed.
		Map metaInfo = new Hashtable();
		
		try {
			SqlDescriptor desc = new SqlDescriptor();
			
			String sql = desc.getSqlToMetaInfo(sqlMap);
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql);
			// Only the metadata is used; the query returns at most one row, and no row is read.
			rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			
			for (int i = 1; i <= columnCount; i++) {
				metaInfo.put(rsmd.getColumnName(i), String.valueOf(rsmd.getColumnTypeName(i)));
			}
		} catch(Exception e) {
			// Failures are logged and rethrown, so no select is built from a partial column map.
			log.error(new StringBuffer().append("<")
				.append("neis.esb.jdbc.oracle.BeanProbeImpl")
				.append("> <")
				.append("retrieveMetaInfo")
				.append("> <")
				.append(e.getMessage())
				.append(">")
				.toString());
			throw new RuntimeException(e.getMessage(), e);
			
		} finally {
			// The result set is closed before the statement that produced it.
			if(rs != null) {
				try
				{
					rs.close();
				} catch(SQLException e) {}
			}
			if(stmt != null) {
				try
				{
					stmt.close();
				} catch(SQLException e) {}
			}
		}
		
		return metaInfo;
	}

	/**
	 * the data which will be transmitted to opponent system
	 * 
	 * @param connection
	 * @param sqlMap
	 * @param metaInfo
	 * @return dataList
	 */
	public List retrieveData(Connection connection, Map sqlMap, Map metaInfo) {
		List dataList = new ArrayList();

		try {
			SqlDescriptor desc = new SqlDescriptor();

			String sql = desc.getSqlToSelect(sqlMap, metaInfo);
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql);
			rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();

			while(rs.next()) {
				Map result = new Hashtable();

				for (int i = 0; i < columnCount; i++) {
					// Labels are used so TO_CHAR columns, aliased to their own name, keep their
					// original key. A SQL NULL or the text "null" becomes "".
					result.put(rsmd.getColumnLabel(i+1), StringUtils.nullToEmptyString(rs.getString(i+1)));
				}

				dataList.add(result);
			}
		} catch(Exception e) {
			// As in retrieveMetaInfo, an error is rethrown and no partial row list is returned.
			log.error(new StringBuffer().append("<")
				.append("neis.esb.jdbc.oracle.BeanProbeImpl")
				.append("> <")
				.append("retrieveData")
				.append("> <")
				.append(e.getMessage())
				.append(">")
				.toString());
			throw new RuntimeException(e.getMessage(), e);
			
		} finally {
			if(rs != null) {
				try {
					rs.close();
				} catch(SQLException e) {}
			}
			if(stmt != null) {
				try {
					stmt.close();
				} catch(SQLException e) {}
			}
		}

		return dataList;
	}

	/**
	 * the data which will be transmitted from opponent system will be saved to temp table
	 * 
	 * @param connection
	 * @param fromPartyId
	 * @param toPartyId
	 * @param interfaceId
	 * @param trnsId
	 * @param sqlMap
	 * @param message
	 * @return transactionId
	 */
	public String insertData(Connection connection, String fromPartyId, String toPartyId, String interfaceId, String trnsId, Map sqlMap, String message) {
		String transactionId = null;
		
		try {
			String tempTable = (String)sqlMap.get("tempTable");
			String reqDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
			// interfaceId must have at least 7 characters. Characters 1-3 are the sending system
			// id and 4-6 the receiving one; for example "XABCDEF" gives "ABC" and "DEF".
			String fromSystemId = interfaceId.substring(1, 4);
			String toSystemId = interfaceId.substring(4, 7);
			
			// A non-empty trnsId from the caller is kept; otherwise a time-based id is made.
			if(trnsId != null && trnsId.length() > 0) {
				transactionId = trnsId;
			} else {
				transactionId = StringUtils.getTransactionId(fromPartyId, interfaceId);
			}
			
			ps = connection.prepareStatement(SqlFactory.getQuery("INSERT_MESSAGE", new String[] { tempTable, tempTable }));
			// Parameters 1 and 2 are the same CM_SEQ prefix (party id + sending system id +
			// yyyyMMdd). The subquery looks for the highest existing CM_SEQ with that prefix.
			ps.setString(1, new StringBuffer().append(fromPartyId).append(fromSystemId).append(reqDate).toString());
			ps.setString(2, new StringBuffer().append(fromPartyId).append(fromSystemId).append(reqDate).toString());
			ps.setString(3, transactionId);
			ps.setString(4, fromPartyId);
			ps.setString(5, toPartyId);
			ps.setString(6, fromSystemId);
			ps.setString(7, toSystemId);
			// The length passed is the message length in chars. A null message is not allowed.
			ps.setCharacterStream(8, new StringReader(message), message.length());
			
			int result = ps.executeUpdate();
			// If no row was inserted, the method returns null.
			transactionId = result > 0 ? transactionId : null;
			
		} catch(Exception e) {
			log.error(new StringBuffer().append("<")
				.append("neis.esb.jdbc.oracle.BeanProbeImpl")
				.append("> <")
				.append("insertData")
				.append("> <")
				.append(e.getMessage())
				.append(">")
				.toString());
			throw new RuntimeException(e.getMessage(), e);
			
		} finally {
			// Only the statement is closed; the connection stays open for the caller.
			if(ps != null) {
				try {
					ps.close();
				} catch(SQLException e) {}
			}
		}
		
		return transactionId;
	}
}
