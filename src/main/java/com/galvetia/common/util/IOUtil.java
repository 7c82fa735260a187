package com.galvetia.common.util;

import java.io.Closeable;

import org.apache.commons.io.IOUtils;

/**
 * Thin wrapper over commons-io IOUtils that swallows close errors and never throws.
 */
public class IOUtil {

	/**
	 * Closes a stream, channel or writer, ignoring null and any failure.
	 */
	public static void closeQuietly(Closeable closeable) {
		IOUtils.closeQuietly(closeable);
	}
}
