/*
 * Small HTTP client over HttpURLConnection. doGet fetches a URL and doPost sends name/value pairs
 * as a UTF-8 urlencoded form. Both read the whole response body through read() and decode it with
 * the caller's charset. getHttpPost only wraps a URL, because doPost takes its address from the
 * HttpPost's URI. Each request opens and disconnects its own connection.
 */
package wn46644.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;

/**
 * Requests go through java.net.HttpURLConnection, so the JVM's http.proxyHost / http.proxyPort
 * settings apply to them; HttpPost and NameValuePair only carry the address and the form.
 */
public class HttpTool {
	/**
	 * Ends with a slash, so callers append names directly, as in SD_DIR + "download/".
	 */
	public static final String SD_DIR = Environment.getExternalStorageDirectory().getPath() + "/wn46644/";// SD卡上的应用目录

	public static String doGet(String url, String charset) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			return read(conn, charset);
		} finally {
			conn.disconnect();
		}
	}

	public static HttpPost getHttpPost(String url) {
		return new HttpPost(url);
	}

	/**
	 * Unlike doGet, which throws IOException, doPost wraps it in an unchecked RuntimeException
	 * that callers must catch.
	 */
	public static String doPost(HttpPost httpPost, List<NameValuePair> params, String charset) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				// Pairs are joined as a=1&b=2, and a null value is sent empty, as name=.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				form.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) httpPost.getURI().toURL().openConnection();
			try {
				// With doOutput set, HttpURLConnection sends the request as a POST.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(form.toString().getBytes("UTF-8"));
				// The body is fully written and closed before read(), whose getInputStream sends
				// the request and waits for the answer.
				os.close();
				return read(conn, charset);
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// 读取应答正文，出错的应答由 getInputStream 抛出 IOException
	private static String read(HttpURLConnection conn, String charset) throws IOException {
		InputStream is = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) > 0) {
				bos.write(buffer, 0, len);
			}
			// Decoding runs once over all the bytes, so a multi-byte character split across two
			// reads stays whole.
			return new String(bos.toByteArray(), charset);
		} finally {
			is.close();
		}
	}
}
