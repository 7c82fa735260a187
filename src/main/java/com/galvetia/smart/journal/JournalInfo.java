/*
 * Mutable record of one journal entry: transaction, session, device and user ids, time,
 * transaction code, type, outcome, error and info texts, server and client addresses, and message
 * and framework versions. The full constructor and the setters for session, device, user and
 * transaction code replace null or empty input with placeholders, and every other field is stored
 * as given. ConsoleJournalService prints the toString line of each entry, and
 * QueuedDBJournalService passes lists of these entries to a batch insert.
 */
package com.galvetia.smart.journal;

public class JournalInfo {

	/**
	 * These are distinct powers of two, so they can be OR-ed into type: _TYPE_REQUEST |
	 * _TYPE_CLIENT gives 10, which holds both bits. Nothing in this class combines or checks them,
	 * and type stores any int it is given.
	 */
	public final static int _TYPE_SYS_ERROR	= 1;
	public final static int _TYPE_REQUEST		= 2;
	public final static int _TYPE_RESPONSE	= 4;
	public final static int _TYPE_CLIENT		= 8;
	public final static int _TYPE_SERVER		= 16;
	
	private long transactionId;
	private String userId;
	private long time;
	private String deviceId;
	private String trCode;
	private int type;
	private String errorCode;
	private String errorText;
	private String infoText;
	private String sessionId;
	private String serverIP;
	private String clientIP;
	private boolean result;
	private String messageVersion;
	private String smartVersion;

	/**
	 * Leaves every field at its Java default, so the id and code strings are null, not "Unknown",
	 * until their setters run; time and transactionId are 0 and result is false.
	 */
	public JournalInfo() {
	}
	
	/**
	 * sessionId, deviceId and userId fall back to "Unknown" and trCode to "00000000" when null or
	 * empty, so a null trCode is stored as "00000000". jobType fills type, the two addresses fill
	 * serverIP and clientIP, and frameworkVersion fills smartVersion.
	 */
	public JournalInfo(long transactionId, String sessionId, String deviceId, String trCode, String userId, 
			long time, int jobType, boolean result, String errorCode, String errorText, String infoText,
			String serverAddress, String clientAddress, String messageVersion, String frameworkVersion) {
		
		this.transactionId = transactionId;
		this.sessionId = (sessionId != null && !sessionId.isEmpty()) ? sessionId : "Unknown";
		this.deviceId = (deviceId != null && !deviceId.isEmpty()) ? deviceId : "Unknown";
		this.trCode = (trCode != null && !trCode.isEmpty()) ? trCode : "00000000";
		this.userId = (userId != null && !userId.isEmpty()) ? userId : "Unknown";
		this.time = time;
		this.type = jobType;
		this.result = result;
		this.errorCode = errorCode;
		this.errorText = errorText;
		this.infoText = infoText;
		this.serverIP = serverAddress;
		this.clientIP = clientAddress;
		this.messageVersion = messageVersion;
		this.smartVersion = frameworkVersion;
	}
	
	public long getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(long transactionId) {
		this.transactionId = transactionId;
	}
	public int getType() {
		return type;
	}
	public void setType(int jobType) {
		this.type = jobType;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorText() {
		return errorText;
	}
	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
	public String getInfoText() {
		return infoText;
	}
	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}
	public String getSessionId() {
		return sessionId;
	}
	/**
	 * Applies the same "Unknown" fallback as the constructor, so this getter never returns null or
	 * empty after this setter has run.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = (sessionId != null && !sessionId.isEmpty()) ? sessionId : "Unknown";
	}
	public String getServerIP() {
		return serverIP;
	}
	public void setServerIP(String serverAddress) {
		this.serverIP = serverAddress;
	}
	public String getClientIP() {
		return clientIP;
	}
	public void setClientIP(String clientAddress) {
		this.clientIP = clientAddress;
	}
	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public String getMessageVersion() {
		return messageVersion;
	}
	public void setMessageVersion(String messageVersion) {
		this.messageVersion = messageVersion;
	}
	public String getSmartVersion() {
		return smartVersion;
	}
	public void setSmartVersion(String frameworkVersion) {
		this.smartVersion = frameworkVersion;
	}
	public String getUserId() {
		return userId;
	}
	/**
	 * Applies the same "Unknown" fallback for null or empty input as the constructor.
	 */
	public void setUserId(String userId) {
		this.userId = (userId != null && !userId.isEmpty()) ? userId : "Unknown";
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getDeviceId() {
		return deviceId;
	}
	/**
	 * Applies the same "Unknown" fallback for null or empty input as the constructor.
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = (deviceId != null && !deviceId.isEmpty()) ? deviceId : "Unknown";;
	}
	public String getTrCode() {
		return trCode;
	}
	/**
	 * Null or empty input becomes "00000000", the same as in the constructor.
	 */
	public void setTrCode(String trCode) {
		this.trCode = (trCode != null && !trCode.isEmpty()) ? trCode : "00000000";
	}
	
	
	/**
	 * Leaves out messageVersion and smartVersion. A null field is written as the text null, so an
	 * entry from the no-arg constructor starts "JournalInfo [userId=null, time=0, deviceId=null".
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("JournalInfo [userId=");
		sb.append(userId);
		sb.append(", time=");
		sb.append(time);
		sb.append(", deviceId=");
		sb.append(deviceId);
		sb.append(", trCode=");
		sb.append(trCode);
		sb.append(", type=");
		sb.append(type);
		sb.append(", errorCode=");
		sb.append(errorCode);
		sb.append(", errorText=");
		sb.append(errorText);
		sb.append(", infoText=");
		sb.append(infoText);
		sb.append(", transactionId=");
		sb.append(transactionId);
		sb.append(", sessionId=");
		sb.append(sessionId);
		sb.append(", serverIP=");
		sb.append(serverIP);
		sb.append(", clientIP=");
		sb.append(clientIP);
		sb.append(", result=");
		sb.append(result);
		sb.append("]");
		return sb.toString();
	}
}
