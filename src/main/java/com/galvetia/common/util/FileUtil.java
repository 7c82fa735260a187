/*
 * Thin static wrappers that pass each call straight to commons-io FileUtils or FilenameUtils.
 * Their exceptions are kept, and there is no shared state.
 */
package com.galvetia.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * File operations used by the batch jobs and uploads, on top of commons-io.
 */
public class FileUtil {

	public static String getExtension(String fileName) {
		return FilenameUtils.getExtension(fileName);
	}

	public static void forceDelete(File file) throws IOException {
		FileUtils.forceDelete(file);
	}

	public static void forceMkdir(String dir) throws IOException {
		// Creates any missing parent folders as well. An existing directory is accepted, but a
		// plain file already at the path makes it throw.
		FileUtils.forceMkdir(new File(dir));
	}

	public static void moveFileToDirectory(File file, File dir, boolean createDir) throws IOException {
		FileUtils.moveFileToDirectory(file, dir, createDir);
	}

	public static boolean writeInputStreamToFile(String path, InputStream in) throws IOException {
		FileUtils.copyInputStreamToFile(in, new File(path));
		// Always true once the copy ends, since a failed copy throws instead, so the boolean never
		// reports an error.
		return true;
	}
}
