package com.galvetia.smart.hybrid.server.web.dao;

import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.server.web.model.AbstractFile;
import com.galvetia.smart.icsp.ICSPUtil;
import com.galvetia.smart.icsp.IcspVO;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 이미지를 ICSP 서버로부터 받아오는 DAO.
 * </p>
 */
@Repository
public class ImageConversionDao {
	
	private static ILogger log = LoggerService.getLogger(ImageConversionDao.class);
	
	
	/**
	 * fileName(페이지 번호)과 filePath를 이용해서 ICSP 서버로부터 이미지를 받는다.
	 * 
	 * 주의) filePath는 ICSP 서버의 저장경로를 이용한다.
	 */
	public void readImageAsStream(AbstractFile file) throws FileNotFoundException, IOException 
	{
		log.trace("Start::readImageAsStream()");

		log.trace("  > file : " + file);
		
		String filePath = file.getFilePath();
		// The file name holds the page number, so a name that is not a number throws
		// NumberFormatException.
		int page = Integer.parseInt(file.getFileName());
		
		java.io.InputStream stream = ICSPUtil.getImage(filePath, page);
		file.setInputStream(stream);
		//파일 포맷 설정 : 
		file.setFileName(page + "." + ICSPUtil.getDefaultImageType());
		
		log.trace("End::readImageAsStream()");
	}
	

	/**
	 * ICSP 서버로부터 이미지 변환 및 확보가 가능한 상태인지를 판단한다.
	 * @param file filePath는 ICSP 서버의 저장경로, fileName은 페이지 번호 (몇번째 페이지의 이미지 파일)
	 * @return
	 */
	public boolean available(AbstractFile file) throws FileNotFoundException, IOException
	{
		log.trace("Start::available()");
		log.trace("  > file : " + file);
		
		boolean result = false;

		// ICSP 서버로부터 가져오기.
		String filePath = file.getFilePath();
		int page = Integer.parseInt(file.getFileName());

		IcspVO returnInfo = ICSPUtil.getImageList(filePath);
		// Any page up to the total page count passes; zero and negative page numbers are not
		// rejected here.
		if (returnInfo.isResult() && returnInfo.getTotalPage() >= page)
		{
			result = true;
		}
		
		log.trace("  > RV(available)" + result);
		log.trace("End::available()");
		
		return result;
	}
	
}
