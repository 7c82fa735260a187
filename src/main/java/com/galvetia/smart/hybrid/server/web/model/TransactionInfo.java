/*
 * Immutable record of one request: a numeric transaction id, the session id, the transaction code
 * and the server and client IP addresses, all set only in the constructor.
 */
package com.galvetia.smart.hybrid.server.web.model;

public class TransactionInfo {
	private long transactionId;
	private String sessionId;
	private String trcode;
	
	private String serverIp;
	private String clientIp;
	
	
	public TransactionInfo(long transactionId, String sessionId, String trcode, String serverIp, String clientIp) {
		this.transactionId = transactionId;
		this.sessionId = sessionId;
		this.trcode = trcode;
		
		this.serverIp = serverIp;
		this.clientIp = clientIp;
	}


	public long getTransactionId() {
		return transactionId;
	}


	public String getSessionId() {
		return sessionId;
	}


	public String getTrcode() {
		return trcode;
	}


	public String getServerIp() {
		return serverIp;
	}


	public String getClientIp() {
		return clientIp;
	}


	/**
	 * Puts every field on one bracketed line for logging; a null string field prints as "null",
	 * for example "[session : null]".
	 */
	@Override
	public String toString() {
		return String.format("[transaction : %d] [session : %s] [trcode : %s] [server : %s] [client : %s]",
				transactionId, sessionId, trcode, serverIp, clientIp);
	}

}
