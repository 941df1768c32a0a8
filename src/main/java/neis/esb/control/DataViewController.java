package neis.esb.control;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import neis.esb.jdbc.BeanProbe;
import neis.esb.jdbc.BeanProbeFactory;
import neis.esb.jdbc.DataAccessManager;
import neis.esb.xml.MessagingBuilder;
import neis.esb.xml.SqlMapParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 변경데이터뷰 DB처리 컨트롤러
 */
public class DataViewController {

	protected final Log log = LogFactory.getLog(getClass());

	private Connection connection;

	/**
	 * 변경데이터뷰 형태로 DB에 일별테이블에 메시지를 insert하고 처리를 담당하는 함수
	 * 
	 * @param String
	 *            fromPartyId 메시지 발송학교교육청기관대표코드(형식 예:B100000001)
	 * @param String
	 *            toPartyId 메시지 수신학교교육청기관대표코드(형식 예:B000000001)
	 * @param String
	 *            interfaceId 메시지 인퍼페이스ID
	 * @param String
	 *            trnsId 메시지 트랜잭션ID(파라미터 값이 있으면 해당 값을 입력)
	 * @param String
	 *            sqlXml 데이터시트에서 추출된 SQL XML
	 * @return String 메시지 트랜잭션ID
	 */
	public String view(String fromPartyId, String toPartyId,
			String interfaceId, String trnsId, String sqlXml) throws Exception {
		String transactionId = null;

		try {
			List sqlList = SqlMapParser.parseXml4Sql(sqlXml);

			connection = DataAccessManager.getConnection(interfaceId.substring(
					1, 4));

			BeanProbe bp = BeanProbeFactory.getInstance(connection);
			if (bp == null) {
				throw new RuntimeException(
						"can NOT recognize database type[DB2|Oracle]");
			}

			transactionId = trnsId;

			for (int i = 0; i < sqlList.size(); i++) {
				Map sqlMap = (Map) sqlList.get(i);

				Map metaInfo = bp.retrieveMetaInfo(connection, sqlMap);
				List datas = bp.retrieveData(connection, sqlMap, metaInfo);
				String message = MessagingBuilder.getMessagingXml(interfaceId,
						(String) sqlMap.get("table"), datas);
				transactionId = bp.insertData(connection, fromPartyId,
						toPartyId, interfaceId, transactionId, sqlMap, message);
			}
		} catch (Exception e) {
			log.error(new StringBuffer(
					"<neis.esb.control.DataViewController> <").append(
					e.getMessage()).append(">").toString());
			throw e;
		} finally {
			DataAccessManager.closeConnection(connection);
		}
		return transactionId;
	}
}
