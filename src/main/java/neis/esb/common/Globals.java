package neis.esb.common;

/**
 * 어플리케이션에서 사용하는 공통 상수들을 모아 놓은 클래스이다.
 *
 */
public class Globals {
	/**
	 * Service name for both synchronous and asynchronous agent calls.
	 */
	public static final String DISPATCHER = "neis.interfaces.Dispatcher";
	public static final String MASS_FILE_SERVICE = "neis.interfaces.file.sending.Delegate";
	
	/**
	 * Milliseconds, set on the call object for synchronous dispatcher calls only.
	 */
	public static final int TIME_OUT = 180000; // 3min
	
	/**
	 * AgentClient rejects each trnsId entry longer than this with a RuntimeException.
	 */
	public static final int TRNS_ID_LIMIT_LENGTH = 40;
	
	
	// connection server: 서버가 살아 있지 않아서 콜 자체가 실패 할 때 쓰매는 프로세스 스테이트 코드
	public static final String CONNECTION_FAILED_0 = "SYS0";
	
	
	// resource files
	public static final String AGENTINFO_OPERATION = "/neis/esb/resources/AgentInfo_operation.xml";
	public static final String AGENTINFO_DEVELOPMENT = "/neis/esb/resources/AgentInfo_development.xml";
	public static final String AGENTINFO_INSPECTION = "/neis/esb/resources/AgentInfo_inspection.xml";
	
	public static final String APPDATABASEINFO_OPERATION = "/neis/esb/resources/AppDatabaseInfo_operation.xml";
	public static final String APPDATABASEINFO_DEVELOPMENT = "/neis/esb/resources/AppDatabaseInfo_development.xml";
	public static final String APPDATABASEINFO_INSPECTION = "/neis/esb/resources/AppDatabaseInfo_inspection.xml";
}
