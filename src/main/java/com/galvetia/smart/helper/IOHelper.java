package com.galvetia.smart.helper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.apache.commons.io.IOUtils;

public class IOHelper {

	public static byte[] readToEnd(InputStream in) throws IOException {
		return IOUtils.toByteArray(in);
	}

	/**
	 * Returns a buffer with room for the next read that keeps what was read so far, at the same
	 * positions; a full buffer is copied into one of twice the capacity.
	 */
	public static ByteBuffer resizeBuffer(ByteBuffer buffer) {
		if (buffer.hasRemaining()) {
			return buffer;
		}

		// Math.max keeps a zero-capacity buffer growing: capacity 0 gives 1, capacity 8 gives 16.
		ByteBuffer larger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, 1));
		// flip limits the copy to the bytes written so far, starting from index 0, so they keep
		// their positions.
		buffer.flip();
		larger.put(buffer);
		return larger;
	}
}
