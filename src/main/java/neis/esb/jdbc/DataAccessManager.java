package neis.esb.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * 시스템 아이디에 따라 DB Connection을 가져오도록 해주는 클래스
 * (계정은 시스템 프로퍼티 neis.esb.db2.user/password, neis.esb.oracle.user/password)
 */
public class DataAccessManager {

	/**
	 * DB Connection을 가져오는 함수
	 * 
	 * @param String
	 *            fromSystemId 시스템 ID
	 * @return Connection
	 */
	public synchronized static Connection getConnection(String fromSystemId)
			throws SQLException, NamingException, Exception {
		Connection connection;
		if ("SCI".equalsIgnoreCase(fromSystemId)) {
			Class.forName("oracle.jdbc.driver.OracleDriver");
			connection = DriverManager
					.getConnection(System.getProperty("neis.esb.oracle.url", "jdbc:oracle:thin:@//203.0.113.15:1521/jgs01"),
							System.getProperty("neis.esb.oracle.user"), System.getProperty("neis.esb.oracle.password"));
		} else {
			Class.forName("com.ibm.db2.jcc.DB2Driver");
			connection = DriverManager
					.getConnection(System.getProperty("neis.esb.db2.url", "jdbc:db2://203.0.113.33:45101/GACKWD"),
							System.getProperty("neis.esb.db2.user"), System.getProperty("neis.esb.db2.password"));
		}
		return connection;
	}

	/**
	 * DB Connection을 닫는 함수
	 * 
	 * @param Connection
	 *            connection DB Connection
	 */
	public synchronized static void closeConnection(Connection connection) {
		if (connection != null)
			try {
				connection.close();
			} catch (Exception e) {
			}
	}
}
