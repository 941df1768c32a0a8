/*
 * Starts the stand-ins of what is not on this machine: one stand-in agent (standin.AgentServer)
 * for each url in AgentInfo_development.xml, with the user and password given there, and one H2
 * TCP server for each database port that DataAccessManager names, which the stand-in drivers
 * com.ibm.db2.jcc.DB2Driver and oracle.jdbc.driver.OracleDriver reach.
 */
package standin;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import neis.esb.common.Globals;

import org.h2.tools.Server;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandIns {
	/** the DB2 port, then the Oracle one */
	public static final String[] DATABASE_PORTS = new String[] {"45101", "1521"};
	
	private static List started = new ArrayList();
	
	/**
	 * @param args	the folder of the databases, target/standin-db if none is given
	 */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "target/standin-db");
		System.out.println("stand-ins started; Ctrl-C stops them");
		
		Thread.currentThread().join();
	}
	
	public static synchronized void start(String databaseDir) throws Exception {
		NodeList agentInfos = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(StandIns.class.getResourceAsStream(Globals.AGENTINFO_DEVELOPMENT)).getElementsByTagName("agentInfo");
		Set urls = new HashSet();
		
		for(int i = 0; i < agentInfos.getLength(); i++) {
			Element agentInfo = (Element) agentInfos.item(i);
			
			if(urls.add(agentInfo.getAttribute("url"))) {
				started.add(new AgentServer(new URI(agentInfo.getAttribute("url")).getPort(), agentInfo.getAttribute("user"), agentInfo.getAttribute("passwd")));
			}
		}
		for(int i = 0; i < DATABASE_PORTS.length; i++) {
			started.add(Server.createTcpServer("-tcpPort", DATABASE_PORTS[i], "-baseDir", new File(databaseDir).getAbsolutePath(), "-ifNotExists").start());
		}
	}
	
	public static synchronized void stop() throws Exception {
		for(int i = 0; i < started.size(); i++) {
			if(started.get(i) instanceof AgentServer) {
				((AgentServer) started.get(i)).close();
			} else {
				((Server) started.get(i)).stop();
			}
		}
		started.clear();
	}
}
