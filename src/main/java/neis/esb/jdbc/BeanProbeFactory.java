package neis.esb.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import neis.esb.jdbc.db2.BeanProbeImpl;

/**
 * BeanProbe를 상속받은 DB 별 정보를 가지고 오는 클래스를 분기하는 Factory 클래스
 */
public class BeanProbeFactory {

	/**
	 * BeanProbe를 상속받은 DB 별 정보를 가지고 오는 객체를 리턴하는 함수
	 * 
	 * @param Connection
	 *            connection DB Connection 정보
	 * @return BeanProbe
	 */
	public static BeanProbe getInstance(Connection connection)
			throws SQLException {
		if (connection.getMetaData().getDatabaseProductName().toUpperCase()
				.indexOf("DB2") > -1) {
			return new BeanProbeImpl();
		} else if (connection.getMetaData().getDatabaseProductName()
				.toUpperCase().indexOf("ORACLE") > -1) {
			return new neis.esb.jdbc.oracle.BeanProbeImpl();
		} else {
			return null;
		}
	}
}
