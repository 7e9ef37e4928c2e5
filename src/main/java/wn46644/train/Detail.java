/*
 * Shows the stop list of one train, looked up in the local database. onCreate reads trainno,
 * station and endstation from the launching intent's extras, upper-cases the number and starts
 * GetInfoTask. The task runs the query off the UI thread, then on the UI thread fills listItem,
 * msg, traintitle and the header views, and may overwrite trainno, station and endstation.
 * lvDetailAdapter draws one row per listItem entry, and tapping a row toasts that stop's fares.
 * The share, return-ticket and ticket buttons read the fields the task has set, so what they send
 * depends on whether it has finished.
 */
package wn46644.train;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import wn46644.db.UserDB;
import wn46644.util.DateTool;

public class Detail extends BaseActivity {
	private ListView lvDetail;
	private String trainno,traintitle;
	private UserDB userdb;
	private TextView tvTitle,tvStation,tvEndstation,tvTrainno;
	/**
	 * station and endstation start as the caller's values; onPostExecute replaces them with the
	 * stop whose sequenceno is 1 and the stop flagged isend. msg gathers one "station time，" piece
	 * per stop for the share text.
	 */
	private String station="",endstation="",msg="";
	private Button btnBack,btnReturnticket,btnShare,btnTicket;
	
	private lvDetailAdapter listItemAdapter = null;
	/**
	 * One map per stop, in sequenceno order. The adapter and the row click listener index it by
	 * list position, so the two orders must stay the same.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
	private HashMap<String, Object> map = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		userdb = new UserDB(this);
		btnBack = (Button)findViewById(R.id.btnBack);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvStation = (TextView)findViewById(R.id.tvStation);
		tvEndstation = (TextView)findViewById(R.id.tvEndstation);
		tvTrainno = (TextView)findViewById(R.id.tvTrainno);
		
		btnReturnticket = (Button)findViewById(R.id.btnReturnticket);
		btnShare = (Button)findViewById(R.id.btnShare);
		btnTicket = (Button)findViewById(R.id.btnTicket);
		Intent intent = getIntent();
		
		Bundle bundle = intent.getExtras(); 
		// Without extras there is nothing to look up, and the return keeps bundle.getString from
		// running on null.
		if(bundle == null)
		{
			finish();
			return;
		}
		lvDetail = (ListView)findViewById(R.id.lvDetail);
		trainno = bundle.getString("trainno");
		station = bundle.getString("station");
		endstation = bundle.getString("endstation");
		// An empty or missing number calls finish() without returning, so the listeners below are
		// still attached, but no task runs.
		if(trainno==null||trainno.equals("")){
			finish();
		}else{
			// The query receives the upper-case form; for example, "g101" is looked up as "G101".
			trainno = trainno.toUpperCase();
			GetInfoTask task=new GetInfoTask(Detail.this);
			// doInBackground reads the array by position: 0 is the number, 1 the boarding station,
			// 2 the destination.
			task.execute(new String[]{trainno,station,endstation});
			
		}
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnReturnticket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Detail.this,wn46644.train.Result.class);
				intent.putExtra("type", "station2station");
				// Start and end are swapped to search for the return journey.
				intent.putExtra("start", endstation);
				intent.putExtra("end", station);
				startActivity(intent);
				// After Result is launched, both stations gain 10 clicks each; sqlEscape keeps a
				// quote in a name from ending the literal.
				userdb.query("update train_station set click = click+10 where station = '"+sqlEscape(station)+"' or station='"+sqlEscape(endstation)+"'");
			}
		});
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(android.content.Intent.ACTION_SEND);   
			    intent.setType("text/plain");  
			    // traintitle and msg are set only in onPostExecute; before that traintitle is null
			    // and msg is empty.
			    intent.putExtra(Intent.EXTRA_SUBJECT, traintitle+"列车信息");
			    
			    String text=traintitle+"经过的车站有，"+msg+" 信息来自Demo火车，下载地址：http://m.demo-train.example";
			    intent.putExtra(Intent.EXTRA_TEXT, text);
			    startActivity(Intent.createChooser(intent, "分享给好友")); 
			}
		});
		btnTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Detail.this, Ticket.class);
				intent.putExtra("station", station);
				intent.putExtra("endstation", endstation);
				// After the task has run, trainno is the matched number, not necessarily the one
				// that was typed.
				intent.putExtra("trainno", trainno);
				startActivity(intent);
			}
		});
	}
	public void onDestroy(){
		super.onDestroy();
		// userdb is created before the bundle check in onCreate, so it is non-null here even when
		// the activity finished early.
		userdb.close();
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 2 and 3 must match the cases in onOptionsItemSelected.
		menu.add(0, 2, 1, "应用推荐");
		menu.add(0, 3, 2, "退出");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		case 2:
			intent = new Intent(this, App.class);
			startActivity(intent);
			break;
		case 3:
			exit();
			break;
		}
		return false;
	}
	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String sqlEscape(String value) {
		// For example, O'Hara becomes O''Hara, and null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * A ProgressDialog is shown from onPreExecute until onPostExecute. doInBackground only leaves
	 * a cursor in cur; every row is read on the UI thread afterwards.
	 */
	class GetInfoTask extends AsyncTask<String, Integer, String>{
		ProgressDialog proDialog;
		String queryTrainno;
		String queryStation="";
		String queryEndstation="";
		/**
		 * Handed from doInBackground to onPostExecute, which closes it after reading.
		 */
		Cursor cur = null;
		private Context context;
	    public GetInfoTask(Context context){
	        this.context = context;
	    }
	    protected void onPreExecute() {
	        proDialog = new ProgressDialog(context);
	        proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        proDialog.setMessage("获取信息中");
	        proDialog.show();
	    }
	    protected String doInBackground(String... params) {
			queryTrainno = params[0];
			queryStation = params[1];
			queryEndstation = params[2];
			// An exact match on the number comes first, with stops in route order.
			cur = userdb.query("select * from train where trainno='"+sqlEscape(queryTrainno)+"' order by sequenceno");
			// If no row matches exactly, the subquery takes one number that contains the typed
			// text, and all of that train's stops are loaded. For example, typing "101" with no
			// train exactly "101" may load a train such as "K1010".
			if(cur.moveToFirst()==false){
				cur.close();
				cur = userdb.query("select * from train where trainno = (select distinct trainno from train where trainno like '%"+sqlEscape(queryTrainno)+"%' limit 1)  order by sequenceno");
				
			}
	        // The result string is not used; the work is passed on through cur.
	        return "";
	    }
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        proDialog.dismiss();
			// An empty cursor shows a toast and finishes, but the adapter and header setup below
			// still run with an empty listItem.
			if(cur.moveToFirst()){
				cur.moveToFirst();
				while(cur.isAfterLast()==false){
					String trainno = cur.getString(cur.getColumnIndex("trainno"));
					// The matched number replaces the typed one, which may be only a part of it.
					Detail.this.trainno = trainno;
					int sequenceno = cur.getInt(cur.getColumnIndex("sequenceno"));
					// The first stop of the route replaces the caller's boarding station, so the
					// header shows the whole route.
					if(sequenceno==1)
					{
						station = cur.getString(cur.getColumnIndex("station"));
					}
					String mStation = cur.getString(cur.getColumnIndex("station"));
					String arrivaltime = cur.getString(cur.getColumnIndex("arrivaltime"));
					String departuretime = cur.getString(cur.getColumnIndex("departuretime"));
					int stoptime = cur.getInt(cur.getColumnIndex("stoptime"));
					int distance = cur.getInt(cur.getColumnIndex("distance"));
					int price3 = cur.getInt(cur.getColumnIndex("price3"));
					int price4 = cur.getInt(cur.getColumnIndex("price4"));
					int price7 = cur.getInt(cur.getColumnIndex("price7"));
					int price8 = cur.getInt(cur.getColumnIndex("price8"));
					int price9 = cur.getInt(cur.getColumnIndex("price9"));
					int price10 = cur.getInt(cur.getColumnIndex("price10"));
					int price11 = cur.getInt(cur.getColumnIndex("price11"));
					int isend = cur.getInt(cur.getColumnIndex("isend"));
					map = new HashMap<String, Object>();
					map.put("trainno",trainno);
					map.put("sequenceno",sequenceno);
					map.put("station",mStation);
					map.put("arrivaltime",arrivaltime);
					map.put("departuretime",departuretime);
					map.put("stoptime",stoptime);
					map.put("distance",distance);
					map.put("price3",price3);
					map.put("price4",price4);
					map.put("price7",price7);
					map.put("price8",price8);
					map.put("price9",price9);
					map.put("price10",price10);
					map.put("price11",price11);
					map.put("isend",isend);
					// The origin row holds the marker 始发站 instead of an arrival time, so its
					// departure time is added to msg instead.
					if (arrivaltime.equals("始发站")) {
						msg += mStation + departuretime + "，";
					} else {
						msg += mStation + arrivaltime + "，";
					}
					// The row flagged isend becomes endstation, whatever the caller passed.
					if(isend==1){
						endstation = cur.getString(cur.getColumnIndex("station"));
					}
					listItem.add(map);
					cur.moveToNext();
				}				
				// trainno here is the activity field, which now holds the matched number, giving
				// for example "K1010(A-B)".
				traintitle = trainno + "(" + station + "-" + endstation + ")" ;
				tvTitle.setText(traintitle);
			}else{
				Toast.makeText(getApplicationContext(), "没有信息！", Toast.LENGTH_LONG).show();
				finish();
			}
			cur.close();

			// 生成适配器，数组 ===》 ListView
			listItemAdapter = new lvDetailAdapter(context, 
				R.layout.detail_list_item,// list的Item布局 
				new int[] { R.id.tvSequenceno,R.id.tvStation,R.id.tvArrivaltime,R.id.tvDeparturetime,R.id.tvStoptime,R.id.tvDistance,R.id.tvPrice}
				);
			lvDetail.setAdapter(listItemAdapter);
			// The toast lists all seven fare columns of the tapped stop; a zero fare appears as
			// ￥0, while the row itself shows "-".
			lvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
					HashMap<String, Object> trainInfo = listItem.get(position);
					int price3 = Integer.valueOf(trainInfo.get("price3").toString());
					int price4 = Integer.valueOf(trainInfo.get("price4").toString());
					int price7 = Integer.valueOf(trainInfo.get("price7").toString());
					int price8 = Integer.valueOf(trainInfo.get("price8").toString());
					int price9 = Integer.valueOf(trainInfo.get("price9").toString());
					int price10 = Integer.valueOf(trainInfo.get("price10").toString());
					int price11 = Integer.valueOf(trainInfo.get("price11").toString());
					String info = "一等座/软座 ￥"+price3+"\n";
					info += "二等座/硬座 ￥"+price4+"\n";
					info += "软卧 上 ￥"+price7+"\n";
					info += "软卧 下 ￥"+price8+"\n";
					info += "硬卧 上 ￥"+price9+"\n";
					info += "硬卧 中 ￥"+price10+"\n";
					info += "硬卧 下 ￥"+price11+"\n";
					Toast.makeText(getApplicationContext(),info, Toast.LENGTH_LONG).show();
				} 
			});
			// These run even after the empty-result finish, showing the values the caller passed.
			tvStation.setText(station);
			tvEndstation.setText(endstation);
			tvTrainno.setText(trainno);
	    	
	    }
	}
	/**
	 * Reads the activity's listItem directly rather than a copy. The to array must list view ids
	 * in the order sequence, station, arrival, departure, stop time, distance, price, matching
	 * indices 0 to 6 below.
	 */
	public class lvDetailAdapter extends BaseAdapter {
		private Context mContext;
		private int resource;
		private int[] to;
		private LayoutInflater mInflater;
		private ViewHolder holder;
	    public lvDetailAdapter(Context context, int resource, int[] to) {
	        mContext = context;
	        this.resource = resource;
	        this.to = to;
	        mInflater = (LayoutInflater) mContext.getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
	    }
		@Override
		public int getCount() {
			return listItem.size();
		}
		@Override
		public Object getItem(int position) {
			return listItem.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A recycled row already carries its ViewHolder as its tag, so the views are looked up
	        // only when a row is first inflated.
	        if (convertView != null) {
	        	holder = (ViewHolder) convertView.getTag();
	        } else {
	        	convertView = mInflater.inflate(resource, null);
	        	holder = new ViewHolder();
	        	holder.tvSequenceno = (TextView) convertView.findViewById(to[0]);
	        	holder.tvStation = (TextView) convertView.findViewById(to[1]);
	        	holder.tvArrivaltime = (TextView) convertView.findViewById(to[2]);
	        	holder.tvDeparturetime = (TextView) convertView.findViewById(to[3]);
	        	holder.tvStoptime = (TextView) convertView.findViewById(to[4]);
	        	holder.tvDistance = (TextView) convertView.findViewById(to[5]);
	        	holder.tvPrice = (TextView) convertView.findViewById(to[6]);
	            convertView.setTag(holder);
	        }
	        HashMap<String, Object> trainInfo = listItem.get(position);
	        if(trainInfo!=null&&trainInfo.equals("")==false){
				int sequenceno = Integer.valueOf(trainInfo.get("sequenceno").toString());
				String station = trainInfo.get("station").toString();
				String arrivaltime = trainInfo.get("arrivaltime").toString();
				String departuretime = trainInfo.get("departuretime").toString();
				// The stop time is stored as an int and turned into text by DateTool.FormatTime.
				String stoptime = DateTool.FormatTime(Integer.valueOf(trainInfo.get("stoptime").toString()));
				String distance = trainInfo.get("distance").toString();
				// The row shows only price4; 0 becomes "-" and, for example, 120 becomes "￥120".
				String price = trainInfo.get("price4").toString();
				if(Integer.valueOf(price)==0){
					price = "-";
				}else{
					price = "￥"+price;
				}
				int isend = Integer.valueOf(trainInfo.get("isend").toString());
				holder.tvSequenceno.setText(String.valueOf(sequenceno));
				holder.tvStation.setText(station);
				// The origin is coloured light blue, the terminal red and the other stops black.
				holder.tvStation.setTextColor(getResources().getColorStateList(R.color.black));
				if(sequenceno==1){
		        	holder.tvStation.setTextColor(getResources().getColorStateList(R.color.lightblue));
		        }
				if(isend==1){
					holder.tvStation.setTextColor(Color.RED);
				}
				holder.tvArrivaltime.setText(arrivaltime);
				holder.tvDeparturetime.setText(departuretime);
				holder.tvStoptime.setText(stoptime);
				holder.tvDistance.setText(distance);
				holder.tvPrice.setText(price);
	        }
			return convertView;
	    }
		/**
		 * Holds the seven TextViews of one row, in the same order as the to array.
		 */
		private class ViewHolder{  
	        TextView tvSequenceno;
	        TextView tvStation;
	        TextView tvArrivaltime;
	        TextView tvDeparturetime;
	        TextView tvStoptime;
	        TextView tvDistance;
	        TextView tvPrice;
		}
	}
	
}
