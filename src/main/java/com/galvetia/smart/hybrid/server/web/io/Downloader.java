/*
 * Contract for fetching a file by key and id, with extra properties.
 */
package com.galvetia.smart.hybrid.server.web.io;

import java.util.Map;

public interface Downloader {
	public void download(String key, String fileId, Map<String, Object> propItem)
			throws Exception;
}
