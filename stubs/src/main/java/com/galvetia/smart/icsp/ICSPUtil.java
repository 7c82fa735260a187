/*
 * Stand-in for the older image API of the document conversion server: it reads the same folders
 * as DocConversionUtil, with the conversion id as document id.
 */
package com.galvetia.smart.icsp;

import com.galvetia.smart.icsp.model.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ICSPUtil {

	public static IcspVO getImageList(String docId) {
		Document document = DocConversionUtil.getStatus(docId, null, null, DocConversionUtil.SERVER_ID);
		return new IcspVO(document.isSuccess(), document.getInfoText(), document.getTotalPage());
	}

	public static InputStream getImage(String docId, int page) throws FileNotFoundException {
		File file = DocConversionUtil.page(docId, page);
		if (file == null) {
			throw new FileNotFoundException(docId + " page " + page);
		}
		return new FileInputStream(file);
	}

	public static String getDefaultImageType() {
		return "png";
	}

	public static int getDelaySecond() {
		return DocConversionUtil.getDelaySecond();
	}
}
