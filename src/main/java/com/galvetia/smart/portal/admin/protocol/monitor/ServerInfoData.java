/*
 * Read-only snapshot of host and runtime facts, taken once by the field initializers and the
 * constructor. Later changes are not seen.
 */
package com.galvetia.smart.portal.admin.protocol.monitor;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This server's identity, read when made.
 */
public class ServerInfoData {

	private String hostName;
	private String ipAddress;
	/**
	 * Read per instance at construction. An absent property leaves null.
	 */
	private final String osName = System.getProperty("os.name");
	private final String osVersion = System.getProperty("os.version");
	private final String osArch = System.getProperty("os.arch");
	private final String javaVersion = System.getProperty("java.version");

	public ServerInfoData() {
		try {
			InetAddress local = InetAddress.getLocalHost();
			hostName = local.getHostName();
			ipAddress = local.getHostAddress();
		} catch (UnknownHostException e) {
			hostName = "Unknown";
			ipAddress = "Unknown";
		}
	}

	public String getHostName() {
		return hostName;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public String getOsName() {
		return osName;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public String getOsArch() {
		return osArch;
	}
	public String getJavaVersion() {
		return javaVersion;
	}
}
