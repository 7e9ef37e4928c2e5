/*
 * Extracts only the first entry of a ZIP stream into a file the caller names, ignoring the entry's
 * own name.
 */
package wn46644.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class Zip {

	/**
	 * 解压压缩包中的文件，保存为 dir/name
	 */
	public static void unZipFile(InputStream is, String dir, String name) throws ZipException, IOException {
		ZipInputStream zis = new ZipInputStream(is);
		try {
			ZipEntry entry = zis.getNextEntry();
			if (entry == null) {
				// An archive with no entries is an error, and no output file is created.
				throw new ZipException("empty zip");
			}
			new File(dir).mkdirs();
			OutputStream os = new FileOutputStream(new File(dir, name));
			try {
				byte[] buffer = new byte[8192];
				int len;
				// zis.read stops at the end of the current entry, so later entries are never read.
				while ((len = zis.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
			} finally {
				os.close();
			}
		} finally {
			// Closing the ZipInputStream closes the caller's stream too.
			zis.close();
		}
	}
}
