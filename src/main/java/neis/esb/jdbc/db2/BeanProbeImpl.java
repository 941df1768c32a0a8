package neis.esb.jdbc.db2;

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
 * BeanProbe를 상속받은 db2 DATABASE에 대한 METAINFO를 가지고 오기 위한 클래스 - META INFO 정보를 가지고오거나,
 * SELECT 및 INSERT 처리하기 위한 클래스
 */

public class BeanProbeImpl implements BeanProbe {

	protected final Log log = LogFactory.getLog(getClass());

	private Statement stmt;

	private PreparedStatement ps;

	private ResultSet rs;

	private ResultSetMetaData rsmd;

	public BeanProbeImpl() {
	}

	/**
	 * 테이블 컬럼 정보, 테이블 컬럼의 DATA TYPE 정보를 가지고 오는 함수
	 * 
	 * @param Connection
	 *            connection 사용 가능한 DB Connection
	 * @param Map
	 *            sqlMap DataSheet SQL 정보
	 * @return Map META 정보
	 */
	public Map retrieveMetaInfo(Connection connection, Map sqlMap) {
		Map metaInfo = new Hashtable();

		try {
			SqlDescriptor desc = new SqlDescriptor();

			String sql = desc.getSqlToMetaInfo(sqlMap);

			stmt = connection.createStatement();

			rs = stmt.executeQuery(sql);

			rsmd = rs.getMetaData();

			int columnCount = rsmd.getColumnCount();

			for (int i = 1; i <= columnCount; i++)
				metaInfo.put(
						rsmd.getColumnName(i),
						String.valueOf(rsmd.getColumnTypeName(i)));

		} catch (Exception e) {
			log.error(new StringBuffer(
					"<neis.esb.jdbc.db2.BeanProbeImpl> <retrieveMetaInfo> <")
					.append(e.getMessage()).append(">").toString());
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
				}
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
				}
		}
		return metaInfo;
	}

	/**
	 * 실제 데이터 정보를 가지고 오는 함수
	 * 
	 * @param Connection
	 *            connection 사용 가능한 DB Connection
	 * @param Map
	 *            sqlMap DataSheet SQL 정보
	 * @param Map
	 *            metaInfo META 정보
	 * @return List 실제 데이터 정보
	 */
	public List retrieveData(Connection connection, Map sqlMap, Map metaInfo) {
		List list = new ArrayList();

		try {
			SqlDescriptor desc = new SqlDescriptor();

			String sql = desc.getSqlToSelect(sqlMap, metaInfo);

			stmt = connection.createStatement();

			rs = stmt.executeQuery(sql);

			rsmd = rs.getMetaData();

			int columnCount = rsmd.getColumnCount();

			while (rs.next()) {
				Map result = new Hashtable();

				for (int i = 0; i < columnCount; i++) {
					result.put(rsmd.getColumnLabel(i + 1),
							StringUtils.nullToEmptyString(rs.getString(i + 1)));
				}
				list.add(result);
			}
		} catch (Exception e) {
			log.error(new StringBuffer(
					"<neis.esb.jdbc.db2.BeanProbeImpl> <retrieveData> <")
					.append(e.getMessage()).append(">").toString());
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
				}
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
				}
		}
		return list;
	}

	/**
	 * 가지고 온 데이터를 데이터시트에 정의된 DB의 테이블에 INSERT하는 함수
	 * 
	 * @param Connection
	 *            connection 사용 가능한 DB Connection
	 * @param String
	 *            fromPartyId 메시지 발송학교교육청기관대표코드(형식 예:B100000001)
	 * @param String
	 *            toPartyId 메시지 수신학교교육청기관대표코드(형식 예:B000000001)
	 * @param String
	 *            interfaceId 메시지 인퍼페이스ID
	 * @param String
	 *            trnsId 메시지 트랜잭션ID(파라미터 값이 있으면 해당 값을 입력)
	 * @param Map
	 *            sqlMap DataSheet SQL 정보
	 * @param String
	 *            message 메시지
	 * @return String 메시지 트랜잭션ID
	 */
	public String insertData(Connection connection, String fromPartyId,
			String toPartyId, String interfaceId, String trnsId, Map sqlMap,
			String message) {

		String transactionId = null;

		try {
			String table = (String) sqlMap.get("tempTable");

			String today = (new SimpleDateFormat("yyyyMMdd"))
					.format(new Date());
			String fromSystemId = interfaceId.substring(1, 4);
			String toSystemId = interfaceId.substring(4, 7);

			if (trnsId != null && trnsId.length() > 0)
				transactionId = trnsId;
			else
				transactionId = StringUtils.getTransactionId(fromPartyId,
						interfaceId);

			ps = connection.prepareStatement(SqlFactory.getQuery(
					"INSERT_MESSAGE", new String[] { table, table }));

			ps.setString(
					1,
					(new StringBuffer(String.valueOf(fromPartyId)))
							.append(fromSystemId).append(today).toString());
			ps.setString(
					2,
					(new StringBuffer(String.valueOf(fromPartyId)))
							.append(fromSystemId).append(today).toString());
			ps.setString(3, transactionId);
			ps.setString(4, fromPartyId);
			ps.setString(5, toPartyId);
			ps.setString(6, fromSystemId);
			ps.setString(7, toSystemId);
			ps.setCharacterStream(8, new StringReader(message), message.length());

			int result = ps.executeUpdate();
			if (result <= 0)
				transactionId = null;

		} catch (Exception e) {
			log.error(new StringBuffer(
					"<neis.esb.jdbc.db2.BeanProbeImpl> <insertData> <")
					.append(e.getMessage()).append(">").toString());
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (ps != null)
				try {
					ps.close();
				} catch (SQLException e) {
				}
		}
		return transactionId;
	}
}
