/*
 * Reads an input stream fully into a String: it buffers the raw bytes, decodes them once at the
 * end, and always closes the stream.
 */
package com.welvirix.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Welvirix_Utils {

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String convertStreamToString(InputStream stream) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 4096-byte chunks; read may return fewer bytes, so only the first read bytes
			// of each chunk are copied.
			byte[] buffer = new byte[4096];
			for (int read; (read = stream.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
			}
			// Decoding only after all bytes are in keeps a multibyte character that is split
			// across two chunks intact.
			return out.toString("UTF-8");
		} finally {
			// The finally block closes the stream even when a read throws.
			stream.close();
		}
	}
}
