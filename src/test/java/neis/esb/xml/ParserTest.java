/*
 * Checks the parsers against the project's configuration: database info per system, agent info per
 * party and interface, and SqlMapParser's trimming, column order and empty clauses.
 */
package neis.esb.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ParserTest {
	@Test
	public void appDatabaseInfoOfASystem() throws Exception {
		Map info = new AppDatabaseInfoParser().getInfo("SCI");
		
		assertEquals("t3://127.0.0.1:7001", info.get("providerUrl"));
		assertEquals("jdbc/SCI", info.get("dataSource"));
		try {
			new AppDatabaseInfoParser().getInfo("XYZ");
			fail();
		} catch(RuntimeException e) {
			assertTrue(e.getMessage().indexOf("XYZ") > -1);
		}
	}
	
	@Test
	public void unknownPartyOrAgentIsRefused() throws Exception {
		// K10 with VEOLEOL1020 has two agent entries, the pair FailoverTest relies on.
		assertEquals(2, new AgentInfoParser().getInfo("K10", "VEOLEOL1020").size());
		assertRefused("X99", "VEOLEOL1020", "party id[X99]");
		// The agent id comes from the second to fourth characters of the interface id: VXYZEOL1020
		// gives XYZ.
		assertRefused("K10", "VXYZEOL1020", "agent id[XYZ]");
	}
	
	private void assertRefused(String fromPartyId, String interfaceId, String message) throws Exception {
		try {
			new AgentInfoParser().getInfo(fromPartyId, interfaceId);
			fail(message);
		} catch(RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf(message) > -1);
		}
	}
	
	@Test
	public void sqlXmlGivesColumnsInOrderAndLeavesEmptyClausesOut() throws Exception {
		// The spaces around S.T test that table text is trimmed. The root element is the only sql
		// element found, so the list has one map.
		List sqlList = SqlMapParser.parseXml4Sql("<sql><table> S.T </table><tempTable>TMP</tempTable>"
				+ "<resultMap><result column=\"A\"/><result column=\"B\"/></resultMap><whereClause/></sql>");
		Map sqlMap = (Map) sqlList.get(0);
		
		assertEquals(1, sqlList.size());
		assertEquals("S.T", sqlMap.get("table"));
		assertEquals("TMP", sqlMap.get("tempTable"));
		assertArrayEquals(new String[] {"A", "B"}, (String[]) sqlMap.get("resultMap"));
		// A self-closed whereClause and an absent orderByClause both leave their keys out.
		assertFalse(sqlMap.containsKey("whereClause"));
		assertFalse(sqlMap.containsKey("orderByClause"));
	}
}
