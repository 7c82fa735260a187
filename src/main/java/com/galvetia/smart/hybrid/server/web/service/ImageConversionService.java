/*
 * Serves an image only after the DAO confirms that the requested file is available, then hands the
 * same file object to the DAO's stream read.
 */
package com.galvetia.smart.hybrid.server.web.service;

import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.server.web.dao.ImageConversionDao;
import com.galvetia.smart.hybrid.server.web.exception.HttpDownloadException;
import com.galvetia.smart.hybrid.server.web.model.AbstractFile;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImageConversionService {
	private static ILogger logger = LoggerService.getLogger(ImageConversionService.class);

	
	@Autowired
	ImageConversionDao fileDao;
	

	public void downloadAtOnce(AbstractFile imageInfo) throws FileNotFoundException, IOException, HttpDownloadException {
		logger.trace("Start::downloadAtOnce()");
		logger.trace("  > file : " + imageInfo);
		
		// An unavailable file never reaches the read step; the method logs a warning and throws
		// HttpDownloadException, so a caller gets either a finished read or an exception.
		if (fileDao.available(imageInfo)) {
			// 정상 요청 흐름 - 이미지 스트림 응답 처리
			fileDao.readImageAsStream(imageInfo);
			
			logger.trace("End::downloadAtOnce()");
			return;
		}
		
		logger.warn("Not available page!");
		throw new HttpDownloadException("Not available page!");
	}

}
