/*
 * Plain stand-in for the document conversion server, which is not part of this product. It keeps
 * each conversion in a folder of the server home, conversion/<conversion id>/, and stores the
 * document as its one page, "1.<extension>"; it renders nothing. Status, page count and pages are
 * read back from that folder, and an unknown id or page is refused.
 */
package com.galvetia.smart.icsp;

import com.galvetia.smart.common.Smart;
import com.galvetia.smart.icsp.model.Document;
import com.galvetia.smart.icsp.model.DocumentImage;
import com.galvetia.smart.icsp.model.ResultCode;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class DocConversionUtil {
	public static final File CONVERSION_DIR = new File(Smart.HOME_DIR, "conversion");
	public static final String SERVER_ID = "local";

	private static final List<String> CONVERTIBLE = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "hwp", "txt");

	public static boolean available(String extension) {
		return CONVERTIBLE.contains(extension.toLowerCase());
	}

	public static int getDelaySecond() {
		return 3;
	}

	public static Document requestConversion(String cacheName, String fileName, String[] keys, Object[] values,
			byte[] bytes) throws IOException {
		String conversionId = UUID.randomUUID().toString();
		FileUtils.writeByteArrayToFile(new File(folder(conversionId), "1." + FilenameUtils.getExtension(fileName)), bytes);
		return getStatus(conversionId, cacheName, fileName, SERVER_ID);
	}

	public static Document getStatus(String conversionId, String cacheName, String cacheKey, String serverId) {
		File[] pages = folder(conversionId).listFiles();
		if (pages == null) {
			return new Document(ResultCode.NOT_FOUND, ResultCode.NOT_FOUND.name(), 0, conversionId, cacheName, cacheKey, serverId);
		}
		return new Document(ResultCode.SUCCESS, ResultCode.SUCCESS.name(), pages.length, conversionId, cacheName, cacheKey, serverId);
	}

	public static DocumentImage getImage(String conversionId, String cacheName, String cacheKey, String serverId,
			int page) throws IOException {
		File file = page(conversionId, page);
		if (file == null) {
			return new DocumentImage(ResultCode.NOT_FOUND, String.valueOf(page), null);
		}
		return new DocumentImage(ResultCode.SUCCESS, file.getName(), FileUtils.readFileToByteArray(file));
	}

	/**
	 * The folder of a conversion; only the last part of the id names it.
	 */
	static File folder(String conversionId) {
		return new File(CONVERSION_DIR, new File(conversionId).getName());
	}

	/**
	 * The file of a page, whatever its extension, or null.
	 */
	static File page(String conversionId, final int page) {
		File[] files = folder(conversionId).listFiles();
		for (File file : (files == null) ? new File[0] : files) {
			if (FilenameUtils.getBaseName(file.getName()).equals(String.valueOf(page))) {
				return file;
			}
		}
		return null;
	}
}
