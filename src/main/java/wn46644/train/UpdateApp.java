/*
 * Checks for a newer build. CheckVersionTask fetches JSON from VERSION_URL through HttpTool.doGet,
 * reads versionCode, versionName and url, and compares versionCode with the installed package's
 * code. It posts the outcome through runOnUiThread: a dialog whose download button hands the url
 * to DownloadTask, or a toast. run() blocks on the network, so it belongs on a worker thread.
 */
package wn46644.train;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import org.json.JSONObject;

import wn46644.util.DownloadTask;
import wn46644.util.HttpTool;

/**
 * 检查更新：从应用下载站读取最新版本，比已安装的版本新时提供下载。
 */
public class UpdateApp extends BaseActivity {
	public static final String VERSION_URL = "http://m.demo-train.example/update/version.json";

	public class CheckVersionTask implements Runnable {
		@Override
		public void run() {
			try {
				JSONObject json = new JSONObject(HttpTool.doGet(VERSION_URL, "utf-8"));
				final int versionCode = json.getInt("versionCode");
				final String versionName = json.getString("versionName");
				final String url = json.getString("url");
				final int current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only a strictly larger code offers the update: server 2 against
						// installed 1 opens the dialog, while 1 against 1 gives the up-to-date
						// toast.
						if (versionCode > current) {
							showUpdateDialog(versionName, url);
						} else {
							Toast.makeText(getApplicationContext(), "已是最新版本", Toast.LENGTH_LONG).show();
						}
					}
				});
			} catch (Exception e) {
				// A network error, a missing or mistyped JSON field and a failed package lookup
				// all land here, and each ends in the same failure toast.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "检查更新失败，请稍后再试", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	private void showUpdateDialog(String versionName, final String url) {
		new AlertDialog.Builder(this).setTitle("软件更新")
				.setMessage("发现新版本 " + versionName + "，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This activity is the Context that DownloadTask uses for its
						// notification, its toasts and for starting the installer.
						new DownloadTask(UpdateApp.this).execute(url);
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
