/*
 * Extends the file model with a type label, identifiers for a parent record and its storage slot,
 * and a byte array for the content. This data array is a field of its own, separate from the
 * inherited byte array and buffer, so setting one leaves the others unchanged.
 */
package com.galvetia.smart.hybrid.server.web.model;

public class AttachmentFile extends AbstractFile {
	private String fileType;
	private String parentUID;
	private String parentStorageID;
	private String parentStorageIndex;
	
	private byte[] data;
	
	
	public AttachmentFile(String fileName, String filePath, String parentUID, String parentStorageID, String parentStorageIndex) {
		super(fileName, filePath);
		
		this.parentUID = parentUID;
		this.parentStorageID = parentStorageID;
		this.parentStorageIndex = parentStorageIndex;
		
		// No constructor sets fileType, so it stays null until setFileType is called.
		this.data = null;
	}
	
	public AttachmentFile() {
		this(null, null, null, null, null);
	}


	public String getFileType() {
		return fileType;
	}


	public void setFileType(String fileType) {
		this.fileType = fileType;
	}


	public String getParentUID() {
		return parentUID;
	}


	public void setParentUID(String parentUID) {
		this.parentUID = parentUID;
	}


	public String getParentStorageID() {
		return parentStorageID;
	}


	public void setParentStorageID(String parentStorageID) {
		this.parentStorageID = parentStorageID;
	}


	public String getParentStorageIndex() {
		return parentStorageIndex;
	}


	public void setParentStorageIndex(String parentStorageIndex) {
		this.parentStorageIndex = parentStorageIndex;
	}


	public byte[] getData() {
		return data;
	}


	public void setData(byte[] data) {
		this.data = data;
	}
	
}
