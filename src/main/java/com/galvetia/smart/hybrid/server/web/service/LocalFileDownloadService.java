/*
 * Passes a file object to the local file DAO, for a stream read in one method and a readFile call
 * in the other. Neither method adds logic, and the FileNotFoundException both declare comes from
 * the DAO call.
 */
package com.galvetia.smart.hybrid.server.web.service;

import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.server.web.dao.LocalFileDao;
import com.galvetia.smart.hybrid.server.web.model.AbstractFile;

import java.io.FileNotFoundException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LocalFileDownloadService {
	private ILogger logger = LoggerService.getLogger(LocalFileDownloadService.class);

	
	@Autowired
	LocalFileDao fileDao;


	public void downloadAtOnce(AbstractFile fileInfo) throws FileNotFoundException {
		fileDao.readFileAsStream(fileInfo);
	}


	public void downloadAtByteBuffer(AbstractFile fileInfo) throws FileNotFoundException {
		fileDao.readFile(fileInfo);
	}

}
