/*
 * Opens a file on local disk named by an AbstractFile's directory and file name, and stores its
 * size and data back onto that same object. readFileAsStream hands the open stream and its channel
 * to the caller, while readFile loads every byte into an array and closes its stream before
 * returning. Both build the path the same way, and both log a missing file and rethrow it.
 */
package com.galvetia.smart.hybrid.server.web.dao;

import com.galvetia.common.util.IOUtil;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.server.web.model.AbstractFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Repository;

@Repository
public class LocalFileDao {
	private static ILogger logger = LoggerService
			.getLogger(LocalFileDao.class);

	/**
	 * Note: Ensure that fileInputStream is closed after end of read
	 * 
	 * @param fileInfo
	 * @throws FileNotFoundException 
	 */
	public void readFileAsStream(AbstractFile fileInfo)
			throws FileNotFoundException {
		
		logger.trace("Start::readFileAsStream()");
		logger.trace("  > file : " + fileInfo);
		
		File file;
		FileInputStream fileInputStream;
		String filePath = null;
		try {
			// Read from a file
			filePath = fileInfo.getFilePath() + File.separator + fileInfo.getFileName();
			
			// The path is the directory, the platform separator and the name, so "/data" and
			// "a.txt" give "/data/a.txt" on a Unix system.
			file = new File(filePath);
			fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			logger.error(filePath + " Not Found! Cause : ", e);
			
			throw e;
		}
		
		logger.trace("The file \"" + file.getAbsolutePath() + "\" was ready for downloading.");
		
		// A missing file throws before this point, so fileInfo is left untouched in that case.
		fileInfo.setFileSize(file.length());
		
		fileInfo.setInputStream(fileInputStream);
		// The channel from getChannel belongs to the same stream, so closing either one closes
		// both.
		fileInfo.setInputChannel(fileInputStream.getChannel());

		logger.trace("End::readFileAsStream()");
	}
	
	/**
	 * Reads the whole file into a byte array; the stream is closed afterwards.
	 * 
	 * @param fileInfo
	 * @throws FileNotFoundException 
	 */
	public void readFile(AbstractFile fileInfo)
			throws FileNotFoundException {
		
		logger.trace("Start::readFileAsStream()");
		logger.trace("  > file : " + fileInfo);
		
		FileInputStream fileInputStream = null;
		String filePath = null;
		byte[] fileByteArray = null;
		
		try {
			// Read from a file
			filePath = fileInfo.getFilePath() + File.separator + fileInfo.getFileName();
			
			File file = new File(filePath);
			fileInputStream = new FileInputStream(file);

			// The array is sized from the length on disk, and readFully must fill all of it,
			// failing with an EOFException, which is an IOException, if the file yields fewer
			// bytes.
			fileByteArray = new byte[(int) file.length()];
			IOUtils.readFully(fileInputStream, fileByteArray);
			
			logger.trace("The file \"" + file.getAbsolutePath() + "\" was ready for downloading.");
			
			fileInfo.setFileSize(file.length());
			
			fileInfo.setInputStream(fileInputStream);
			fileInfo.setInputChannel(fileInputStream.getChannel());
			
			fileInfo.setFileByteArray(fileByteArray);
		} catch (FileNotFoundException e) {
			// This catch must come before the IOException one because FileNotFoundException is its
			// subclass; it keeps a missing file as the declared checked exception instead of
			// wrapping it.
			logger.error(filePath + " Not Found! Cause : ", e);
			
			throw e;
		} catch (IOException e) {
			// Other I/O errors reach the caller, which serves no partial or empty result.
			throw new UncheckedIOException(e);
		} finally {
			IOUtil.closeQuietly(fileInputStream);
		}

		logger.trace("End::readFileAsStream()");
	}
}
