package com.galvetia.smart.hybrid.server.web.dao;

import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Repository;

/**
 * 에러코드에 대응하는 표시 메시지를 displayMessageSource에서 찾는 DAO.
 */
@Repository
public class ErrorMessageDao {

	private ILogger log = LoggerService.getLogger(ErrorMessageDao.class);
	
	@Autowired
	private MessageSource displayMessageSource;

	/**
	 * @param errCode 에러코드 (TR코드 + 에러타입코드 + 에러번호 그리고/또는 기타 문자열)
	 * @return 에러코드에 대응하는 메시지. 없으면 기본 에러메시지.
	 */
	public String getMessage(String errCode) {
		return getMessage(errCode, null);
	}
	
	/**
	 * 전체 에러코드, 앞 6자리(TR코드), 나머지 코드 순으로 메시지를 찾는다.
	 * 
	 * @param errCode 에러코드 (TR코드 + 에러타입코드 + 에러번호 그리고/또는 기타 문자열)
	 * @param args 에러코드에 대응하는 메시지에 들어갈 매개변수 배열
	 * @return 에러코드에 대응하는 메시지. 없으면 기본 에러메시지.
	 */
	public String getMessage(String errCode, Object[] args) {
		
		// Null or empty codes skip the message source and return the fixed default text.
		if (errCode == null || errCode.length() == 0) {
			return "요청 처리에 실패했습니다. 잠시 후에 다시 시도해 주세요.";
		} else if ("ERR000".equalsIgnoreCase(errCode)) {
			return getSessionMessage(args);
		}
		
		int errCodeLength = errCode.length();
		// This is the TR code part, for example "ABC123E01" gives "ABC123"; a code shorter than 6
		// characters is kept whole.
		String trCode = errCode.substring(0, Math.min(6, errCodeLength)); // 6자리로 자른다.
		// This is the rest after the TR code, for example "ABC123E01" gives "E01"; a code of 6
		// characters or fewer gives only its last character, for example "ABC123" gives "3".
		String errCodeRemove = errCode.substring(Math.min(errCodeLength - 1, 6));
		
		String message = getMessage(errCode, args, null);
		log.trace(String.format("ErrorCode: %s, TRCode: %s, subCode: %s", errCode, trCode, errCodeRemove));
		// The lookup order is the full code, then the TR code, then the rest, then the default
		// text; the inner call runs first and its result is the fallback for the TR code lookup.
		if (message == null) {
			message = getMessage(
				trCode, 
				args, 
				getMessage(
					errCodeRemove, 
					args, 
					"요청 처리에 실패했습니다. 잠시 후에 다시 시도해 주세요.")
				);
		}

		return message;
	}
	
	/**
	 * @param errCode 에러코드 (TR코드 + 에러타입코드 + 에러번호 그리고/또는 기타 문자열)
	 * @return 에러코드에 대응하는 메시지. 없으면 기본 에러메시지.
	 */
	public String getServerMessage(String errCode) {
		return getServerMessage(errCode, null);
	}
	
	/**
	 * 전체 에러코드, 마지막 8자리 순으로 메시지를 찾는다.
	 * 
	 * @param errCode 에러코드 (TR코드 + 에러타입코드 + 에러번호 그리고/또는 기타 문자열)
	 * @param args 에러코드에 대응하는 메시지에 들어갈 매개변수 배열
	 * @return 에러코드에 대응하는 메시지. 없으면 기본 에러메시지.
	 */
	public String getServerMessage(String errCode, Object[] args) {
		
		if (errCode == null || errCode.length() == 0) {
			return "요청 처리에 실패했습니다. 잠시 후에 다시 시도해 주세요.";
		} else if ("ERR000".equalsIgnoreCase(errCode)) {
			return getSessionMessage(args);
		}
		
		// This keeps the last 8 characters, for example "XXABCDEFGH" gives "ABCDEFGH"; a code of 8
		// characters or fewer is kept whole.
		String errCodeRemove = errCode.substring(Math.max(errCode.length() - 8, 0));
		
		String message = getMessage(errCode, args, null);
		log.trace(String.format("ErrorCode: %s, subCode: %s", errCode, errCodeRemove));
		if (message == null) {
			message = getMessage(
					errCodeRemove, 
					args, 
					"요청 처리에 실패했습니다. 잠시 후에 다시 시도해 주세요."
					);
		}

		return message;
	}

	/**
	 * 세션 종료(ERR000) 메시지를 반환한다.
	 * 
	 * @param args 메시지에 들어갈 매개변수 배열
	 * @return ERR000에 대응하는 메시지. 없으면 기본 세션 종료 메시지.
	 */
	public String getSessionMessage(Object[] args) {
		// Messages use the JVM default locale, not the locale of the request.
		Locale currLocale = Locale.getDefault();
		return displayMessageSource.getMessage(
				"ERR000",
				args, 
				"세션이 종료되었습니다. 다시 로그인 해주세요.", 
				currLocale
				);
	}
	
	/**
	 * @param errCode 에러코드 (TR코드 + 에러타입코드 + 에러번호 그리고/또는 기타 문자열)
	 * @param args 에러코드에 대응하는 메시지에 들어갈 매개변수 배열
	 * @param defaultMessage 일치하는 errCode를 찾을 수 없을 시, 기본으로 반환할 메시지
	 * @return 에러코드에 대응하는 메시지. 없으면 defaultMessage.
	 */
	protected String getMessage(String errCode, Object[] args, String defaultMessage) {
		// A null defaultMessage is passed on to the message source, which returns null when
		// nothing matches; the public getMessage relies on that null to try its fallbacks.
		Locale currLocale = Locale.getDefault();
		
		return displayMessageSource.getMessage(
				errCode, 
				args, 
				defaultMessage, 
				currLocale);
	}
	
}
