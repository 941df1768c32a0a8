/*
 * Stand-in for Oracle's JDBC driver, which is not on this machine: it takes
 * jdbc:oracle:thin:[USER/PASSWORD]@//HOST:PORT/SERVICE, with the user and password in the URL or
 * given apart, and hands on to the H2 TCP server there, in MODE=Oracle (standin.H2HandOnDriver).
 */
package oracle.jdbc.driver;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import standin.H2HandOnDriver;

public class OracleDriver extends H2HandOnDriver {
	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch(SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
	
	public OracleDriver() {
		super("jdbc:oracle:thin:", "Oracle", "Oracle");
	}
	
	protected String toAddress(String url, Properties info) {
		int at = url.indexOf('@');
		if(at > 0) {
			String[] login = url.substring(0, at).split("/", 2);
			
			info.put("user", login[0]);
			info.put("password", login[1]);
		}
		
		return url.substring(at + 1);
	}
}
