/*
 * Holds a file's name, path, size and start offset together with four places its content can live:
 * an InputStream, a FileChannel, a ByteBuffer or a byte array. Only the protected constructor sets
 * the stream and channel, and the buffer and array are filled only through their setters. The
 * class does nothing beyond storing and returning these values, so callers decide which content
 * source is populated.
 */
package com.galvetia.smart.hybrid.server.web.model;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class AbstractFile {
	private String filePath;
	private String fileName;
	private long fileSize;
	
	private long fileStartPos;

	private InputStream inputStream;
	private FileChannel inputChannel;
	private ByteBuffer fileByteBuffer;
	private byte[] fileByteArray;
	
	
	/**
	 * Size and start position are stored as given and are not checked against each other or
	 * against the file.
	 */
	protected AbstractFile(String fileName, String filePath, long fileSize, long fileStartPos, InputStream inputStream, FileChannel inputChannel) {
		super();
		this.filePath = filePath;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileStartPos = fileStartPos;
		this.inputStream = inputStream;
		this.inputChannel = inputChannel;
	}

	
	/**
	 * Size and start position start at 0, and the stream and channel start as null.
	 */
	public AbstractFile(String fileName, String filePath) {
		this(fileName, filePath, 0L, 0L, null, null);
	}
	
	
	/**
	 * With no arguments the name is null and the path is ".".
	 */
	public AbstractFile() {
		this(null, ".");
	}

	
	public String getFilePath() {
		return filePath;
	}

	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	
	public String getFileName() {
		return fileName;
	}

	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	
	public long getFileSize() {
		return fileSize;
	}

	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getFileStartPos() {
		return fileStartPos;
	}


	public void setFileStartPos(long fileStartPos) {
		this.fileStartPos = fileStartPos;
	}


	public InputStream getInputStream() {
		return inputStream;
	}

	
	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	
	public FileChannel getInputChannel() {
		return inputChannel;
	}

	
	public void setInputChannel(FileChannel inputChannel) {
		this.inputChannel = inputChannel;
	}

	
	public ByteBuffer getFileByteBuffer() {
		return fileByteBuffer;
	}

	
	public void setFileByteBuffer(ByteBuffer fileByteBuffer) {
		this.fileByteBuffer = fileByteBuffer;
	}

	
	public byte[] getFileByteArray() {
		return fileByteArray;
	}

	
	public void setFileByteArray(byte[] fileByteArray) {
		this.fileByteArray = fileByteArray;
	}
	
}
