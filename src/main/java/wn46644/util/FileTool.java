/*
 * Static storage helpers: one creates a directory with its parents and returns the path, the other
 * reports whether external storage is mounted.
 */
package wn46644.util;

import android.os.Environment;

import java.io.File;

public class FileTool {

	// 创建目录（含上级目录），返回该目录路径
	public static String getDirs(String path) {
		new File(path).mkdirs();
		return path;
	}

	// SD卡是否可用
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
