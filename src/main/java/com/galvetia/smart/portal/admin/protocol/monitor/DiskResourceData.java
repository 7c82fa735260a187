/*
 * Mutable bean with a getter and setter per field and no logic. Values are only what the caller
 * sets: sizes start at 0 and texts at null.
 */
package com.galvetia.smart.portal.admin.protocol.monitor;

/**
 * One local disk: its file system, total and used size, mount point and type.
 */
public class DiskResourceData {

	private String fileSystem;
	/**
	 * Sizes are longs so large disks fit. Their unit is whatever the filling code uses.
	 */
	private long totalSize;
	private long usedSize;
	private String mountedOn;
	private String type;

	public String getFileSystem() {
		return fileSystem;
	}
	public void setFileSystem(String fileSystem) {
		this.fileSystem = fileSystem;
	}
	public long getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	public long getUsedSize() {
		return usedSize;
	}
	public void setUsedSize(long usedSize) {
		this.usedSize = usedSize;
	}
	public String getMountedOn() {
		return mountedOn;
	}
	public void setMountedOn(String mountedOn) {
		this.mountedOn = mountedOn;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
