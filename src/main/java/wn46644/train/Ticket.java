/*
 * Screen for looking up tickets either between two stations or by train number, with a pair of tab
 * buttons that shows one of the two forms. Station and train-number fields suggest matches from
 * the local UserDB as the user types, and each change swaps in a fresh cursor adapter. A captcha
 * image and its cookie are fetched on every resume and on a tap on either image. A query checks
 * the fields, starts TicketResult with the inputs and that cookie, and saves them in the "station"
 * preferences, which onCreate reads back when started without extras.
 */
package wn46644.train;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import wn46644.db.UserDB;
import wn46644.util.DateTool;
import wn46644.util.HttpTool;
import wn46644.util.ImageTool;

public class Ticket extends BaseActivity {
	public static final int DATE = 0;
	public static final int TIME = 1;

	private AutoCompleteTextView actvStart;
	private AutoCompleteTextView actvEnd;
	private EditText etTwoStationDate;
	private Button btnTwoStation;
	private Button btnNo;
	private LinearLayout llTwoStation;
	private LinearLayout llTrainNo;
	private ImageButton ibSwitch;
	private UserDB userdb;
	private AutoCompleteTextView actvTrainNo;
	private EditText etTrainNoDate;
	private EditText etVercodeTwo;
	private ImageButton ivVercodeTwo;
	private EditText etVercodeNo;
	private ImageButton ivVercodeNo;
	private Button btnQueryTwoStation;
	private Button btnQueryNo;
	private Button btnTrain;
	private Button btnTicket;
	private Button btnOffice;
	private Button btnSetting;
	/**
	 * Holds the cookie from the latest captcha response; it starts empty, and each query sends
	 * whatever value it has at that moment.
	 */
	private String  cookie = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket);
		btnTwoStation = (Button) findViewById(R.id.btnTwoStation);
		btnNo = (Button) findViewById(R.id.btnNo);
		llTwoStation = (LinearLayout) findViewById(R.id.llTwoStation);
		llTrainNo = (LinearLayout) findViewById(R.id.llTrainNo);
		actvStart = (AutoCompleteTextView) findViewById(R.id.actvStart);
		actvEnd = (AutoCompleteTextView) findViewById(R.id.actvEnd);
		ibSwitch = (ImageButton) findViewById(R.id.ibSwitch);
		etTwoStationDate = (EditText) findViewById(R.id.etTwoStationDate);
		etVercodeTwo = (EditText) findViewById(R.id.etVercodeTwo);
		ivVercodeTwo = (ImageButton) findViewById(R.id.ivVercodeTwo);
		btnQueryTwoStation = (Button) findViewById(R.id.btnQueryTwoStation);
		actvTrainNo = (AutoCompleteTextView) findViewById(R.id.actvTrainNo);
		etTrainNoDate = (EditText) findViewById(R.id.etTrainNoDate);
		etVercodeNo = (EditText) findViewById(R.id.etVercodeNo);
		ivVercodeNo = (ImageButton) findViewById(R.id.ivVercodeNo);
		btnQueryNo = (Button) findViewById(R.id.btnQueryNo);
		btnTrain = (Button) findViewById(R.id.btnTrain);
		btnTicket = (Button) findViewById(R.id.btnTicket);
		btnOffice = (Button) findViewById(R.id.btnOffice);
		btnSetting = (Button) findViewById(R.id.btnSetting);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// When extras are present they fill the three fields directly and the saved values
		// restored further down are skipped; these setText calls come before the watchers are
		// added, so they run no suggestion query.
		if (bundle!=null){
			String start = bundle.getString("station");
			String end = bundle.getString("endstation");
			String trainno = bundle.getString("trainno");
			actvStart.setText(start);
			actvEnd.setText(end);
			actvTrainNo.setText(trainno);
			// A non-empty train number switches straight to the train-number form, with the same
			// styling a tap on btnNo applies.
			if (!TextUtils.isEmpty(trainno)){
				btnTwoStation.setBackgroundResource(R.drawable.top_left_btn_bg);
				btnTwoStation.setTextColor(getResources().getColorStateList(
						R.color.lightblue2));
				btnNo.setBackgroundResource(R.drawable.top_right_btn_bg_on);
				btnNo.setTextColor(getResources().getColorStateList(
						R.color.white));
				llTwoStation.setVisibility(View.GONE);
				llTrainNo.setVisibility(View.VISIBLE);							
			}
		}
		// Swapping the texts fires both fields' text watchers, so each field reloads its
		// suggestions for its new text.
		ibSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {								
				String start = actvStart.getText().toString();
				String end = actvEnd.getText().toString();
				actvStart.setText(end);
				actvEnd.setText(start);
			}
		});
		// The database is opened before the watchers are registered, since their first text change
		// queries it; it is closed in onDestroy.
		userdb = new UserDB(this);
		actvStart.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// escape quotes so the typed text stays inside the SQL literal
				String keyword = s.toString().replace("'", "''");
				// Station and fullcode are prefix matches, while shortcode must match exactly;
				// typing bj finds stations starting with bj, the row whose shortcode is bj, and
				// fullcodes starting with bj, most clicked first, then by station, at most 10
				// rows.
				String sqlStr = "select * from  train_station where station like '"
						+ keyword
						+ "%' or shortcode like '"
						+ keyword
						+ "' or fullcode like '"
						+ keyword
						+ "%' order by click desc, station limit 10";
				Cursor cursor = userdb.query(sqlStr);
				// A new adapter is built on every text change. It replaces the previous one, whose
				// cursor is closed.
				StationCursorAdapter actvsadapter = new StationCursorAdapter(
						Ticket.this, cursor, true);
				if (actvStart.getAdapter() != null) ((CursorAdapter) actvStart.getAdapter()).getCursor().close();
				actvStart.setAdapter(actvsadapter);
			}
		});
		actvEnd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// escape quotes so the typed text stays inside the SQL literal
				String keyword = s.toString().replace("'", "''");
				String sqlStr = "select * from  train_station where station like '"
						+ keyword
						+ "%' or shortcode like '"
						+ keyword
						+ "' or fullcode like '"
						+ keyword
						+ "%' order by click desc, station limit 10";
				Cursor cursor = userdb.query(sqlStr);
				StationCursorAdapter actvsadapter = new StationCursorAdapter(
						Ticket.this, cursor, true);
				// As with the start field, the old adapter's cursor is closed before the
				// replacement is attached.
				if (actvEnd.getAdapter() != null) ((CursorAdapter) actvEnd.getAdapter()).getCursor().close();
				actvEnd.setAdapter(actvsadapter);
			}
		});
		// Without intent extras the stored values are restored. When nothing is stored, the field
		// is cleared with "".
		SharedPreferences stationdata = getSharedPreferences("station", MODE_PRIVATE);
		String startstation = stationdata.getString("ticketstartstation", "");
		String endstation = stationdata.getString("ticketendstation", "");
		String trainno = stationdata.getString("tickettrainno", "");
		// These setText calls run after the station watchers are registered, so restoring them
		// also loads suggestions; the train-number watcher is added later and does not fire here.
		if (bundle == null) {
			actvStart.setText(startstation);
			actvEnd.setText(endstation);
			actvTrainNo.setText(trainno);
		}

		// The two tab buttons mirror each other: each highlights itself, dims the other and shows
		// only its own form.
		btnTwoStation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnTwoStation.setBackgroundResource(R.drawable.top_left_btn_bg_on);
				btnTwoStation.setTextColor(getResources().getColorStateList(
						R.color.white));
				btnNo.setBackgroundResource(R.drawable.top_right_btn_bg);
				btnNo.setTextColor(getResources().getColorStateList(
						R.color.lightblue2));
				llTwoStation.setVisibility(View.VISIBLE);
				llTrainNo.setVisibility(View.GONE);
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnTwoStation.setBackgroundResource(R.drawable.top_left_btn_bg);
				btnTwoStation.setTextColor(getResources().getColorStateList(
						R.color.lightblue2));
				btnNo.setBackgroundResource(R.drawable.top_right_btn_bg_on);
				btnNo.setTextColor(getResources().getColorStateList(
						R.color.white));
				llTwoStation.setVisibility(View.GONE);
				llTrainNo.setVisibility(View.VISIBLE);
			}
		});
		// Both date fields start with the same value from DateTool; after that each picker updates
		// only its own field.
		String date = DateTool.getStringDateShort();
		etTwoStationDate.setText(date);
		etTrainNoDate.setText(date);
		etTwoStationDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buildDateDialog(Ticket.this, twoStationDateListener);
			}

		});
		// Focus and click both open the picker, so the dialog appears whether the tap first gives
		// the field focus or lands on a field that already has it.
		etTwoStationDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					buildDateDialog(Ticket.this, twoStationDateListener);
				}
			}
		});
		etTrainNoDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buildDateDialog(Ticket.this, trainNoDateListener);
			}

		});
		etTrainNoDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					buildDateDialog(Ticket.this, trainNoDateListener);
				}
			}
		});
		// One listener serves both captcha images, since a single fetch updates both images and
		// refreshes the shared cookie.
		View.OnClickListener imgClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {		
				GetImg();
			}
		};
		ivVercodeTwo.setOnClickListener(imgClickListener);
		ivVercodeNo.setOnClickListener(imgClickListener);
		btnQueryTwoStation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				String start = actvStart.getText().toString();
				String end = actvEnd.getText().toString();				
				String date = etTwoStationDate.getText().toString();
				String vercode = etVercodeTwo.getText().toString();
				// Checks run in the order stations, date, code, and only the first missing one is
				// reported; nothing is started or saved until all three are filled.
				if (start.equals("") || end.equals("")){
					Toast.makeText(getApplicationContext(), "请填写出发站和到达站", Toast.LENGTH_SHORT).show();
				}else if (date.equals("")){
					Toast.makeText(getApplicationContext(), "请选择日期", Toast.LENGTH_SHORT).show();
				}else if (vercode.equals("")){
					Toast.makeText(getApplicationContext(), "请填写验证码", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(Ticket.this, TicketResult.class);
					intent.putExtra("start", start);
					intent.putExtra("end", end);
					intent.putExtra("date", date);
					intent.putExtra("vercode", vercode);
					intent.putExtra("cookie", cookie);
					startActivity(intent);
					// Saving happens after the result screen is started and only for a valid
					// query, so a rejected form never overwrites the remembered stations.
					SharedPreferences stationdata = getSharedPreferences("station",
							MODE_PRIVATE);
					SharedPreferences.Editor stationdataeditor = stationdata.edit();										
					stationdataeditor.putString("ticketstartstation", start);
					stationdataeditor.putString("ticketendstation", end);
					stationdataeditor.commit();
				}
			}
		});
		actvTrainNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// escape quotes so the typed text stays inside the SQL literal
				String keyword = s.toString().replace("'", "''");
				// Train numbers match anywhere in the text, so typing 12 finds any trainno
				// containing 12, up to 10 rows.
				String sqlStr = "select * from  train_line where trainno like '%"
						+ keyword + "%' limit 10";
				Cursor cursor = userdb.query(sqlStr);
				TrainNoCursorAdapter actvsadapter = new TrainNoCursorAdapter(
						Ticket.this, cursor, true);
				if (actvTrainNo.getAdapter() != null) ((CursorAdapter) actvTrainNo.getAdapter()).getCursor().close();
				actvTrainNo.setAdapter(actvsadapter);
			}
		});
		btnQueryNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				String trainno = actvTrainNo.getText().toString();
				String date = etTrainNoDate.getText().toString();
				String vercode = etVercodeNo.getText().toString();
				if (trainno.equals("")){
					Toast.makeText(getApplicationContext(), "请填写火车车次", Toast.LENGTH_SHORT).show();
				}else if (date.equals("")){
					Toast.makeText(getApplicationContext(), "请选择日期", Toast.LENGTH_SHORT).show();
				}else if (vercode.equals("")){
					Toast.makeText(getApplicationContext(), "请填写验证码", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(Ticket.this, TicketResult.class);
					intent.putExtra("trainno", trainno);
					intent.putExtra("date", date);
					intent.putExtra("vercode", vercode);
					intent.putExtra("cookie", cookie);
					startActivity(intent);
					// Only the train number is saved here; the two station keys keep their
					// previous values.
					SharedPreferences stationdata = getSharedPreferences("station",
							MODE_PRIVATE);
					SharedPreferences.Editor stationdataeditor = stationdata.edit();							
					stationdataeditor.putString("tickettrainno", trainno);
					stationdataeditor.commit();					
				}
			}
		});
		
		// 点击列车按钮
		btnTrain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Ticket.this, Main.class);
				startActivity(intent);
			}
		});
		// 点击车票按钮
		btnTicket.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens a fresh instance of this screen without extras, so it starts from the
				// saved preferences.
				Intent intent = new Intent(Ticket.this, Ticket.class);
				startActivity(intent);
			}
		});
		// 办票大厅
		btnOffice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Ticket.this, Office.class);
				startActivity(intent);
			}
		});
		// 点击更多按钮
		btnSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Ticket.this, Setting.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shared by both pickers: it starts at the current time and keeps the last picked date, so
	 * either dialog opens on whatever date was last chosen in either form.
	 */
	private final Calendar cal = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
	private SimpleDateFormat df;

	private void buildDateDialog(Context context,
			DatePickerDialog.OnDateSetListener listener) {

		// df is created here and read by the two listeners, which are only handed to dialogs built
		// by this method, so it is always set before any format call.
		df = new SimpleDateFormat("yyyy-MM-dd");
		DatePickerDialog dpd = new DatePickerDialog(context, listener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));

		dpd.show();
	}

	private DatePickerDialog.OnDateSetListener twoStationDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			etTwoStationDate.setText(df.format(cal.getTime()));
		}
	};
	private DatePickerDialog.OnDateSetListener trainNoDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			etTrainNoDate.setText(df.format(cal.getTime()));
		}
	};
	@Override
	public void onResume(){
		super.onResume();
		// Fetching on every resume gives a new captcha and cookie each time the screen returns to
		// the foreground, including after coming back from TicketResult.
		GetImg();
	}
	public void GetImg(){
		GetImgTask task = new GetImgTask(Ticket.this);
		task.execute();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the database opened in onCreate.
		userdb.close();
	}
	// 菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		// Item ids are offsets from Menu.FIRST and must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "应用推荐");	
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, "退出");
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case Menu.FIRST + 1:
		{
			Intent intent = new Intent(this, App.class);
			startActivity(intent);break;
		}
		case Menu.FIRST + 2:
			exit();
			break;
		default:
			break;
		}
		return false;
	}
	/**
	 * Fetches the captcha response in the background and applies it on the main thread; a null
	 * result stands for a failed request.
	 */
	class GetImgTask extends AsyncTask<String, Integer, String> {
		private Context context;
		String result = "";
		public GetImgTask(Context context) {
			this.context = context;	
		}
		@Override
		protected void onPreExecute() {
		}	
		@Override
		protected String doInBackground(String... params) { 
			// Any exception during the request returns null, which onPostExecute treats as
			// failure.
			try {
				result = HttpTool.doGet("http://m.train-tool.example/tool/train/?act=img&from=mobile", "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}	
			return result;
		}

		@Override
		protected void onPostExecute(String result) {		
			super.onPostExecute(result);
			// the request failed, keep the current image
			if (result == null) {
				return;
			}
			JSONObject json;
			String img = "";
			// cookie is read before img, so a response without cookie leaves both the cookie and
			// the image unchanged, while one without only img updates the cookie but not the
			// picture.
			try {
				json = new JSONObject(result);
				cookie = json.getString("cookie");	
				img = json.getString("img");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The same decoded bitmap goes to both image buttons, matching the one cookie that
			// both forms send.
			if (!TextUtils.isEmpty(img)){
				Bitmap bm = ImageTool.stringToBitmap(img);
				ivVercodeTwo.setImageBitmap(bm);
				ivVercodeNo.setImageBitmap(bm);
			}		
		}


	}
}
