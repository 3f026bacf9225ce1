/*
 * Reads a whole file into a byte array, refusing any file too large for an int-sized array.
 */
package io.tpa.tpalib.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtil {

	private static final String TAG = FileUtil.class.getSimpleName();

	public static byte[] readBytes(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			long len = raf.length();
			int size = (int) len;
			// E.g. a 3 GB length casts to a different int, so the mismatch throws.
			if (size != len) throw new IOException("File size >= 2 GB");
			byte[] data = new byte[size];
			raf.readFully(data);
			return data;
		} finally {
			raf.close();
		}
	}

}
