package com.galvetia.smart.hybrid.server.web.io;

import java.util.Map;

/**
 * Implementations deliver a stored file; the map carries extra per-request values.
 */
public interface Downloader {
	public void download(String filePath, String iviewFsId, Map<String, Object> map)
			throws Exception;
}
