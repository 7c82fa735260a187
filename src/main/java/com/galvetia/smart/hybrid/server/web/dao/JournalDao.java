package com.galvetia.smart.hybrid.server.web.dao;

import com.galvetia.common.util.StringUtil;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.common.json.SimpleJsonResponse;
import com.galvetia.smart.hybrid.common.server.MessageObject;
import com.galvetia.smart.journal.IJournalService;
import com.galvetia.smart.journal.JournalInfo;
import com.galvetia.smart.session.ISmartSession;

import org.codehaus.jackson.JsonNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Journal 기록을 journalService에 남기는 DAO.
 */
@Repository
public class JournalDao {

	private static ILogger log = LoggerService.getLogger(JournalDao.class);
	
	/**
	 * Stands in for session, device and user values that are blank or could not be read.
	 */
	public static final String _UNKNOWN = "Unknown";
	
	@Autowired
	IJournalService journalService;
	
	@Autowired
	SessionInfoDao sessionDao;
	
	/**
	 * Journal 기록을 요청하는 메소드.
	 * JournalInfo 객체를 생성하고, journalService의 keep()메소드를 수행한다.
	 * 
	 * @param trId - Transaction 전체에서 공유되는 고유 id
	 * @param sessionId - 해당 Request의 session id (없으면 null)
	 * @param deviceId - 해당 Request의 device id (없으면 null)
	 * @param trCode - 해당 Request의 TR Code
	 * @param userId - 해당 Request의 user id (없으면 null)
	 * @param journalTime - 해당 Request가 발생한 시간
	 * @param journalType - Journal Type (ex. 요청/응답/에러...)
	 * @param result - true/false
	 * @param resultCode - 결과가 false일 때의 결과 코드 (실패/에러 원인과 관련된 코드)
	 * @param resultText - 결과가 false일 때의 결과 메시지
	 * @param infoText - 부가적인 정보 메시지
	 * @param ext1 - 적용예에 따라서 달라질 수 있는 추가적인 데이터
	 * @param ext2 - 적용예에 따라서 달라질 수 있는 추가적인 데이터
	 * @param ext3 - 적용예에 따라서 달라질 수 있는 추가적인 데이터
	 * @param ext4 - 적용예에 따라서 달라질 수 있는 추가적인 데이터
	 */
	void writeJournal(long trId, String sessionId, String deviceId, String trCode, String userId, 
			long journalTime, int journalType, boolean result, String resultCode, String resultText, String infoText, 
			String ext1, String ext2, String ext3, String ext4
			)
	{
		log.trace("Start::writeJournal()");
		log.trace("  > trID : " + trId);
		log.trace("  > sessionId : " + sessionId);
		log.trace("  > trCode : " + trCode);
		log.trace("  > type : " + journalType);
		log.trace("  > result : " + result);
		
		JournalInfo journalInfo = new JournalInfo(trId, sessionId, deviceId, trCode, userId, 
				journalTime, journalType, result, 
				resultCode, resultText, infoText, 
				ext1, ext2, ext3, ext4
			);
		// Every public write method ends here; the numbers they pass as journal type are 10 for a
		// client request, 18 for a server request, 20 for a server response, 12 for a client
		// response, 1 for an error and 30 for a simple record.
		journalService.keep(journalInfo);
		
		log.trace("End::writeJournal()");
	}
	
	/**
	 * Client(에서 요청)->Server 에 대한 Journal 남기기
	 * @param trId
	 * @param trCode
	 * @param ext1
	 * @param ext2
	 * @param request
	 */
	public void writeClientRequest(long trId, String trCode, String ext1,
			String ext2, MessageObject request) {

		// The session, device and user values are taken from the first "id", "device_id" and
		// "user_id" fields at any depth of the request JSON; a missing field gives null.
		JsonNode req = (JsonNode) request.get(MessageObject.TYPE.JSON);
		
		writeJournal(trId, 
				req.findPath("id").getTextValue(), req.findPath("device_id").getTextValue(), trCode, req.findPath("user_id").getTextValue(), 
				System.currentTimeMillis(), 
				JournalInfo._TYPE_REQUEST | JournalInfo._TYPE_CLIENT, true, 
				null, null, null, 
				ext1, ext2, 
				null, null);
	}
	
	/**
	 * Client(에서 요청)->Server 에 대한 Journal 남기기
	 * @param trId
	 * @param trCode
	 * @param ext1
	 * @param ext2
	 * @param session
	 */
	public void writeClientRequest(long trId, String trCode, String ext1,
			String ext2, ISmartSession session) {

		String sessionId = null, deviceId = null, userId = null;
		// If reading the session throws, all three values become "Unknown", not just the one that
		// failed.
		try {
			sessionId = 
					StringUtil.defaultIfBlank(
							session.getId(), _UNKNOWN);
			deviceId = 
					StringUtil.defaultIfBlank(
							(String) session.getAttribute("device_id"), _UNKNOWN);
			userId = 
					StringUtil.defaultIfBlank(
							(String) session.getAttribute("user_id"), _UNKNOWN);
		} catch (Exception e) {
			sessionId = _UNKNOWN;
			deviceId = _UNKNOWN;
			userId = _UNKNOWN;
		}
		
		writeJournal(trId, 
				sessionId, deviceId, trCode, userId, 
				System.currentTimeMillis(), 
				JournalInfo._TYPE_REQUEST | JournalInfo._TYPE_CLIENT, true, 
				null, null, null, 
				ext1, ext2, 
				null, null);
	}
	
	/**
	 * Server->WAS 에 대한 Journal 남기기
	 * @param trId
	 * @param trCode
	 * @param ext1
	 * @param ext2
	 * @param request
	 */
	public void writeServerRequest(long trId, String trCode, String ext1,
			String ext2, MessageObject request) {

		JsonNode req = (JsonNode) request.get(MessageObject.TYPE.JSON);
		
		writeJournal(trId, req.findPath("id").getTextValue(), req.findPath("device_id").getTextValue(),
				trCode, req.findPath("user_id").getTextValue(), System.currentTimeMillis(), 
				JournalInfo._TYPE_REQUEST | JournalInfo._TYPE_SERVER, true, 
				null, null, null,
				ext1, ext2,
				null, null);

	}
	
	/**
	 * Server<-WAS 에 대한 Journal 남기기
	 * request와 reply 모두 받아서 해석한다.
	 * @param trId
	 * @param trCode
	 * @param ext1
	 * @param ext2
	 * @param request
	 * @param reply
	 */
	public void writeServerResponse(long trId, String trCode, String ext1,
			String ext2, MessageObject request, MessageObject reply) {

		JsonNode req = (JsonNode) request.get(MessageObject.TYPE.JSON);
		
		String sessionId = req.findPath("id").getTextValue();
		String deviceId = req.findPath("device_id").getTextValue();
		String userId= req.findPath("user_id").getTextValue();
		long journalTime = System.currentTimeMillis();
		int journalType = JournalInfo._TYPE_RESPONSE | JournalInfo._TYPE_SERVER;
		// The response is recorded as successful unless the reply has an ERROR entry, and then the
		// result is taken from that entry.
		boolean result = true;
		String resultCode = null;
		String resultText = null;
		String infoText = null;
		
		//reply(응답)을 보고 성공/실패(error) 판단시키기.
		if (reply.containsKey(MessageObject.TYPE.ERROR)) {
			SimpleJsonResponse err = 
					(SimpleJsonResponse) reply.get(MessageObject.TYPE.ERROR);
			result = err.isResult();
			resultCode = err.getResultCode();
			resultText = err.getResultText();
			infoText = err.getInfoText();
		}
		
		writeJournal(trId, sessionId, deviceId,
				trCode, userId, journalTime, 
				journalType, result, 
				resultCode, resultText, infoText,
				ext1, ext2,
				null, null);
	}
	
	/**
	 * Client(->Server)에 대한 Journal 남기기
	 * @param trId
	 * @param trCode
	 * @param ext1
	 * @param ext2
	 * @param request
	 * @param result
	 */
	public void writeClientResponse(long trId, String trCode, String ext1,
			String ext2, MessageObject request, JsonNode result) {
		
		JsonNode req = (JsonNode) request.get(MessageObject.TYPE.JSON);
		
		writeJournal(trId, req.findPath("id").getTextValue(), req.findPath("device_id").getTextValue(),
				trCode, req.findPath("user_id").getTextValue(), System.currentTimeMillis(), 
				JournalInfo._TYPE_RESPONSE | JournalInfo._TYPE_CLIENT, result.findPath("result").getBooleanValue(), 
				result.findPath("error_code").getTextValue(), result.findPath("error_text").getTextValue(), result.findPath("info_text").getTextValue(),
				ext1, ext2,
				null, null);
	}

	/**
	 * Client(->Server)에 대한 Journal 남기기
	 * @param trId
	 * @param trCode
	 * @param ext1
	 * @param ext2
	 * @param session
	 * @param result
	 */
	public void writeClientResponse(long trId, String trCode, String ext1,
			String ext2, ISmartSession session, JsonNode result) {
		
		String sessionId = null, deviceId = null, userId = null;
		try {
			sessionId = 
					StringUtil.defaultIfBlank(
							session.getId(), _UNKNOWN);
			deviceId = 
					StringUtil.defaultIfBlank(
							(String) session.getAttribute("device_id"), _UNKNOWN);
			userId = 
					StringUtil.defaultIfBlank(
							(String) session.getAttribute("user_id"), _UNKNOWN);
		} catch (Exception e) {
			sessionId = _UNKNOWN;
			deviceId = _UNKNOWN;
			userId = _UNKNOWN;
		}

		writeJournal(trId, 
				sessionId, deviceId, trCode, userId, 
				System.currentTimeMillis(), 
				JournalInfo._TYPE_RESPONSE | JournalInfo._TYPE_CLIENT, result.findPath("result").getBooleanValue(), 
				result.findPath("error_code").getTextValue(), result.findPath("error_text").getTextValue(), result.findPath("info_text").getTextValue(),
				ext1, ext2, 
				null, null);
	}
	
	/**
	 * Error가 발생했을 때의 Journal 남기기
	 * @param trId
	 * @param trCode
	 * @param ext1
	 * @param ext2
	 * @param request
	 * @param result
	 */
	public void writeError(long trId, String trCode, 
			String ext1, String ext2, MessageObject request, SimpleJsonResponse result) {

		JsonNode req = (JsonNode) request.get(MessageObject.TYPE.JSON);
		
		writeJournal(trId, 
				req.findPath("id").getTextValue(), req.findPath("device_id").getTextValue(), 
				trCode, req.findPath("user_id").getTextValue(),
				System.currentTimeMillis(),  
				JournalInfo._TYPE_SYS_ERROR, result.isResult(), 
				result.getResultCode(), result.getResultText(), result.getInfoText(), 
				ext1, ext2,
				null, null);
	}
	
	/**
	 * session/device 정보 없이 간단한 Journal 남기기
	 * @param trId
	 * @param trCode
	 * @param ext1
	 * @param ext2
	 * @param userId
	 * @param result
	 * @param resultCode
	 * @param resultText
	 */
	public void writeSimple(long trId, String trCode, String ext1,
			String ext2, String userId, boolean result, 
			String resultCode, String resultText) {
		
		// Session and device stay null here, not "Unknown".
		writeJournal(trId, 
				null, null, 
				trCode, userId, 
				System.currentTimeMillis(), 
				30, result, 
				resultCode, resultText, null, 
				ext1, ext2,
				null, null);
	}
	
	/**
	 * Session 관련 에러에 대한 Journal 남기기
	 * @param trId
	 * @param trCode
	 * @param ext1
	 * @param ext2
	 * @param sessionId
	 * @param result
	 */
	public void writeSessionError(long trId, String trCode, 
			String ext1, String ext2, String sessionId, SimpleJsonResponse result) {
		
		writeJournal(trId, 
				sessionId, null, trCode, null, 
				System.currentTimeMillis(), 
				JournalInfo._TYPE_SYS_ERROR, result.isResult(), 
				result.getResultCode(), result.getResultText(), result.getInfoText(), 
				ext1, ext2,
				null, null);
	}
}
