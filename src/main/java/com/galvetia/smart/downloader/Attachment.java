package com.galvetia.smart.downloader;

/**
 * A downloaded file held in memory.
 */
public class Attachment {
	private final byte[] bytes;

	/**
	 * The array is stored as given, not copied, so changes made by either side are seen by the
	 * other.
	 */
	public Attachment(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
