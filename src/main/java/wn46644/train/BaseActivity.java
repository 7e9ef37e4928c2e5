/*
 * Base for every screen. Each instance adds itself to a static list on creation and removes itself
 * on destruction, and it reports resume and pause to StatService. exit() finishes every listed
 * activity; the finally block then restarts the package and calls System.exit(0), even if
 * finishing threw.
 */
package wn46644.train;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Bundle;

import com.baidu.mobstat.StatService;

import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends Activity {
	public static List<Activity> sAllActivity = new LinkedList<Activity>();// 存放引用

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		sAllActivity.add(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);// 统计
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);// 统计
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//  移除Activity
		sAllActivity.remove(this);
	}

	public void exit() {
		try {
			for (Activity a : sAllActivity) {
				if (a != null)
					a.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(this.getPackageName());
			System.exit(0);
		}
	}
}
