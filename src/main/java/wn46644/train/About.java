/*
 * Shows a static about text rendered from HTML, plus the app's bottom navigation bar. Back
 * finishes this screen. The four tab buttons each start a new Main, Ticket, Office or Setting
 * activity without intent flags, so repeated taps stack more instances, each registering in
 * BaseActivity's list. The options menu holds a single exit item, which ends every registered
 * activity and the process through BaseActivity.exit().
 */
package wn46644.train;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class About extends BaseActivity {
	private TextView tvTitle, tvAbout;
	private Button btnBack, btnTrain, btnTicket, btnOffice, btnSetting;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnTrain = (Button) findViewById(R.id.btnTrain);
		btnTicket = (Button) findViewById(R.id.btnTicket);
		btnOffice = (Button) findViewById(R.id.btnOffice);
		btnSetting = (Button) findViewById(R.id.btnSetting);
		tvAbout = (TextView) findViewById(R.id.tvAbout);
		// Html.fromHtml renders the two paragraphs as styled text, and the &nbsp; entities give
		// each one a four-space indent.
		tvAbout.setText(Html.fromHtml("<p style=\"\">&nbsp;&nbsp;&nbsp;&nbsp; Example火车是Example旗下又一款实用查询工具软件，主要功能： ◆列车信息查询：提供全国3000多个站点、4000多条列车线路的换乘、时刻、沿路站点、票价时刻等信息，铁道部官方实时数据，查余票(最长1小时更新一次)，全国代售点查询,火车时刻表。旨在方便大家出行，可以语音输入车次和车站名称，能查询全国售票点的电话、地址等，欢迎使用！如果有其他需求，可以在意见反馈里告诉我们，也可以发邮件告诉我们。</p><p>&nbsp;&nbsp;&nbsp;&nbsp;Email：kf@vendor.example；更多详情请访问手机网站：http://m.vendor.example</p>"));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnTrain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(About.this, Main.class);
				startActivity(intent);
			}
		});

		btnTicket.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(About.this, Ticket.class);
				startActivity(intent);
			}
		});
		btnOffice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(About.this, Office.class);
				startActivity(intent);
			}
		});
		btnSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(About.this, Setting.class);
				startActivity(intent);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 3 with order 2; onOptionsItemSelected matches on this id.
		menu.add(Menu.NONE, 3, 2, "退出");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		switch (mi.getItemId()) {
		case 1:

			break;

		case 2:

			break;
		case 3:
			exit();

			break;
		}

		return false;
	}
}
