/*
 * Base of the stand-in JDBC drivers for DB2 and Oracle, whose drivers and servers are not on this
 * machine: each hands its connections on to the H2 TCP server at the host and port of its URL, in
 * that database's compatibility mode, and reports a database product name of that database.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public abstract class H2HandOnDriver implements Driver {
	private String prefix;
	
	private String mode;
	
	private String productName;
	
	protected H2HandOnDriver(String prefix, String mode, String productName) {
		this.prefix = prefix;
		this.mode = mode;
		this.productName = productName;
	}
	
	/**
	 * @param url	the URL less its prefix
	 * @param info	takes the user and password that the URL names
	 * @return //HOST:PORT/DATABASE
	 */
	protected abstract String toAddress(String url, Properties info);
	
	/**
	 * what the database needs before the project's SQL runs on it
	 */
	protected void prepare(Connection connection) throws SQLException {
	}
	
	public Connection connect(String url, Properties info) throws SQLException {
		if(!acceptsURL(url)) {
			return null;
		}
		
		Properties h2Info = new Properties();
		h2Info.putAll(info);
		Connection connection = new org.h2.Driver().connect("jdbc:h2:tcp:" + toAddress(url.substring(prefix.length()), h2Info) + ";MODE=" + mode, h2Info);
		prepare(connection);
		
		return (Connection) wrap(connection, Connection.class);
	}
	
	/**
	 * target behind a proxy that answers getDatabaseProductName, and wraps the DatabaseMetaData
	 * that getMetaData gives
	 */
	private Object wrap(final Object target, Class type) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {type}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if("getDatabaseProductName".equals(method.getName())) {
					return productName;
				}
				try {
					Object result = method.invoke(target, args);
					
					return "getMetaData".equals(method.getName()) ? wrap(result, DatabaseMetaData.class) : result;
				} catch(InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}
	
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(prefix);
	}
	
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}
	
	public int getMajorVersion() {
		return 1;
	}
	
	public int getMinorVersion() {
		return 0;
	}
	
	public boolean jdbcCompliant() {
		return false;
	}
	
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
