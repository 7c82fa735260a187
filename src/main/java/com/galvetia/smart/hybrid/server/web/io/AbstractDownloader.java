/*
 * Subclasses fix the buffer size once and call send. send writes the download headers, skips
 * startIndex bytes of the stream and copies the rest to the response; getMimeType picks the type
 * to pass in.
 */
package com.galvetia.smart.hybrid.server.web.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends a stream as a file download, from a start index on.
 */
public abstract class AbstractDownloader {
	private final int bufferSize;

	protected AbstractDownloader(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	protected void send(HttpServletResponse response, String fileName, String mimeType, InputStream in, int startIndex) throws IOException {
		response.setHeader("file_name", fileName);
		response.setHeader("file_type", mimeType);
		response.setContentType(mimeType);
		response.setHeader("Content-Transfer-Encoding", "binary");
		response.setHeader("Content-Disposition", "attachment; filename=" + fileName + ";");

		in.skip(startIndex);
		OutputStream out = response.getOutputStream();
		// bufferSize must be above zero, because a zero-length buffer reads 0 bytes each time and
		// the loop never ends.
		byte[] buffer = new byte[bufferSize];
		int read;
		// Copies until end of stream. For example, 10,000 bytes left with a 4,096 buffer gives
		// writes of 4,096, 4,096 and 1,808.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		// Flushes but closes neither stream.
		out.flush();
	}

	/**
	 * The servlet container's type for the name, or application/octet-stream.
	 */
	protected String getMimeType(HttpServletRequest request, String name) {
		String mime = request.getServletContext().getMimeType(name);
		return (mime == null) ? "application/octet-stream" : mime;
	}
}
