/*
 * Tests the secondary screens: feedback, the update check, the recommendation page with its
 * download, the settings rows, the bottom buttons and exit. Each test starts from a fresh install
 * with storage reported mounted. A local TrainServer reports version code 1, and Screens.startStub
 * points the JVM's HTTP proxy properties at it, so requests from HttpTool and DownloadTask reach
 * it whatever host they name. tearDown clears those properties and stops the server.
 */
package wn46644.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static wn46644.train.Screens.await;
import static wn46644.train.Screens.click;
import static wn46644.train.Screens.clickRow;
import static wn46644.train.Screens.follow;
import static wn46644.train.Screens.start;
import static wn46644.train.Screens.text;
import static wn46644.train.Screens.type;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.webkit.WebView;

import java.io.File;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.TrainServer;
import wn46644.util.HttpTool;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * A test may replace this with a server reporting another version; tearDown stops whichever
	 * one is current.
	 */
	private TrainServer server;

	@Before
	public void setUp() throws Exception {
		Screens.freshInstall();
		// Reports storage as mounted, the state FileTool.checkSDCard tests for.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = Screens.startStub(1, "1.0");
	}

	@After
	public void tearDown() {
		Screens.stopStub(server);
	}

	/**
	 * Checks what DownloadTask leaves behind: a non-empty file named after the URL's last segment
	 * under SD_DIR/download, and, as the next started activity, an ACTION_VIEW intent for that
	 * file with the APK MIME type.
	 */
	private static void assertDownloadedAndOpened(Activity activity, String name) {
		File file = new File(HttpTool.SD_DIR + "download/" + name);
		assertTrue(file.length() > 0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals(file.getPath(), view.getData().getPath());
	}

	@Test
	public void feedbackReachesTheServerOrAsksForContent() throws Exception {
		FeedBack feedback = start(FeedBack.class, null);
		click(feedback, R.id.btnSubmit);
		// An untouched form is answered at once with a toast, with no await needed.
		assertEquals("网址不对", ShadowToast.getTextOfLatestToast());

		// blank content passes the app's check; the server refuses it
		type(feedback, R.id.etContent, "   ");
		click(feedback, R.id.btnSubmit);
		// Submission returns on a worker thread, so await polls while idling the main looper.
		await(() -> "非常抱歉，提交失败，请您再提交一次！".equals(ShadowToast.getTextOfLatestToast()));

		type(feedback, R.id.etContent, "希望增加中转查询");
		type(feedback, R.id.etEmail, "user@example.com");
		click(feedback, R.id.btnSubmit);
		await(() -> "提交成功，非常感谢您的建议！".equals(ShadowToast.getTextOfLatestToast()));

		// a server that can't be reached is a failure too
		server.stop();
		// The proxy still points at the stopped server's port, so the connection fails.
		click(feedback, R.id.btnSubmit);
		await(() -> "非常抱歉，提交失败，请您再提交一次！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void updateCheckOffersANewerVersionAndDownloadsIt() throws Exception {
		// Code 2 is newer than the installed build, which the test with code 1 shows to be up to
		// date.
		Screens.stopStub(server);
		server = Screens.startStub(2, "1.1");
		Setting setting = start(Setting.class, null);
		// Row 2 of the settings list runs the update check.
		clickRow(setting, R.id.lvSetting, 2);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1，是否下载？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// freshInstall made AsyncTask work run in place, so idling the main looper delivers
		// onPostExecute and the installer intent.
		Screens.idle();
		// The file name comes from the url that the server reports for version 1.1.
		assertDownloadedAndOpened(setting, "train-1.1.apk");
	}

	@Test
	public void updateCheckSaysTheSameVersionIsTheNewest() throws Exception {
		Setting setting = start(Setting.class, null);
		clickRow(setting, R.id.lvSetting, 2);
		// Equal version codes show a toast instead of a dialog.
		await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void appLoadsTheRecommendationPageAndDownloadsALink() throws Exception {
		Main main = start(Main.class, null);
		// Menu item FIRST + 1 on Main opens the App recommendation screen.
		shadowOf(main).clickMenuItem(Menu.FIRST + 1);
		App app = follow(main, App.class);
		WebView web = (WebView) app.findViewById(R.id.mywebview);
		assertEquals("http://m.vendor.example/app/recommend/index.php?width=320&os=android&exid=129883",
				shadowOf(web).getLastLoadedUrl());

		// Acts as the WebView handing a link to its download listener; the checks below show that
		// it ends in DownloadTask's file and intent.
		shadowOf(web).getDownloadListener().onDownloadStart("http://m.vendor.example/download/train-1.0.apk",
				"", "", "application/vnd.android.package-archive", 0);
		Screens.idle();
		assertDownloadedAndOpened(app, "train-1.0.apk");
	}

	@Test
	public void settingItemsOpenTheirScreensShareAndMarket() {
		Setting setting = start(Setting.class, null);
		// Settings rows: 0 About, 1 feedback, 2 update, 3 share chooser, 4 App, 5 market link, 6
		// exit.
		clickRow(setting, R.id.lvSetting, 0);
		About about = follow(setting, About.class);
		assertTrue(text(about.getWindow().getDecorView(), R.id.tvAbout).contains("主要功能"));
		clickRow(setting, R.id.lvSetting, 1);
		follow(setting, FeedBack.class);

		clickRow(setting, R.id.lvSetting, 3);
		Intent chooser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("给你推荐一款火车查询软件"));

		clickRow(setting, R.id.lvSetting, 4);
		follow(setting, App.class);
		clickRow(setting, R.id.lvSetting, 5);
		assertEquals("market://details?id=wn46644.train", shadowOf(setting).getNextStartedActivity().getDataString());
		// with no app for market: links, a toast says so
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clickRow(setting, R.id.lvSetting, 5);
		assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bottomButtonsOpenTheirScreensAndBackCloses() {
		About about = start(About.class, null);
		click(about, R.id.btnTrain);
		follow(about, Main.class);
		click(about, R.id.btnTicket);
		follow(about, Ticket.class);
		click(about, R.id.btnOffice);
		follow(about, Office.class);
		click(about, R.id.btnSetting);
		follow(about, Setting.class);
		click(about, R.id.btnBack);
		assertTrue(about.isFinishing());
	}

	@Test
	public void exitFinishesEveryOpenScreenAndEndsTheProcess() {
		Main main = start(Main.class, null);
		Setting setting = start(Setting.class, null);
		SecurityManager previous = System.getSecurityManager();
		// System.exit then throws instead of ending the test JVM; the empty checkPermission lets
		// every other action through while this manager is installed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			clickRow(setting, R.id.lvSetting, 6);
			fail("the process did not end");
		} catch (SecurityException e) {
			// Exit status 0 is expected.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager is restored even when the assertion fails.
			System.setSecurityManager(previous);
		}
		// Main, which was not the clicked screen, is finishing too, so exit closes every open
		// activity.
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
	}
}
