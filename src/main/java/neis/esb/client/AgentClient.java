package neis.esb.client;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import k4m.eCross.client.Context;

import neis.esb.common.Globals;
import neis.esb.control.DataViewController;
import neis.esb.xml.AgentInfoParser;

/**
 *
 * 구간지원시스템에서 제공되는 에이전트 서비스를 이용하기 위한 클래스이다.<br>
 * 
 */
public class AgentClient {
	
	
	/**
	 * 에이전트 클라이언트 객체를 반환한다.
	 * 
	 * @return	AgentClient
	 */
	public static AgentClient getInstance() {
		// Returns a new instance on every call. The class holds no fields, so nothing is shared
		// between instances.
		return new AgentClient();
	}

	
	/**
	 * 에이전트 서비스를 호출한다.
	 * 
	 * @param fromPartyId	호출시스템코드
	 * @param toPartyId	피호출시스템코드
	 * @param toSystemId	응용시스템코드
	 * @param interfaceId	인터페이스코드
	 * @return		실행상태코드, 결과메시지 포함
	 * @throws RuntimeException	인자에러
	 * @throws Exception	시스템에러
	 */
	public Map call(String fromPartyId, String[] toPartyId, String[] toSystemId, String interfaceId) throws RuntimeException, Exception {
		// synchronous service
		
		return call(fromPartyId, toPartyId, toSystemId, interfaceId, null, null, null, null, true);
	}

	
	/**
	 * 에이전트 서비스를 비 동기방식으로 호출한다.
	 * 
	 * @param fromPartyId	호출시스템코드
	 * @param toPartyId	피호출시스템코드
	 * @param toSystemId	응용시스템코드
	 * @param interfaceId	인터페이스코드
	 * @return		트랜잭션번호
	 * @throws RuntimeException	인자에러
	 * @throws Exception	시스템에러
	 */
	public Map callAsync(String fromPartyId, String[] toPartyId, String[] toSystemId, String interfaceId) throws RuntimeException, Exception {
		// asynchronous service
		
		return call(fromPartyId, toPartyId, toSystemId, interfaceId, null, null, null, null, false);
	}

	
	/**
	 * 파일키를 가진 에이전트 서비스를 호출한다.
	 * 
	 * @param fromPartyId	호출시스템코드
	 * @param toPartyId	피호출시스템코드
	 * @param toSystemId	응용시스템코드
	 * @param interfaceId	인터페이스코드
	 * @param trnsId	트랜잭션번호
	 * @param fileId	파일키
	 * @return		실행상태코드, 결과메시지 포함
	 * @throws RuntimeException	인자에러
	 * @throws Exception	시스템에러
	 */
	public Map call(String fromPartyId, String[] toPartyId, String[] toSystemId, String interfaceId, String[] trnsId, String[] fileId) throws RuntimeException, Exception {
		// synchronous service
		
		return call(fromPartyId, toPartyId, toSystemId, interfaceId, trnsId, fileId, null, null, true);
	}

	
	/**
	 * 파일키를 가진 에이전트 서비스를 비 동기방식으로 호출한다.
	 * 
	 * @param fromPartyId	호출시스템코드
	 * @param toPartyId	피호출시스템코드
	 * @param toSystemId	응용시스템코드
	 * @param interfaceId	인터페이스코드
	 * @param trnsId	트랜잭션번호
	 * @param fileId	파일키
	 * @return		트랜잭션번호
	 * @throws RuntimeException	인자에러
	 * @throws Exception	시스템에러
	 */
	public Map callAsync(String fromPartyId, String[] toPartyId, String[] toSystemId, String interfaceId, String[] trnsId, String[] fileId) throws RuntimeException, Exception {
		// asynchronous service
		
		return call(fromPartyId, toPartyId, toSystemId, interfaceId, trnsId, fileId, null, null, false);
	}

	
	/**
	 * DataStream를 가진 에이전트 서비스를 호출한다.
	 * 
	 * @param fromPartyId	호출시스템코드
	 * @param toPartyId	피호출시스템코드
	 * @param interfaceId	인터페이스코드
	 * @param dataStream	스트링데이터
	 * @return		실행상태코드, 결과메시지 포함
	 * @throws RuntimeException	인자에러
	 * @throws Exception	시스템에러
	 */
	public Map call(String fromPartyId, String toPartyId, String toSystemId, String interfaceId, String dataStream) throws RuntimeException, Exception {
		// synchronous service
		
		if(toPartyId == null) {
			return call(fromPartyId, null, toSystemId == null ? null : new String[] {toSystemId}, interfaceId, null, null, null, dataStream, true);
		} else {
			// A single id is wrapped so that the 3-character check in the private call applies to
			// it. A null id leaves toPartyId, or toSystemId, out of the signal.
			return call(fromPartyId, new String[] {toPartyId}, toSystemId == null ? null : new String[] {toSystemId}, interfaceId, null, null, null, dataStream, true);
		}
	}

	
	/**
	 * 대량파일전송 서비스를 호출한다.
	 * 
	 * @param fromPartyId	호출시스템코드
	 * @param toPartyId	피호출시스템코드
	 * @param toSystemId	응용시스템코드
	 * @param interfaceId	인터페이스코드
	 * @param trnsId	트랜잭션번호
	 * @param filePath	마아파일경로
	 * @param sqlXml	SQLXML
	 * @return		실행상태코드, 결과메시지, 트랜잭션ID 포함
	 * @throws RuntimeException	인자에러
	 * @throws Exception	시스템에러
	 */
	public Map call(String fromPartyId, String[] toPartyId, String[] toSystemId, String interfaceId, String[] trnsId, String[] filePath, String sqlXml) throws RuntimeException, Exception {
		// synchronous service
		
		return callMassFileService(fromPartyId, toPartyId, toSystemId, interfaceId, trnsId, filePath, sqlXml, true);
	}

	
	/**
	 * 대량파일전송 서비스를 비 동기방식으로 호출한다.
	 * 
	 * @param fromPartyId	호출시스템코드
	 * @param toPartyId	피호출시스템코드
	 * @param toSystemId	응용시스템코드
	 * @param interfaceId	인터페이스코드
	 * @param trnsId	트랜잭션번호
	 * @param filePath	마아파일경로
	 * @param sqlXml	SQLXML
	 * @return		트랜잭션ID
	 * @throws RuntimeException	인자에러
	 * @throws Exception	시스템에러
	 */
	public Map callAsync(String fromPartyId, String[] toPartyId, String[] toSystemId, String interfaceId, String[] trnsId, String[] filePath, String sqlXml) throws RuntimeException, Exception {
		// asynchronous service
		
		return callMassFileService(fromPartyId, toPartyId, toSystemId, interfaceId, trnsId, filePath, sqlXml, false);
	}

	
	/**
	 * Gets a transaction id from view, then sends the files through the private call. The
	 * interface id must start with V and sqlXml must be non-empty, or a RuntimeException is raised
	 * before any remote work.
	 */
	private Map callMassFileService(String fromPartyId, String[] toPartyId, String[] toSystemId, String interfaceId, String[] trnsId, String[] filePath, String sqlXml, boolean isSync) throws RuntimeException, Exception {
		// check parameters
		if(!interfaceId.startsWith("V")) { // mass file service is only supported for vertical interfaces
			throw new RuntimeException("in order to call agent, must input valid 'interface id'."
							+ "\nmass file service only supports vertical interface");
		}
		
		if(	(sqlXml == null) 
		||	(sqlXml.length() <= 0)
		) {
			throw new RuntimeException("in order to call agent, must input valid 'SQL XML'");
		}

		// invoke agent service
		DataViewController control = new DataViewController();
		
		String transactionId = null;
		// Only the first transaction id and the first toPartyId entry are passed on, so toPartyId
		// must hold at least one entry here.
		if((trnsId != null) && (trnsId.length > 0)) {
			transactionId = control.view(fromPartyId, toPartyId[0], interfaceId, trnsId[0], sqlXml);
		} else {
			transactionId = control.view(fromPartyId, toPartyId[0], interfaceId, null, sqlXml);
		}
		// The id returned by view replaces any transaction ids the caller gave. Passing filePath
		// makes the private call send the files before the dispatcher call.
		Map result = call(fromPartyId, toPartyId, toSystemId, interfaceId, new String[] {transactionId}, null, filePath, null, isSync);
		// Added after the call so that both synchronous and asynchronous callers get the id that
		// view produced. With no agent configured the private call gives null, which is returned.
		if(result != null) {
			result.put("transactionId", transactionId);
		}
		
		return result;
	}

	
	/**
	 * 에이전트 서비스를 비 동기방식으로 호출한 후의 결과값을 얻어온다.
	 * 
	 * @param fromPartyId	인터페이스통신타스크 수신시스템 코드 - 신청방코드
	 * @param interfaceId	인터페이스통신코일 수행시 필요한 업무를 조회하기 위한 업무코드
	 * @param txId	인터페이스 요청 시 리턴되는 TxID
	 * @return 업무처리결과 
	 * @throws RuntimeException	input error
	 * @throws Exception	system error
	 */
	public Map getResult(String fromPartyId, String interfaceId, String txId) throws RuntimeException, Exception {
		// check parameters
		Map result = null;
		
		// Same length rules as the private call: a 3-character party id and an 11-character
		// interface id.
		if((fromPartyId != null) 
		&& (fromPartyId.length() == 3)
		) {
			;
		} else {
			throw new RuntimeException("in order to get result, must input valid 'from party id'");
		}
		
		if((interfaceId != null)
		&& (interfaceId.length() == 11)
		) {
			;
		} else {
			throw new RuntimeException("in order to get result, must input valid 'interface id'");
		}
		
		if((txId != null) && (txId.length() > 0)) {
			;
		} else {
			throw new RuntimeException("in order to get result, must input valid 'transaction id'");
		}
		
		
		// load agent informations
		AgentInfoParser parser = new AgentInfoParser();
		List infoList = parser.getInfo(fromPartyId, interfaceId);
		
		// try to get result from previous agents
		for(int i = 0; i < infoList.size(); i++) {
			// Same failover as callService: the first agent that returns ends the loop. Otherwise
			// the last error map, with processStatus SYS0, is returned.
			Map info = (Map) infoList.get(i);
			
			Context context = new Context((String) info.get("url"), (String) info.get("user"), (String) info.get("passwd"));
			
			try {
				context.setDelMsgAftRecv(false);
				
				// A txId that is not a number fails here and is handled like a connection failure,
				// so every agent is tried with it.
				result = context.RecvRes(Long.parseLong(txId));
			} catch(Exception e) {
				result = new Hashtable();
				
				result.put("$ERROR", "ERROR");
				result.put("$RESULT", e.getMessage());
				result.put("processStatus", Globals.CONNECTION_FAILED_0);
				
				continue;
			}
			
			break;
		}
		
		return result;
	}	
	
	/**
	 * Shared path for all public calls. fromPartyId must be exactly 3 characters, each toPartyId
	 * entry 3, interfaceId exactly 11, and each trnsId entry at most 40. Any violation raises a
	 * RuntimeException before an agent is contacted.
	 */
	private Map call(String fromPartyId, String[] toPartyId, String[] toSystemId, String interfaceId, String[] trnsId, String[] fileId, String[] filePath, String dataStream, boolean isSync) throws RuntimeException, Exception {
		// check parameters
		Map sigOut = null;
		
		if(	(fromPartyId == null) 
		||	(fromPartyId.length() != 3)
		) {
			throw new RuntimeException("in order to call agent, must input valid 'from party id'");
		}
		// toPartyId is optional; it is only validated when given
		if(toPartyId != null){
			for(int i = 0; i < toPartyId.length; i++) {
				if(toPartyId[i].length() != 3) {
					throw new RuntimeException("in order to call agent, must input valid 'to party id'");
				}
			}
		}
		
		if(	(interfaceId == null)
		||	(interfaceId.length() != 11)
		) {
			throw new RuntimeException("in order to call agent, must input valid 'interface id'");
		}
		
		if(trnsId != null) {
			for(int i = 0; i < trnsId.length; i++) {
				if(trnsId[i].length() > Globals.TRNS_ID_LIMIT_LENGTH) {
					throw new RuntimeException("transaction id is too long."
							+ "[" + trnsId[i].length() + "]");
				}
			}
		}
		
		// make a signal
		Hashtable sigIn = new Hashtable();
		
		// Hashtable rejects null values, so each optional argument is added only when it is
		// present, and the receiver sees the key missing.
		sigIn.put("interfaceId", interfaceId);
		if(toPartyId != null) {
			sigIn.put("toPartyId", toPartyId);
		}
		if(toSystemId != null) {
			sigIn.put("toSystemId", toSystemId);
		}
		if(trnsId != null) {
			sigIn.put("trnsId", trnsId);
		}
		if(fileId != null) {
			sigIn.put("fileId", fileId);
		}
		if(filePath != null) {
			sigIn.put("filePath", filePath);
		}
		if(dataStream != null) {
			sigIn.put("dataStream", dataStream);
		}

		// load agent informations
		AgentInfoParser parser = new AgentInfoParser();
		List infoList = parser.getInfo(fromPartyId, interfaceId);
		
		// try to send data using mass file service if required
		if(filePath != null) {
			sigOut = callMassFileService(sigIn, infoList);
		}
		
		// The dispatcher call runs only when no mass file step was made or that step did not fail.
		// A failed mass file step is returned as it is, with no processStatus entry.
		if((sigOut == null) || !"ERROR".equalsIgnoreCase((String) sigOut.get("$ERROR"))) {
			// invoke agent service 
			sigOut = callService(sigIn, infoList, isSync);
		}
		
		return sigOut;
	}
	
	private Map callMassFileService(Map sigIn, List infoList) throws Exception {
		Map sigOut = null;
		
		for(int i = 0; i < infoList.size(); i++) {
			Map info = (Map) infoList.get(i);
			
			Context context = new Context((String) info.get("url"), (String) info.get("user"), (String) info.get("passwd"));
			
			try {
				sigOut = context.CallServiceWithoutSession(Globals.MASS_FILE_SERVICE, sigIn);
			} catch(Exception e) {
				sigOut = new Hashtable();
				
				// Unlike callService, this error map carries no processStatus.
				sigOut.put("$ERROR", "ERROR");
				sigOut.put("$RESULT", e.getMessage());
				
				continue;
			}
			
			break;
		}
		
		return sigOut;
	}	
	
	private Map callService(Map sigIn, List infoList, boolean isSync) throws Exception {
		Map sigOut = null;
		
		// Agents are tried in list order, and the first one that answers ends the loop. If every
		// agent fails, the error map of the last one is returned. An empty list gives null.
		for(int i = 0; i < infoList.size(); i++) {
			Map info = (Map) infoList.get(i);
			
			Context context = new Context((String) info.get("url"), (String) info.get("user"), (String) info.get("passwd"));
			
			try {
				if(isSync) {
					// synchronous service
					context.getCallObject().setTimeout(Globals.TIME_OUT);
					
					sigOut = context.CallServiceWithoutSession(Globals.DISPATCHER, sigIn);
				} else {
					// asynchronous service
					long txId = context.SendReq(Globals.DISPATCHER, sigIn);
					
					sigOut = new Hashtable();
					// Stored as a string under TxID. getResult parses it back with Long.parseLong.
					sigOut.put("TxID", Long.toString(txId));
				}
			} catch(Exception e) {
				sigOut = new Hashtable();
				
				sigOut.put("$ERROR", "ERROR");
				sigOut.put("$RESULT", e.getMessage());
				sigOut.put("processStatus", Globals.CONNECTION_FAILED_0);
				
				continue;
			}
			
			break;
		}
		
		return sigOut;
	}	
	
	public static void main(String[] args) {
		System.out.println("begin... " + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()));
		
		StringBuffer sb = new StringBuffer();		
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<message>\n");
		sb.append("i'm a boy.\n");
		sb.append("</message>");
	
		Map result = null;
		String sqlXml = "<?xml version=\"1.0\" encoding=\"euc-kr\"?><sql type=\"select\"><table>jgdbmgr.TN_SIDDDMSF003</table><tempTable>IS_SIDDDMSR001</tempTable><resultMap><result column = \"*\"/></resultMap><whereClause><condition column=\"GRADE = '5'\"/></whereClause><orderByClause></orderByClause></sql>";
		try {
			String[] test1 = new String[10];
			for(int i = 1; i < test1.length + 1; i++) {
				String temp = null;
				if(i < 10) {
					temp = "FSYM0000000000" + i;
				} else if(i >= 100) {
					temp = "FSYM00000000" + i;
				} else {
					temp = "FSYM000000000" + i;
				}
				test1[i-1] = temp;
			}
			
			String[] test2 = new String[100];
			for(int i = 11; i < test2.length + 11; i++) {
				String temp = null;
				if(i < 10) {
					temp = "FSYM0000000000" + i;
				} else if(i >= 100) {
					temp = "FSYM00000000" + i;
				} else {
					temp = "FSYM000000000" + i;
				}
				test2[i-11] = temp;
			}			
			
			String[] test3 = new String[200];
			for(int i = 111; i < test3.length + 111; i++) {
				String temp = null;
				if(i < 10) {
					temp = "FSYM0000000000" + i;
				} else if(i >= 100) {
					temp = "FSYM00000000" + i;
				} else {
					temp = "FSYM000000000" + i;
				}
				test3[i-111] = temp;
			}
			
			AgentClient client = AgentClient.getInstance();
			// The transaction id here stays within the 40-character limit checked in the private
			// call.
			result = client.call("K10", new String[] {"A00"}, null, "VEOLEOL1020", new String[] {"K10-VEOLEOL1020-20110208105428821"}, null);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if(result != null) {
			Iterator it = result.keySet().iterator();
			while(it.hasNext()) {
				String name = (String) it.next();
				String value = (String) result.get(name);
				
				System.out.println(name + ": " + value);
			}
		}
		
		System.out.println("end... " + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()));
	}
}
