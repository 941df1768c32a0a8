/*
 * Stand-in for IBM's DB2 JDBC driver, which is not on this machine: it takes
 * jdbc:db2://HOST:PORT/DB with a user and password and hands on to the H2 TCP server there, in
 * MODE=DB2 (standin.H2HandOnDriver), giving H2 the DB2 function HEX that the project's SQL uses.
 */
package com.ibm.db2.jcc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import standin.H2HandOnDriver;

public class DB2Driver extends H2HandOnDriver {
	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch(SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
	
	public DB2Driver() {
		super("jdbc:db2:", "DB2", "DB2/LINUXX8664");
	}
	
	protected String toAddress(String url, Properties info) {
		return url;
	}
	
	protected void prepare(Connection connection) throws SQLException {
		Statement stmt = connection.createStatement();
		
		try {
			stmt.execute("CREATE ALIAS IF NOT EXISTS HEX FOR 'com.ibm.db2.jcc.DB2Driver.hex'");
		} finally {
			stmt.close();
		}
	}
	
	/**
	 * DB2's HEX of a date or timestamp, which H2 hands in as text: the digits of the date
	 * (yyyyMMdd), or of the timestamp with a six-digit fraction (yyyyMMddHHmmssffffff)
	 */
	public static String hex(String value) {
		if(value == null) {
			return null;
		}
		
		String digits = value.replaceAll("[^0-9]", "");
		
		return digits.length() <= 8 ? digits : (digits + "000000").substring(0, 20);
	}
}
