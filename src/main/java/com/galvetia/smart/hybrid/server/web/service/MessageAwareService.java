/*
 * Writes trace lines around a transaction: before logs the trcode, the whole record and the raw
 * message, and after logs the returned JSON and a closing line. A null record is logged under id 0
 * with a null trcode, and a null return value is logged as the text null. The header, input node
 * and session parameters are not read.
 */
package com.galvetia.smart.hybrid.server.web.service;

import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LogType;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.server.web.api.MessageAware;
import com.galvetia.smart.hybrid.server.web.model.TransactionInfo;
import com.galvetia.smart.session.ISmartSession;

import org.codehaus.jackson.JsonNode;

/**
 * 전문 송수신 전후에 호출되어 전문 내용을 추적 로그로 남기는 처리기
 */
public class MessageAwareService implements MessageAware {
	private static ILogger logger = LoggerService.getLogger(MessageAwareService.class);
	
	
	@Override
	public void before(TransactionInfo trs, String msg, JsonNode headerNode, ISmartSession session) {
		long transactionId = (trs == null) ? 0L : trs.getTransactionId();
		
		if (isTraceable()) {
			logger.trace(transactionId, "Transaction Start " + ((trs == null) ? null : trs.getTrcode()) + " >>> " + trs);
			logger.trace(transactionId, "  > message : " + msg);
		}
	}

	
	@Override
	public void after(TransactionInfo trs, JsonNode inputNode, JsonNode rv, ISmartSession session) {
		long transactionId = (trs == null) ? 0L : trs.getTransactionId();

		if (isTraceable()) {
			if (rv != null) {
				logger.trace(transactionId, "  > RV(message) : " + rv.toString());
			} else {
				logger.trace(transactionId, "  > RV(message) : null");
			}
			
			logger.trace(transactionId, "Transaction End " + ((trs == null) ? null : trs.getTrcode()) + " >>> " + trs);
		}
		
	}

	
	/**
	 * Applies the same level test as in JsonMessageService, so neither hook builds any log string
	 * unless tracing is on.
	 */
	protected static boolean isTraceable() {
		if (logger.getLoggingLevel().getLevel() >= LogType.TRACE.getLevel()) {
			return true;
		}
		
		return false;
	}
}
