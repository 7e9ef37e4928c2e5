/*
 * Builds the train-query home screen, where three tabs each show one input panel: station to
 * station, train number, or a single station. Typing in any of the four AutoCompleteTextViews runs
 * a query against the shared UserDB and swaps in a new cursor adapter of at most ten suggestions.
 * Submitting a search starts Result or Detail with the typed text as extras, raises the click
 * weight of the chosen stations and saves the text in the "station" SharedPreferences. onCreate
 * reads those saved values back into the fields on the next launch, and the database helper it
 * opens is closed in onDestroy.
 */
package wn46644.train;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import wn46644.db.UserDB;

public class Main extends BaseActivity {
	private Button btnTwoStation;
	private Button btnNo;
	private Button btnStation;
	private AutoCompleteTextView actvStart;
	private AutoCompleteTextView actvEnd;
	private ImageButton ibSwitch;
	private Button btnQueryTwoStation;
	private AutoCompleteTextView actvTrainNo;
	private Button btnQueryNo;
	private AutoCompleteTextView actvStation;
	private Button btnQueryStation;
	private LinearLayout llTwoStation;
	private LinearLayout llTrainNo;
	private LinearLayout llStation;
	private Button btnTrain;
	private Button btnTicket;
	private Button btnOffice;
	private Button btnSetting;
	
	/**
	 * Opened in onCreate and closed in onDestroy; every suggestion query and click update goes
	 * through this one helper.
	 */
	private UserDB userdb;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		btnTwoStation = (Button) findViewById(R.id.btnTwoStation);
		btnNo = (Button) findViewById(R.id.btnNo);
		btnStation = (Button) findViewById(R.id.btnStation);
		actvStart = (AutoCompleteTextView) findViewById(R.id.actvStart);
		actvEnd = (AutoCompleteTextView) findViewById(R.id.actvEnd);
		ibSwitch = (ImageButton) findViewById(R.id.ibSwitch);
		btnQueryTwoStation = (Button) findViewById(R.id.btnQueryTwoStation);
		actvTrainNo = (AutoCompleteTextView) findViewById(R.id.actvTrainNo);
		btnQueryNo = (Button) findViewById(R.id.btnQueryNo);
		actvStation = (AutoCompleteTextView) findViewById(R.id.actvStation);
		btnQueryStation = (Button) findViewById(R.id.btnQueryStation);
		llTwoStation = (LinearLayout) findViewById(R.id.llTwoStation);
		llTrainNo = (LinearLayout) findViewById(R.id.llTrainNo);
		llStation = (LinearLayout) findViewById(R.id.llStation);
		btnTrain = (Button) findViewById(R.id.btnTrain);
		btnTicket = (Button) findViewById(R.id.btnTicket);
		btnOffice = (Button) findViewById(R.id.btnOffice);
		btnSetting = (Button) findViewById(R.id.btnSetting);
		
		// Must exist before the setText calls further down, because those restored values fire the
		// watchers that query it.
		userdb = new UserDB(this);
		
		actvStart.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Doubling each single quote keeps a typed quote inside the SQL string literal
				// instead of ending it; % and _ are not escaped, so they still act as LIKE
				// wildcards.
				String key = s.toString().replace("'", "''");
				// Matches stations whose name or fullcode starts with the key, or whose shortcode
				// equals the key with no added wildcard, highest click count first and then by
				// name, at most ten rows; an empty key turns both prefix patterns into '%' and so
				// lists the ten most-clicked stations.
				String sqlStr = "select * from  train_station where station like '" + key + "%' or shortcode like '"+key+"' or fullcode like '"+key+"%' " +
						"order by click desc, station limit 10";
				Cursor cursor = userdb.query(sqlStr);
				// A new adapter over a fresh cursor is built on every text change and replaces the
				// previous one on this field, whose cursor is closed.
				StationCursorAdapter actvsadapter = new StationCursorAdapter(Main.this, cursor, true);
				if (actvStart.getAdapter() != null) ((CursorAdapter) actvStart.getAdapter()).getCursor().close();
				actvStart.setAdapter(actvsadapter);
			}
		});
		
		// Same station lookup as the start field, feeding this field's own adapter so the two
		// suggestion lists stay independent.
		actvEnd.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().replace("'", "''");
				String sqlStr = "select * from  train_station where station like '" + key + "%' or shortcode like '"+key+"' or fullcode like '"+key+"%' " +
						"order by click desc, station limit 10";
				Cursor cursor = userdb.query(sqlStr);
				StationCursorAdapter actvsadapter = new StationCursorAdapter(Main.this, cursor, true);
				if (actvEnd.getAdapter() != null) ((CursorAdapter) actvEnd.getAdapter()).getCursor().close();
				actvEnd.setAdapter(actvsadapter);
			}
		});
		
		// Same station lookup again, for the single-station panel.
		actvStation.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().replace("'", "''");
				String sqlStr = "select * from  train_station where station like '" + key + "%' or shortcode like '"+key+"' or fullcode like '"+key+"%' " +
						"order by click desc, station limit 10";
				Cursor cursor = userdb.query(sqlStr);
				StationCursorAdapter actvsadapter = new StationCursorAdapter(Main.this, cursor, true);
				if (actvStation.getAdapter() != null) ((CursorAdapter) actvStation.getAdapter()).getCursor().close();
				actvStation.setAdapter(actvsadapter);
			}
		});
		
		ibSwitch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both texts are read before either is set, otherwise the second setText would
				// copy back the already swapped value; each setText also reruns that field's
				// suggestion query.
				String start = actvStart.getText().toString();
				String end = actvEnd.getText().toString();
				actvStart.setText(end);
				actvEnd.setText(start);
			}
		});
		
		actvTrainNo.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Train numbers match anywhere in the string ('%key%'), unlike the station prefix
				// match, with no ordering and at most ten rows.
				String sqlStr = "select * from  train_line where trainno like '%" + s.toString().replace("'", "''") + "%' " +
						"limit 10";
				Cursor cursor = userdb.query(sqlStr);
				TrainNoCursorAdapter actvsadapter = new TrainNoCursorAdapter(Main.this, cursor, true);
				if (actvTrainNo.getAdapter() != null) ((CursorAdapter) actvTrainNo.getAdapter()).getCursor().close();
				actvTrainNo.setAdapter(actvsadapter);
			}
		});
		
		// Saved values default to empty strings on first run; the fields are filled only after the
		// watchers are attached, so each restored value already runs its suggestion query.
		SharedPreferences stationdata = getSharedPreferences("station", MODE_PRIVATE);
		String startstation = stationdata.getString("startstation", "");
		String endstation = stationdata.getString("endstation", "");
		String trainno = stationdata.getString("trainno", "");
		String mainstation = stationdata.getString("mainstation", "");
		
		
		actvStart.setText(startstation);
		actvEnd.setText(endstation);
		actvTrainNo.setText(trainno);
		actvStation.setText(mainstation);
		
		// Each of the three tab buttons highlights itself, dims the other two and shows only its
		// own panel, so exactly one panel is visible after any tap.
		btnTwoStation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btnTwoStation.setBackgroundResource(R.drawable.top_left_btn_bg_on);
				btnTwoStation.setTextColor(getResources().getColorStateList(R.color.white));
				btnNo.setBackgroundResource(R.drawable.top_center_btn_bg);
				btnNo.setTextColor(getResources().getColorStateList(R.color.lightblue2));
				btnStation.setBackgroundResource(R.drawable.top_right_btn_bg);
				btnStation.setTextColor(getResources().getColorStateList(R.color.lightblue2));
				
				llTwoStation.setVisibility(View.VISIBLE);
				llTrainNo.setVisibility(View.GONE);
				llStation.setVisibility(View.GONE);
			}
		});
		
		btnNo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btnTwoStation.setBackgroundResource(R.drawable.top_left_btn_bg);
				btnTwoStation.setTextColor(getResources().getColorStateList(R.color.lightblue2));
				btnNo.setBackgroundResource(R.drawable.top_center_btn_bg_on);
				btnNo.setTextColor(getResources().getColorStateList(R.color.white));
				btnStation.setBackgroundResource(R.drawable.top_right_btn_bg);
				btnStation.setTextColor(getResources().getColorStateList(R.color.lightblue2));
				
				llTwoStation.setVisibility(View.GONE);
				llTrainNo.setVisibility(View.VISIBLE);
				llStation.setVisibility(View.GONE);
			}
		});
		
		btnStation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				btnTwoStation.setBackgroundResource(R.drawable.top_left_btn_bg);
				btnTwoStation.setTextColor(getResources().getColorStateList(R.color.lightblue2));
				btnNo.setBackgroundResource(R.drawable.top_center_btn_bg);
				btnNo.setTextColor(getResources().getColorStateList(R.color.lightblue2));
				btnStation.setBackgroundResource(R.drawable.top_right_btn_bg_on);
				btnStation.setTextColor(getResources().getColorStateList(R.color.white));
				
				llTwoStation.setVisibility(View.GONE);
				llTrainNo.setVisibility(View.GONE);
				llStation.setVisibility(View.VISIBLE);
			}
		});
		
		btnQueryTwoStation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String start = actvStart.getText().toString();
				String end = actvEnd.getText().toString();
				
				// An empty field only shows a toast, and nothing is started, weighted or saved.
				if(start.equals("") || end.equals("")){
					Toast.makeText(getApplicationContext(), "请填写出发站和到达站", Toast.LENGTH_SHORT).show();
				}else{
					// Result receives type "station2station" with start and end; the station-only
					// search below reuses Result with type "station".
					Intent intent = new Intent(Main.this, Result.class);
					intent.putExtra("type", "station2station");
					intent.putExtra("start", start);
					intent.putExtra("end", end);
					startActivity(intent);
					
					//更新搜索权重，确保搜索出来的车站排在前面
					userdb.query("update train_station set click = click+10 where station = '"+start.replace("'", "''")+"' or station='"+end.replace("'", "''")+"'");
					
					// commit writes synchronously; these keys are the ones onCreate reads back
					// into the fields.
					SharedPreferences.Editor stationdata = getSharedPreferences("station", MODE_PRIVATE).edit();
					stationdata.putString("startstation", start);
					stationdata.putString("endstation", end);
					stationdata.commit();
				}
			}
		});
		
		btnQueryNo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String trainno = actvTrainNo.getText().toString();
				
				if(trainno.equals("")){
					Toast.makeText(getApplicationContext(), "请填写火车车次", Toast.LENGTH_SHORT).show();
				}else{
					// Train-number searches open Detail rather than Result and change no click
					// weights.
					Intent intent = new Intent(Main.this, Detail.class);
					intent.putExtra("trainno", trainno);
					startActivity(intent);
					
					SharedPreferences.Editor stationdata = getSharedPreferences("station", MODE_PRIVATE).edit();
					stationdata.putString("trainno", trainno);
					stationdata.commit();
				}
			}
		});
		
		btnQueryStation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String station = actvStation.getText().toString();
				
				if(station.equals("")){
					Toast.makeText(getApplicationContext(), "请填写车站名称", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(Main.this, Result.class);
					intent.putExtra("type", "station");
					intent.putExtra("station", station);
					startActivity(intent);
					
					//更新搜索权重，确保搜索出来的车站排在前面
					userdb.query("update train_station set click = click+10 where station = '"+station.replace("'", "''")+"'");
					
					SharedPreferences.Editor stationdata = getSharedPreferences("station", MODE_PRIVATE).edit();
					stationdata.putString("mainstation", station);
					stationdata.commit();
				}
			}
		});
		
		// Each of the four bottom-bar buttons starts its screen's activity, including this
		// screen's own.
		btnTrain.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, Main.class);
				startActivity(intent);
			}
		});
		
		btnTicket.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, Ticket.class);
				startActivity(intent);
			}
		});
		
		btnOffice.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, Office.class);
				startActivity(intent);
			}
		});
		
		btnSetting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, Setting.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Closes the helper that every watcher and click update uses, so no query may run after
		// this point.
		userdb.close();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {    
        // Item ids Menu.FIRST + 1 and Menu.FIRST + 2 are the values the switch in
        // onOptionsItemSelected matches.
        menu.add(0, Menu.FIRST + 1, 1, "应用推荐");    
        menu.add(0, Menu.FIRST + 2,2,"退出");
        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST + 1: {
			Intent intent = new Intent(this, App.class);
			startActivity(intent);
		}
			break;
		case Menu.FIRST + 2: {
			exit();
		}
			break;
		default:
			// Do nothing
			break;
		}
		// Returns false for every item, including the two handled above.
		return false;
	}
}
