package neis.esb.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * 시스템 아이디에 따라 DB Connection을 가져오도록 해주는 클래스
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
					.getConnection(System.getProperty("neis.esb.oracle.url", "jdbc:oracle:thin:DB_USER/DB_PASSWORD@//203.0.113.15:1521/jgs01"));
		} else {
			Class.forName("com.ibm.db2.jcc.DB2Driver");
			connection = DriverManager
					.getConnection(System.getProperty("neis.esb.db2.url", "jdbc:db2://203.0.113.33:45101/GACKWD"),
							"DB_USER", "DB_PASSWORD");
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
			} catch (Exception _ex) {
			}
	}
}
