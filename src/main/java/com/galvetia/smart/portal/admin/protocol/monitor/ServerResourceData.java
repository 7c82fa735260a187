/*
 * Holds one snapshot of server metrics that MonitorWorker.collectMonitoringData fills and the
 * controller serializes to JSON. Each value is set in its own try block there, so a failed probe
 * leaves its field at the default: 0 for numbers, null for dateTime and cpuRates.
 */
package com.galvetia.smart.portal.admin.protocol.monitor;

import java.util.Arrays;

/**
 * 서버 자원 정보를 담는 클래스
 * @title ServerResourceData
 * @package com.galvetia.smart.portal.admin.protocol.monitor
 * @name ServerResourceData
 */
public class ServerResourceData {

	// 데이터 타임스탬프
	private String dateTime;

	// CPU 개수
	private int cpuCount;
	
	// CPU 사용률
	private double[] cpuRates;

	// 전체 메모리
	private long physicalMemorySize;

	// 메모리 - 사용가능 메모리
	private long freeMemorySize;

	// heap
	private long heapMemorySize;

	// non-heap
	private long nonHeapMemorySize;

	// 세션수
	private long sessionCount;

	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	/**
	 * Taken from the total cores of the first CPU entry reported, not from the number of entries.
	 */
	public int getCpuCount() {
		return cpuCount;
	}
	public void setCpuCount(int cpuCount) {
		this.cpuCount = cpuCount;
	}
	/**
	 * Returns the stored array itself, so changes by the caller show up in this object.
	 */
	public double[] getCpuRates() {
		return cpuRates;
	}
	/**
	 * One entry per CPU as a percentage, e.g. a combined load of 0.25 is stored as 25.0.
	 */
	public void setCpuRates(double[] cpuRates) {
		this.cpuRates = cpuRates;
	}
	public long getPhysicalMemorySize() {
		return physicalMemorySize;
	}
	public void setPhysicalMemorySize(long physicalMemorySize) {
		this.physicalMemorySize = physicalMemorySize;
	}
	public long getFreeMemorySize() {
		return freeMemorySize;
	}
	public void setFreeMemorySize(long freeMemorySize) {
		this.freeMemorySize = freeMemorySize;
	}
	/**
	 * Holds used JVM heap bytes, not the heap's maximum.
	 */
	public long getHeapMemorySize() {
		return heapMemorySize;
	}
	public void setHeapMemorySize(long heapMemorySize) {
		this.heapMemorySize = heapMemorySize;
	}
	public long getNonHeapMemorySize() {
		return nonHeapMemorySize;
	}
	public void setNonHeapMemorySize(long nonHeapMemorySize) {
		this.nonHeapMemorySize = nonHeapMemorySize;
	}
	public long getSessionCount() {
		return sessionCount;
	}
	public void setSessionCount(long sessionCount) {
		this.sessionCount = sessionCount;
	}

	/**
	 * Arrays.toString prints the rate values, or "null" when none were collected.
	 */
	@Override
	public String toString() {
		return "ServerResourceData [dateTime=" + dateTime + ", cpuCount="
				+ cpuCount + ", cpuRates=" + Arrays.toString(cpuRates)
				+ ", physicalMemorySize=" + physicalMemorySize
				+ ", freeMemorySize=" + freeMemorySize + ", heapMemorySize="
				+ heapMemorySize + ", nonHeapMemorySize=" + nonHeapMemorySize
				+ ", sessionCount=" + sessionCount + "]";
	}
}
