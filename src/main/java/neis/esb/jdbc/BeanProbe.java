package neis.esb.jdbc;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * DB 변경데이터 전송을 위한 META 정보, 데이터 정보를 가져오거나, INSERT 처리하기 위한 인터페이스
 */
public interface BeanProbe {

	/**
	 * META 정보(테이블 컬럼 정보, 테이블 컬럼의 DATA TYPE 정보)를 가지고 오는 함수
	 * 
	 * @param Connection
	 *            connection 사용 가능한 DB Connection
	 * @param Map
	 *            sqlMap DataSheet SQL 정보
	 * @return Map META 정보
	 */
	public abstract Map retrieveMetaInfo(Connection connection, Map sqlMap);

	/**
	 * 실제 데이터 정보를 가지고 오는 함수
	 * 
	 * @param Connection
	 *            connection 사용 가능한 DB Connection
	 * @param Map
	 *            sqlMap DataSheet SQL 정보
	 * @param Map
	 *            metaInfo META 정보
	 * @return List 실제 데이터 정보
	 */
	public abstract List retrieveData(Connection connection, Map sqlMap,
			Map metaInfo);

	/**
	 * 가지고 온 데이터를 데이터시트에 정의된 DB의 테이블에 INSERT하는 함수
	 * 
	 * @param Connection
	 *            connection 사용 가능한 DB Connection
	 * @param String
	 *            fromPartyId 메시지 발송학교교육청기관대표코드(형식 예:B100000001)
	 * @param String
	 *            toPartyId 메시지 수신학교교육청기관대표코드(형식 예:B000000001)
	 * @param String
	 *            interfaceId 메시지 인퍼페이스ID
	 * @param String
	 *            trnsId 메시지 트랜잭션ID(파라미터 값이 있으면 해당 값을 입력)
	 * @param Map
	 *            sqlMap DataSheet SQL 정보
	 * @param String
	 *            message 메시지
	 * @return String 메시지 트랜잭션ID
	 */
	public abstract String insertData(Connection connection,
			String fromPartyId, String toPartyId, String interfaceId,
			String trnsId, Map sqlMap, String message);
}
