/*
 * Turns Base64 text into a Bitmap; BitmapFactory returns null when the bytes are not an image.
 */
package wn46644.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ImageTool {

	// 服务器返回的 base64 图片转为 Bitmap
	public static Bitmap stringToBitmap(String string) {
		byte[] bytes = Base64.decode(string, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
