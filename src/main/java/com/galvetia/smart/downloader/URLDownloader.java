/*
 * Opens the URL, reads its whole stream into a byte array wrapped in an Attachment, and closes the
 * stream on every path.
 */
package com.galvetia.smart.downloader;

import com.galvetia.common.util.IOUtil;
import com.galvetia.smart.helper.IOHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads whatever java.net.URL opens (http, file, ...) into memory.
 */
public class URLDownloader {

	public Attachment download(String fileName, String url) throws IOException {
		// Starts as null so the finally block works when openStream throws; closeQuietly skips
		// null.
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return new Attachment(IOHelper.readToEnd(in));
		} finally {
			IOUtil.closeQuietly(in);
		}
	}
}
