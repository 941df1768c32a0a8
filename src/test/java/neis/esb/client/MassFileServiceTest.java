/*
 * Makes mass file calls through AgentClient and reads the resulting message row back over JDBC to
 * check its content and numbering. The row is written to the database of the system named by the
 * second to fourth letters of the interface id: VSCIEOL1020 gives SCI. One setup loads the same
 * tables and rows into the EOL and SCI databases, which the test names tie to DB2 and Oracle. The
 * remaining tests cover the asynchronous call, database errors and refusals.
 */
package neis.esb.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import neis.esb.jdbc.DataAccessManager;
import standin.AgentServer;
import standin.StandIns;

public class MassFileServiceTest {
	/**
	 * Selects every column of the rows with GRADE '5' from jgdbmgr.TN_SIDDDMSF003, through temp
	 * table IS_SIDDDMSR001. The empty orderByClause leaves no orderByClause key.
	 */
	private static final String SQL_XML = "<?xml version=\"1.0\" encoding=\"euc-kr\"?><sql type=\"select\"><table>jgdbmgr.TN_SIDDDMSF003</table><tempTable>IS_SIDDDMSR001</tempTable><resultMap><result column = \"*\"/></resultMap><whereClause><condition column=\"GRADE = '5'\"/></whereClause><orderByClause></orderByClause></sql>";
	
	/**
	 * Both this path and the SQL script path resolve against the working folder, so the tests must
	 * run from the project root. AgentServer checks that pom.xml is a file there.
	 */
	private static final String[] FILE_PATH = new String[] {"pom.xml"};
	
	private AgentClient client = AgentClient.getInstance();
	
	@BeforeClass
	public static void startAndLoadDatabases() throws Exception {
		StandIns.start(Files.createTempDirectory("standin-db").toString());
		
		String[] systemIds = new String[] {"EOL", "SCI"};
		for(int i = 0; i < systemIds.length; i++) {
			Connection connection = DataAccessManager.getConnection(systemIds[i]);
			Statement stmt = connection.createStatement();
			
			// The message table IS_SIDDDMSR001 comes from the project's own script, so the test
			// reads the columns the code writes.
			stmt.execute(new String(Files.readAllBytes(Paths.get("src/main/sql/IS_SIDDDMSR001.sql"))));
			stmt.execute("CREATE SCHEMA JGDBMGR");
			stmt.execute("CREATE TABLE JGDBMGR.TN_SIDDDMSF003 (STDNT_NO VARCHAR(4), NAME VARCHAR(20), GRADE CHAR(1), UPDT_DTM TIMESTAMP)");
			// Only the first row has grade 5. Its ampersand tests XML escaping, and its timestamp
			// tests the date format in the message.
			stmt.execute("INSERT INTO JGDBMGR.TN_SIDDDMSF003 VALUES ('0001', 'Kim & Lee', '5', TIMESTAMP '2026-03-02 08:30:00'), ('0002', 'Park', '4', TIMESTAMP '2026-03-02 09:00:00')");
			DataAccessManager.closeConnection(connection);
		}
	}
	
	@AfterClass
	public static void stopStandIns() throws Exception {
		StandIns.stop();
	}
	
	@Test
	public void db2SystemSendsTheSelectedRows() throws Exception {
		assertMassFileCall("VEOLEOL1020", "EOL");
	}
	
	@Test
	public void oracleSystemSendsTheSelectedRows() throws Exception {
		assertMassFileCall("VSCIEOL1020", "SCI");
	}
	
	private void assertMassFileCall(String interfaceId, String systemId) throws Exception {
		// A null trnsId lets the client make the transaction id. The id comes back under
		// transactionId, and the echoed $RESULT shows it was also sent as trnsId.
		Map result = client.call("K10", new String[] {"A00"}, new String[] {"EOL"}, interfaceId, null, FILE_PATH, SQL_XML);
		String transactionId = (String) result.get("transactionId");
		
		assertEquals(AgentServer.PROCESSED, result.get("processStatus"));
		assertEquals("dispatched " + interfaceId + " toPartyId[A00] toSystemId[EOL] trnsId[" + transactionId + "]", result.get("$RESULT"));
		
		String[] row = readMessageRow(systemId, transactionId);
		// TRNS_COND_CNTNT holds the message XML as Base64. The MIME decoder also accepts line
		// breaks inside it.
		String xml = new String(Base64.getMimeDecoder().decode(row[1]));
		// The interface id names the message, and the table name is the messages id. Each selected
		// column appears as a lower-case element.
		assertTrue(xml, xml.startsWith("<interface id=\"" + interfaceId + "\"><messages id=\"jgdbmgr.TN_SIDDDMSF003\"><message>"));
		assertTrue(xml, xml.indexOf("<name>Kim &amp; Lee</name>") > -1);
		// The timestamp arrives as 14 digits, yyyyMMddHHmmss, with no separators.
		assertTrue(xml, xml.indexOf("<updt_dtm>20260302083000</updt_dtm>") > -1);
		assertFalse(xml, xml.indexOf("Park") > -1);
		
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// CM_SEQ starts with a 14-character prefix: the from party K10, the system id and today's
		// yyyyMMdd. A counter follows the prefix. CM_CREATE_DTM starts with the same date.
		String prefix = "K10" + systemId + today;
		assertTrue(row[0], row[0].startsWith(prefix));
		assertTrue(row[2], row[2].startsWith(today));
		
		String nextTransactionId = (String) client.call("K10", new String[] {"A00"}, null, interfaceId, new String[] {"2-" + transactionId}, FILE_PATH, SQL_XML).get("transactionId");
		// substring(14) takes the counter after the prefix. The next call's CM_SEQ must be the
		// same prefix with the counter plus one, padded to nine digits: 000000041 gives 000000042.
		assertEquals(prefix + String.format("%09d", Integer.parseInt(row[0].substring(14)) + 1), readMessageRow(systemId, nextTransactionId)[0]);
	}
	
	/**
	 * CM_SEQ, TRNS_COND_CNTNT and CM_CREATE_DTM of the message row of a transaction
	 */
	private String[] readMessageRow(String systemId, String transactionId) throws Exception {
		Connection connection = DataAccessManager.getConnection(systemId);
		try {
			PreparedStatement ps = connection.prepareStatement("SELECT CM_SEQ, TRNS_COND_CNTNT, CM_CREATE_DTM FROM IS_SIDDDMSR001 WHERE CM_TRNS_ID = ?");
			ps.setString(1, transactionId);
			ResultSet rs = ps.executeQuery();
			
			// Fails, naming the transaction id, when no message row exists for it.
			assertTrue(transactionId, rs.next());
			return new String[] {rs.getString(1), rs.getString(2), rs.getString(3)};
		} finally {
			// Closing in finally releases the connection even when the assertion fails.
			DataAccessManager.closeConnection(connection);
		}
	}
	
	@Test
	public void asynchronousCallGivesTxIdAndTransactionId() throws Exception {
		// The asynchronous path also writes the message row, under the transactionId that the
		// result carries beside the agent's TxID.
		Map result = client.callAsync("K10", new String[] {"A00"}, null, "VEOLEOL1020", null, FILE_PATH, SQL_XML);
		
		assertNotNull(result.get("TxID"));
		assertNotNull(readMessageRow("EOL", (String) result.get("transactionId")));
	}
	
	@Test
	public void databaseErrorsStopTheCall() throws Exception {
		// a table, a column or a temp table that the database does not have
		assertDatabaseError("VEOLEOL1020", SQL_XML.replace("TN_SIDDDMSF003", "NO_SUCH_TABLE"), "NO_SUCH_TABLE");
		assertDatabaseError("VEOLEOL1020", SQL_XML.replace("GRADE =", "NO_SUCH_COLUMN ="), "NO_SUCH_COLUMN");
		assertDatabaseError("VEOLEOL1020", SQL_XML.replace("<tempTable>IS_SIDDDMSR001", "<tempTable>NO_SUCH_TEMP"), "NO_SUCH_TEMP");
		// The SCI path is checked with the bad column only.
		assertDatabaseError("VSCIEOL1020", SQL_XML.replace("GRADE =", "NO_SUCH_COLUMN ="), "NO_SUCH_COLUMN");
	}
	
	private void assertDatabaseError(String interfaceId, String sqlXml, String name) throws Exception {
		try {
			client.call("K10", new String[] {"A00"}, null, interfaceId, null, FILE_PATH, sqlXml);
			fail(sqlXml);
		} catch(RuntimeException e) {
			// String.valueOf keeps a null message from throwing NullPointerException inside the
			// check, so the test still fails as an assertion.
			assertTrue(String.valueOf(e.getMessage()), String.valueOf(e.getMessage()).indexOf(name) > -1);
		}
	}
	
	@Test
	public void wrongInterfaceEmptySqlOrMissingFileStopTheCall() throws Exception {
		try {
			// HEOLEOL1020 differs from the accepted VEOLEOL1020 only in its first letter. It is
			// refused as not a vertical interface.
			client.call("K10", new String[] {"A00"}, null, "HEOLEOL1020", null, FILE_PATH, SQL_XML);
			fail();
		} catch(RuntimeException e) {
			assertTrue(e.getMessage().indexOf("vertical interface") > -1);
		}
		try {
			client.call("K10", new String[] {"A00"}, null, "VEOLEOL1020", null, FILE_PATH, "");
			fail();
		} catch(RuntimeException e) {
			assertTrue(e.getMessage().indexOf("SQL XML") > -1);
		}
		
		// the dispatcher is not called after the files failed
		Map result = client.call("K10", new String[] {"A00"}, null, "VEOLEOL1020", null, new String[] {"pom.xml", "no/such.file"}, SQL_XML);
		assertEquals("ERROR", result.get("$ERROR"));
		// pom.xml exists and no/such.file does not, so AgentServer's file check stops at the
		// second path. It returns $ERROR naming that path and no processStatus.
		assertEquals("no such file[no/such.file]", result.get("$RESULT"));
		assertNull(result.get("processStatus"));
	}
}
