/*
 * Runs as one AsyncTask per download, given a single URL. onPreExecute builds the notification
 * object. doInBackground streams the body to disk and publishes whole percentages.
 * onProgressUpdate redraws that same object under NOTIFY_ID. onPostExecute cancels the
 * notification, then either toasts a failure or starts an ACTION_VIEW intent. AsyncTask's callback
 * order guarantees that notification is set before any progress update reads it.
 */
package wn46644.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import wn46644.train.R;

/**
 * Downloads a file into HttpTool.SD_DIR, showing its progress in a notification made from layout
 * notify_bar, and opens the file when it is done.
 */
public class DownloadTask extends AsyncTask<String, Integer, File> {
	/**
	 * One id, so each progress post replaces the same notification and cancel removes it.
	 */
	private static final int NOTIFY_ID = 46644;
	private Context context;
	private NotificationManager manager;
	private Notification notification;
	private String fileName;

	public DownloadTask(Context context) {
		this.context = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onPreExecute() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notify_bar);
		views.setImageViewResource(R.id.notify_bar_img, R.drawable.icon);
		notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon)
				.setTicker("开始下载").setContent(views).setOngoing(true).build();
		manager.notify(NOTIFY_ID, notification);
	}

	@Override
	protected File doInBackground(String... params) {
		try {
			URL url = new URL(params[0]);
			// The file takes the URL path's last segment, so a path ending in train-1.1.apk saves
			// as train-1.1.apk; onProgressUpdate also shows this name.
			fileName = new File(url.getPath()).getName();
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// getContentLength gives -1 when the length is unknown, and then no progress is
			// published.
			int total = conn.getContentLength();
			// getDirs creates the download folder and its parents before the file is opened.
			File file = new File(FileTool.getDirs(HttpTool.SD_DIR + "download/"), fileName);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len, done = 0;
				while ((len = is.read(buffer)) > 0) {
					os.write(buffer, 0, len);
					done += len;
					if (total > 0) {
						// Whole percent by integer division: 500 of 2000 bytes gives 25.
						publishProgress(done * 100 / total);
					}
				}
			} finally {
				// The streams close and the connection drops whether or not the copy failed.
				os.close();
				is.close();
				conn.disconnect();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null, which onPostExecute turns into the failure toast.
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		notification.contentView.setProgressBar(R.id.notify_bar_progress, 100, values[0], false);
		notification.contentView.setTextViewText(R.id.notify_bar_text, fileName + " " + values[0] + "%");
		manager.notify(NOTIFY_ID, notification);
	}

	@Override
	protected void onPostExecute(File file) {
		manager.cancel(NOTIFY_ID);
		if (file == null) {
			Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the start work when the Context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The package-archive MIME type routes the file to the system package installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
