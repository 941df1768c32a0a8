/*
 * Drives AgentClient against the AgentServer agents and H2 servers that StandIns starts once for
 * the class, and compares results with the answers AgentServer builds. Its dispatcher echoes the
 * interface id, then toPartyId, toSystemId, trnsId and fileId in that fixed order, each only when
 * the signal carries it. The expected $RESULT strings spell out that echo. The tests cover
 * synchronous, asynchronous and data stream calls and the argument checks that throw.
 */
package neis.esb.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.AgentServer;
import standin.StandIns;

public class AgentClientTest {
	private AgentClient client = AgentClient.getInstance();
	
	@BeforeClass
	public static void startStandIns() throws Exception {
		// A fresh temporary folder keeps H2 databases from earlier runs out. StandIns starts one
		// AgentServer for each distinct agent url of the development agent info, and H2 servers on
		// ports 45101 and 1521.
		StandIns.start(Files.createTempDirectory("standin-db").toString());
	}
	
	@AfterClass
	public static void stopStandIns() throws Exception {
		StandIns.stop();
	}
	
	@Test
	public void synchronousCallWithFileKeysAnswersFromTheAgent() throws Exception {
		// The arguments in order are from party, to parties, to systems, interface id, transaction
		// ids and file ids. The null to systems leaves toSystemId out of the echo.
		Map result = client.call("K10", new String[] {"A00"}, null, "VEOLEOL1020", new String[] {"T-1"}, new String[] {"F-1"});
		
		assertEquals(AgentServer.PROCESSED, result.get("processStatus"));
		assertEquals("dispatched VEOLEOL1020 toPartyId[A00] trnsId[T-1] fileId[F-1]", result.get("$RESULT"));
	}
	
	@Test
	public void asynchronousCallIsFetchedWithItsTxId() throws Exception {
		// callAsync returns the agent's transaction id as a String under TxID. The agent holds the
		// dispatcher's answer under that id until getResult asks for it.
		String txId = (String) client.callAsync("K10", new String[] {"A00", "B00"}, null, "VEOLEOL1020").get("TxID");
		
		Map result = client.getResult("K10", "VEOLEOL1020", txId);
		assertEquals("dispatched VEOLEOL1020 toPartyId[A00, B00]", result.get("$RESULT"));
		// getResult leaves the answer with the agent
		assertEquals(result, client.getResult("K10", "VEOLEOL1020", txId));
	}
	
	@Test
	public void dataStreamCallCarriesTheStream() throws Exception {
		// This overload takes single party and system ids and a data stream. AgentServer casts
		// each id to String[], so the single ids arrive as one-element arrays, printed as [A00].
		Map result = client.call("K10", "A00", "EOL", "VSCIEOL1020", "<message>i'm a boy.</message>");
		
		assertEquals("dispatched VSCIEOL1020 toPartyId[A00] toSystemId[EOL] dataStream[<message>i'm a boy.</message>]", result.get("$RESULT"));
	}
	
	@Test
	public void invalidArgumentsThrowBeforeAnyAgentIsCalled() throws Exception {
		// These ids are each one character short: a two-letter from party id, a two-letter to
		// party id and a ten-character interface id. The first case has a null from party id.
		assertRefused(null, new String[] {"A00"}, "VEOLEOL1020", null, "from party id");
		assertRefused("K1", new String[] {"A00"}, "VEOLEOL1020", null, "from party id");
		assertRefused("K10", new String[] {"A0"}, "VEOLEOL1020", null, "to party id");
		assertRefused("K10", new String[] {"A00"}, "VEOLEOL102", null, "interface id");
		// A transaction id of 41 characters is refused as too long.
		assertRefused("K10", new String[] {"A00"}, "VEOLEOL1020", "12345678901234567890123456789012345678901", "too long");
		try {
			// getResult refuses an empty transaction id.
			client.getResult("K10", "VEOLEOL1020", "");
			fail();
		} catch(RuntimeException e) {
			assertTrue(e.getMessage().indexOf("transaction id") > -1);
		}
	}
	
	/**
	 * Each case expects a RuntimeException whose message holds the given words. A call that
	 * returns instead fails with those words.
	 */
	private void assertRefused(String fromPartyId, String[] toPartyId, String interfaceId, String trnsId, String message) throws Exception {
		try {
			client.call(fromPartyId, toPartyId, null, interfaceId, trnsId == null ? null : new String[] {trnsId}, null);
			fail(message);
		} catch(RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf(message) > -1);
		}
	}
}
