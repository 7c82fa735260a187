/*
 * Streams one converted page image to an HTTP response, as a Spring component that extends
 * AbstractDownloader and implements Downloader. download treats fileId as the conversion_id and
 * the file_name property as the page number. It takes cache_name, cache_key and server_id from the
 * servlet request, the same identifiers the conversion adapters return, and fetches the page from
 * DocConversionUtil. It passes the bytes to the inherited send method. Failures surface as
 * exceptions: a 400 HttpDownloadException for a bad page number, a FileNotFoundException for a
 * missing image, and an HttpDownloadException with the failure's own HTTP code otherwise.
 */
package com.galvetia.smart.hybrid.server.web.control;

import com.galvetia.common.util.IOUtil;
import com.galvetia.smart.common.logging.ILogger;
import com.galvetia.smart.common.logging.LoggerService;
import com.galvetia.smart.hybrid.server.web.dao.ErrorMessageDao;
import com.galvetia.smart.hybrid.server.web.exception.HttpDownloadException;
import com.galvetia.smart.hybrid.server.web.io.AbstractDownloader;
import com.galvetia.smart.hybrid.server.web.io.Downloader;
import com.galvetia.smart.icsp.DocConversionUtil;
import com.galvetia.smart.icsp.model.DocumentImage;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DocumentDownloader extends AbstractDownloader implements Downloader{	
	private ILogger logger = LoggerService.getLogger(DocumentDownloader.class);
	
	@Autowired
	ErrorMessageDao errorMessageDao;
	
	public DocumentDownloader() {
		// 1024 << 4 is 16384, the value passed to the AbstractDownloader constructor.
		super(1024 << 4);
	}
	
	@Override
	public void download(String key, String fileId, Map<String, Object> propItem)	throws Exception { 
		logger.info(String.format("========Start downloading from %s : %s ", key,fileId));
		
		// propItem must hold index, HttpServletRequest and HttpServletResponse. A missing index
		// throws NullPointerException, and a non-numeric one throws NumberFormatException.
		int index = Integer.parseInt(propItem.get("index").toString());
		HttpServletRequest httpRequest = (HttpServletRequest) propItem.get("HttpServletRequest");
		HttpServletResponse httpResponse = (HttpServletResponse) propItem.get("HttpServletResponse");

		String conversion_id = fileId; //fileId holding conversion_id
		// String.valueOf turns an absent file_name into the text "null", which then fails page
		// parsing below and yields a 400.
		String file_name = String.valueOf(propItem.get("file_name"));

		String cache_name = httpRequest.getParameter("cache_name");
		String cache_key = httpRequest.getParameter("cache_key");
		String server_id = httpRequest.getParameter("server_id");

		ByteArrayInputStream is = null;

		logger.trace("conversion_id : "+ conversion_id);
		logger.trace("cache_name : "+ cache_name);
		logger.trace("cache_key : "+ cache_key);
		logger.trace("server_id : "+ server_id);
		logger.trace("page : "+ file_name);

		int pageNo =0;
		try {
			// For example, "3" requests page 3, while "p3" raises a 400 whose message is looked up
			// under HTTP_400 with "file_name" as its argument.
			pageNo = Integer.parseInt(file_name);
		}catch(Exception wrongPageNo) {
			throw new HttpDownloadException(HttpServletResponse.SC_BAD_REQUEST,
					errorMessageDao.getMessage("HTTP_"+HttpServletResponse.SC_BAD_REQUEST, new Object[] {"file_name"}));
		}

		try {
			DocumentImage image = DocConversionUtil.getImage(conversion_id, cache_name, cache_key, server_id, pageNo);

			if(image.isSucess() == false) {
				logger.trace("Failed to get image > "+image);
				switch(image.getFailureCode()) {
					// NOT_FOUND becomes a FileNotFoundException named after the image. Every other
					// failure code becomes an HttpDownloadException with that code's HTTP status
					// and the HTTP_<code> message.
					case NOT_FOUND:
						throw new FileNotFoundException(image.getName());
					default:
						throw new HttpDownloadException(image.getFailureCode().getHttpCode(),
								errorMessageDao.getMessage("HTTP_"+image.getFailureCode().getHttpCode(), new Object[] {"file_name"}));
				}
			}

			byte[] imageBytes = image.getData();
			is = new ByteArrayInputStream(imageBytes);

			// The page number is sent as the file name, while the MIME type is chosen from the
			// image's own name.
			send(httpResponse, file_name, getMimeType(httpRequest,image.getName()), is, index);
		}
		finally {
			// Runs whether or not send succeeds; is is still null when the image lookup failed
			// before the stream was created.
			IOUtil.closeQuietly(is);
		}

		logger.info("Sucess downloading from "+key+"=============");
	}

}
