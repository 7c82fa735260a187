/*
 * Provides the shared base for the cleanup jobs: static helpers that write each message, tagged
 * with a phase label, to the job's log4j logger and, prefixed with the current time, to standard
 * output, plus a check for whether a job still counts as running. Subclasses supply
 * executeInternal(String) and afterPropertiesSet, and the no-argument executeInternal starts a run
 * with the SYSTEM type.
 */
package com.galvetia.smart.portal.admin.protocol.batch.job;

import com.galvetia.common.util.DateUtil;
import com.galvetia.common.util.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

public abstract class BaseJob implements InitializingBean{
	
	public static void beginLog(Logger logger, String className) {
		StringBuffer logBuf = new StringBuffer("BAT-BEGIN  ");
		logBuf.append(className);
		logger.debug(logBuf);
		// insert(0, ...) changes the buffer itself, so the logger receives the text without a time
		// and standard output the timestamped one.
		System.out.println(logBuf.insert(0, DateUtil.getCurrentDateTime("MM-dd HH:mm:ss")+" "));
	}

	public static void execLog(Logger logger, String className, String beginDate, String endDate) {
		StringBuffer logBuf = new StringBuffer("BAT-EXEC   ");
		logBuf.append(className).append(" : ").append(beginDate).append(" - ").append(endDate);
		logger.debug(logBuf);
		System.out.println(logBuf.insert(0, DateUtil.getCurrentDateTime("MM-dd HH:mm:ss")+" "));
	}
	
	public static void endLog(Logger logger, String className) {
		StringBuffer logBuf = new StringBuffer("BAT-END    ");
		logBuf.append(className);
		logger.debug(logBuf);
		System.out.println(logBuf.insert(0, DateUtil.getCurrentDateTime("MM-dd HH:mm:ss")+" "));
	}

	public static String debugLog(Logger logger, Object message) {
		StringBuffer logBuf = new StringBuffer("BAT-DEBUG  ");
		if (message instanceof Throwable) {
			logBuf.append(((Throwable)message).getMessage());
		}
		else {
			logBuf.append(message.toString());
		}
		logger.debug(logBuf);
		System.out.println(logBuf.insert(0, DateUtil.getCurrentDateTime("MM-dd HH:mm:ss")+" "));
		// The returned text carries the timestamp because insert already changed the buffer; a
		// Throwable adds only its message, appended as "null" when it has none, and a null
		// non-Throwable message throws NullPointerException from toString.
		return logBuf.toString();
	}

	public static String errorLog(Logger logger, Object message) {
		StringBuffer logBuf = new StringBuffer("BAT-ERROR  ");
		if (message instanceof Throwable) {
			logBuf.append(((Throwable)message).getMessage());
		}
		else {
			logBuf.append(message.toString());
		}
		logger.error(logBuf);
		System.out.println(logBuf.insert(0, DateUtil.getCurrentDateTime("MM-dd HH:mm:ss")+" "));
		return logBuf.toString();
	}

	/**
	 * Returns true only when the state equals RUN and lastExecuteDate is at most 300 seconds
	 * before currentDateTime, both read as yyyyMMddHHmmss: a gap of 300 gives true, 301 gives
	 * false, and a null lastExecuteDate gives false.
	 */
	public static boolean isRunningJob(String executeState, String lastExecuteDate, String currentDateTime) {
		if (lastExecuteDate == null) { return false; }
		//Evnet의 최종실행시간으로부터 5분 이하인 경우 현재 실행가능한 상태가 아니다.
		long differenceSec = DateUtil.differenceSeconds(lastExecuteDate, currentDateTime, "yyyyMMddHHmmss");
		if (StringUtil.equals(executeState, JobConst.EXECUTE_STATE_RUN) && 
			differenceSec <= 300) {
			return true;
		}
		return false;
	}

	public void executeInternal() {
		// The result code from the subclass is dropped here.
		this.executeInternal(JobConst.EXECUTE_TYPE_SYSTEM);
	}

	
	public abstract String executeInternal(String executeType);
	
	public abstract void afterPropertiesSet() throws Exception;
}
