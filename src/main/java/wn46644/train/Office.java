/*
 * Lets the user pick a province, city and county from three chained spinners backed by Area
 * cursors, then opens OfficeResult for the chosen area. Selecting a province loads its cities and
 * clears the county list, and selecting a city loads its counties, each lookup keyed by the parent
 * row's id. The query button joins the selected names, takes the county id if one is chosen and
 * otherwise the city id, and sends it with a depth value. A bottom bar and an options menu lead to
 * the other screens.
 */
package wn46644.train;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import wn46644.db.Area;

public class Office extends BaseActivity {
	/**
	 * Holds this activity so the nested listeners, where this is the listener, can pass it to
	 * Area.
	 */
	private Context context;
	private Button btnTrain;
	private Button btnTicket;
	private Button btnOffice;
	private Button btnSetting;
	private Spinner spProvince;
	private Spinner spCity;
	private Spinner spTown;
	private Button btnQuery;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.office);
		context = this;
		
		btnTrain = (Button) findViewById(R.id.btnTrain);
		btnTicket = (Button) findViewById(R.id.btnTicket);
		btnOffice = (Button) findViewById(R.id.btnOffice);
		btnSetting = (Button) findViewById(R.id.btnSetting);
		spProvince = (Spinner) findViewById(R.id.spProvince);
		spProvince.setAdapter(Area.getProvince(context, new String[] {"name"}));
		spProvince.setPrompt("请选择省");
		spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// spCity and spTown are looked up here rather than in onCreate, so the query
				// button depends on this listener having run for a province selection first.
				spCity = (Spinner) findViewById(R.id.spCity);
				// The previous city's counties go until a city of this province is picked.
				spTown = (Spinner) findViewById(R.id.spTown);
				spTown.setAdapter(null);
				spCity.setPrompt("请选择城市");
				// (int) id is the selected province row's id and is passed to Area.getCity as the
				// parent key; the city listener does the same for counties.
				spCity.setAdapter(Area.getCity(context, (int)id, new String[] {"name"}));
				spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						spTown = (Spinner) findViewById(R.id.spTown);
						spTown.setPrompt("请选择县区");
						spTown.setAdapter(Area.getTown(context, (int)id, new String[] {"name"}));
						spTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		btnQuery = (Button) findViewById(R.id.btnQuery);
		btnQuery.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				
				// The value 3 stays when a county is chosen; with only a city, the city row's own
				// depth column replaces it.
				int depth = 3;
				String pname = "", cname = "", tname = "";
				
				Cursor pcur = (Cursor)spProvince.getSelectedItem();
				if(pcur != null){
					pname = pcur.getString(pcur.getColumnIndex("name"));
				}
				
				Cursor ccur = (Cursor)spCity.getSelectedItem();
				if(ccur != null){
					cname = ccur.getString(ccur.getColumnIndex("name"));
				}
				
				Cursor tcur = (Cursor)spTown.getSelectedItem();
				if(tcur != null){
					tname = tcur.getString(tcur.getColumnIndex("name"));
				}
				
				// Names are joined with no separator, and a spinner with no selection adds an
				// empty string.
				String areaname = pname + cname + tname;
				// With nothing selected, getSelectedItemId returns Long.MIN_VALUE, whose low 32
				// bits are all zero, so the cast gives 0 and the spinner counts as empty.
				int cityid = (int) spCity.getSelectedItemId();
				int townid = (int) spTown.getSelectedItemId();
				
				if(townid > 0) {
					depth = 3;
				} else if(cityid > 0) {
					depth = ccur.getInt(ccur.getColumnIndex("depth"));
				}
				
				// Example: a county id of 0 with a city id of 12 sends areaid 12 with the city's
				// depth, while 0 for both shows the toast and starts nothing.
				int areaid = townid > 0 ? townid : cityid;
				if(areaid <= 0) {
					Toast.makeText(getApplicationContext(), "城市和县区不能全为空！", Toast.LENGTH_LONG).show();
					return;
				}
				
				Intent intent = new Intent(Office.this, OfficeResult.class);
				intent.putExtra("areaid", areaid);
				intent.putExtra("areaname", areaname);
				intent.putExtra("depth", depth);
				startActivity(intent);
			}
		});
		
		// The bottom bar mirrors Main's: each button starts its screen, including this one.
		btnTrain.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Office.this, Main.class);
				startActivity(intent);
			}
		});
		
		btnTicket.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Office.this, Ticket.class);
				startActivity(intent);
			}
		});
		
		btnOffice.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Office.this, Office.class);
				startActivity(intent);
			}
		});
		
		btnSetting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Office.this, Setting.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {    
        menu.add(0, Menu.FIRST + 1, 1, "应用推荐");    
        menu.add(0, Menu.FIRST + 2,2,"退出");
        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Same two menu items as Main, and this method likewise returns false for every item.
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
		return false;
	}
}
