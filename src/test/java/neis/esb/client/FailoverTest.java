/*
 * Checks that calls reach the one live agent of EOL's two. With no agent reachable, or with a recv
 * the agent refuses, the client gives a CONNECTION_FAILED_0 answer instead of throwing.
 */
package neis.esb.client;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import neis.esb.common.Globals;
import standin.AgentServer;

public class FailoverTest {
	private AgentClient client = AgentClient.getInstance();
	
	@Test
	public void callsGoToTheAgentThatAnswersAndGiveSys0WhenNoneDoes() throws Exception {
		// only the second of EOL's two agents is up; the list comes in random order
		AgentServer agent = new AgentServer(9102, "esbagent", "esbagent01");
		try {
			// If each call shuffles the two agents, all eight calls pick the same first agent only
			// with chance 2 × (1/2)^8 = 1/128.
			for(int i = 0; i < 8; i++) {
				assertEquals(AgentServer.PROCESSED, client.call("K10", null, null, "VEOLEOL1020").get("processStatus"));
			}
			assertSys0(client.getResult("K10", "VEOLEOL1020", "1"));
		} finally {
			agent.close();
		}
		
		assertSys0(client.call("K10", null, null, "VEOLEOL1020"));
		assertSys0(client.callAsync("K10", null, null, "VEOLEOL1020"));
	}
	
	private void assertSys0(Map result) {
		assertEquals(Globals.CONNECTION_FAILED_0, result.get("processStatus"));
		assertEquals("ERROR", result.get("$ERROR"));
	}
}
