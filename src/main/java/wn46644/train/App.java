/*
 * Hosts a web page of recommended apps inside a WebView, with the same navigation bar as the other
 * screens. The page at the fixed URL, and every link followed from it, loads in this WebView. The
 * chrome client drives both progress bars and puts a shortened page title in the header. File
 * downloads are handed to DownloadTask when an SD card is present. Back, from either the button or
 * the hardware key, steps through web history first and only then leaves the screen.
 */
package wn46644.train;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import wn46644.util.DownloadTask;
import wn46644.util.FileTool;

public class App extends BaseActivity {
	private TextView tvTitle;
	private Button btnBack, btnTrain, btnTicket, btnOffice, btnSetting;
	private WebView webView;
	private ProgressBar centerProbar, titleProbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnTrain = (Button) findViewById(R.id.btnTrain);
		btnTicket = (Button) findViewById(R.id.btnTicket);
		btnOffice = (Button) findViewById(R.id.btnOffice);
		btnSetting = (Button) findViewById(R.id.btnSetting);
		centerProbar = (ProgressBar) findViewById(R.id.centerProbar);
		titleProbar = (ProgressBar) findViewById(R.id.titleProbar);
		webView = (WebView) findViewById(R.id.mywebview);
		webView.getSettings().setJavaScriptEnabled(true);// 可用JS
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				titleProbar.setVisibility(View.VISIBLE);
				view.loadUrl(url);
				// Returning true after loadUrl keeps the navigation in this WebView rather than
				// handing it to an external browser. The title-bar spinner is shown for the new
				// load.
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				centerProbar.setProgress(newProgress);
				titleProbar.setProgress(newProgress);
				if (newProgress == 100) {
					// The centre bar is visible only until the first page completes, so this swap
					// from centre bar to WebView happens once. Later loads only hide the title
					// bar, using INVISIBLE so the header keeps its layout.
					if(centerProbar.getVisibility() ==View.VISIBLE){
					centerProbar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					webView.requestFocus();
					}
					titleProbar.setVisibility(View.INVISIBLE);
				}
			}

			//标题
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// All hyphens are removed, then the text is cut to at most 10 characters; for
				// example, "App-List Recommend" becomes "AppList Recommend" and then "AppList Re".
				String s = title.replace("-", "");
				int titlelen = 10;
				if (s.length() < titlelen) {
					titlelen = s.length();
				}
				tvTitle.setText(s.substring(0, titlelen));
				// super receives the hyphen-free title, but not the 10-character cut.
				super.onReceivedTitle(view, s);
			}
		});



		webView.setDownloadListener(new MyWebViewDownLoadListener());		
		webView.loadUrl("http://m.vendor.example/app/recommend/index.php?width=320&os=android&exid=129883");// 初始化url
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		
		
		btnTrain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(App.this, Main.class);
				startActivity(intent);
			}
		});

		btnTicket.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(App.this, Ticket.class);
				startActivity(intent);
			}
		});
		btnOffice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(App.this, Office.class);
				startActivity(intent);
			}
		});
		btnSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(App.this, Setting.class);
				startActivity(intent);
			}
		});
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean backvalue=true;
		// Returns true when the key is consumed by going back in web history. Otherwise Activity's
		// default handling decides, which finishes the screen on back.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
		} else {
			backvalue=super.onKeyDown(keyCode, event);
		}
		return backvalue;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 2, 1, "刷新");
		menu.add(Menu.NONE, 3, 2, "退出");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		switch (mi.getItemId()) {
		case 2:
			// Reloads the current page; item 3 exits the whole app through BaseActivity.exit().
			webView.reload();
			webView.copyBackForwardList();
			break;
		case 3:
			exit();
			break;
		}

		return false;
	}

	// 监听下载
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			// Only the URL is used. After the download task starts, the event "App_Download" is
			// reported to StatService with the URL as label and a count of 1.
			if (!FileTool.checkSDCard()) {
				Toast.makeText(App.this, "需要SD卡", Toast.LENGTH_LONG).show();
			} else {
				DownloadTask downloadTask = new DownloadTask(App.this);
				downloadTask.execute(url);
				StatService.onEvent(App.this, "App_Download", url, 1);
			}
		}
	}
}
