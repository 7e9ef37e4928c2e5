/*
 * Shows train timetable search results from the local database, either for a start/end station
 * pair or for every train passing one station. onCreate reads the search mode from the intent
 * extras and starts a GetInfoTask. The task builds and runs the SQL off the UI thread, then on the
 * UI thread turns each cursor row into a HashMap in the shared listItem list and installs
 * lvResultAdapter, which draws rows straight from that same list. The three tab buttons clear
 * listItem and rerun the query for all trains, D/G trains only or the reverse direction. Tapping a
 * row opens Detail for that train, and userdb is opened in onCreate and closed in onDestroy.
 */
package wn46644.train;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import wn46644.db.UserDB;
import wn46644.util.DateTool;

public class Result extends BaseActivity {
	private ListView lvResult;
	private LinearLayout llSubline;
	private Button btnBack, btnAll, btnHigh, btnReturn;
	private TextView tvTitle,tvResultInfo;
	private String title,end,start,station,type;
	private lvResultAdapter listItemAdapter = null;   
	/**
	 * Shared by the task, the adapter and the row click handler. Each entry holds the keys
	 * trainno, type, station, endstation, departuretime, sequenceno, costtime, distance, price,
	 * arrivaltime and isend.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
    private UserDB userdb;
    /**
     * Scratch reference for the row being built; a new map is created for each row, so earlier
     * entries in listItem keep their own data.
     */
    private HashMap<String,   Object> map = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		// Created before any GetInfoTask runs, because doInBackground queries it.
		userdb=new UserDB(Result.this);
		lvResult = (ListView) findViewById(R.id.lvResult);
		llSubline = (LinearLayout) findViewById(R.id.llSubline);
		btnAll = (Button) findViewById(R.id.btnAll);
		btnHigh = (Button) findViewById(R.id.btnHigh);
		btnReturn = (Button) findViewById(R.id.btnReturn);
                
        Intent intent = getIntent();    
        Bundle bundle = intent.getExtras();
		// With no extras there is nothing to search for, and calling getString on a null bundle
		// would throw, so the screen closes at once.
		if(bundle==null){
			finish();
			return;
		}
		// "station2station" passes start and end with an empty station. "station" passes empty
		// start and end with the station, and hides the tab row because those buttons query by
		// start and end.
		type = bundle.getString("type");
		if (type.equals("station2station")) {
			start=bundle.getString("start");
			end=bundle.getString("end");
			GetInfoTask task = new GetInfoTask(Result.this);
			// The parameter order is start, end, station; doInBackground reads params[0] to
			// params[2] and an optional params[3].
			task.execute(start,end, "");
			title=start+"-"+end+"列车信息";
		}else if(type.equals("station")){
			llSubline.setVisibility(View.GONE);
			station=bundle.getString("station");
			GetInfoTask task = new GetInfoTask(Result.this);
			task.execute("","",station);
			title=station+ "列车信息";
		}
		btnBack = (Button) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvResultInfo=(TextView) findViewById(R.id.tvResultInfo);
		
		btnBack.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {  
				finish(); 
			} 
		});
		
		btnAll.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				// onPostExecute only appends to listItem, so the old rows must be removed before a
				// rerun or both result sets would show.
				listItem.clear();
				GetInfoTask task = new GetInfoTask(Result.this);
				task.execute(start,end, "");
				title=start+"-"+end+"列车信息";
				tvTitle.setText(title);
				// The selected tab gets its "_on" background and white text, and the other two are
				// reset to the plain background and light blue text.
				btnAll.setBackgroundResource(R.drawable.top_left_btn_bg_on);
				btnAll.setTextColor(getResources().getColorStateList(R.color.white));
				btnHigh.setBackgroundResource(R.drawable.top_center_btn_bg);
				btnHigh.setTextColor(getResources().getColorStateList(R.color.lightblue2));
				btnReturn.setBackgroundResource(R.drawable.top_right_btn_bg);
				btnReturn.setTextColor(getResources().getColorStateList(R.color.lightblue2));
			} 
		});
		btnHigh.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				listItem.clear();
				GetInfoTask task = new GetInfoTask(Result.this);
				// The fourth parameter "high" switches doInBackground to the query that keeps only
				// train numbers starting with D or G.
				task.execute(start,end,"","high");
				title=start+"-"+end+"列车信息";
				tvTitle.setText(title);
				btnAll.setBackgroundResource(R.drawable.top_left_btn_bg);
				btnAll.setTextColor(getResources().getColorStateList(R.color.lightblue2));
				btnHigh.setBackgroundResource(R.drawable.top_center_btn_bg_on);
				btnHigh.setTextColor(getResources().getColorStateList(R.color.white));
				btnReturn.setBackgroundResource(R.drawable.top_right_btn_bg);
				btnReturn.setTextColor(getResources().getColorStateList(R.color.lightblue2));
			} 
		});
		btnReturn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				listItem.clear();
				GetInfoTask task = new GetInfoTask(Result.this);
				// Only the task's parameters are swapped. The activity's start and end fields stay
				// as they were, so btnAll and btnHigh still search the original direction.
				task.execute(end,start,"");
				title=end+"-"+start+"列车信息";
				tvTitle.setText(title);
				btnAll.setBackgroundResource(R.drawable.top_left_btn_bg);
				btnAll.setTextColor(getResources().getColorStateList(R.color.lightblue2));
				btnHigh.setBackgroundResource(R.drawable.top_center_btn_bg);
				btnHigh.setTextColor(getResources().getColorStateList(R.color.lightblue2));
				btnReturn.setBackgroundResource(R.drawable.top_right_btn_bg_on);
				btnReturn.setTextColor(getResources().getColorStateList(R.color.white));
			} 
		});
		// Set once for the initial mode; each tab handler sets the title again itself.
		tvTitle.setText(title);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		userdb.close();
	}

	/**
	 * Shows a spinner, runs the query in the background and keeps the cursor in cur. The String
	 * result is always empty, so the cursor reaches onPostExecute through that field.
	 */
	class GetInfoTask extends AsyncTask<String, Integer, String>  {
		private Context context; 
	    ProgressDialog proDialog;
	    Cursor cur=null;
	    /**
	     * These shadow the activity's fields, so the summary text in onPostExecute uses the values
	     * this task was started with.
	     */
	    String start,end,station;
		public GetInfoTask(Context context){    
		    this.context = context;    
		}
		protected void onPreExecute(){
	        proDialog = new ProgressDialog(context); 
	        proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
	        proDialog.setMessage("获取信息中");    
	        proDialog.show();  
		}
		// Doubles single quotes so a value cannot break out of its SQL string literal
		private String escape(String value) {
			return value == null ? null : value.replace("'", "''");
		}
		@Override
		protected String doInBackground(String... params) {
			// Stays empty for three-argument calls, which selects the query for all train types.
			String high="";
			start=params[0];
			end=params[1];
			station=params[2];
			if (params.length>3) high=params[3];
			String sql = "";
			// Station mode pairs each train's first stop (sequenceno=1) with its last stop
			// (isend=1), so each row spans the whole route. The subquery keeps trains that have
			// any stop whose name contains the search text.
			if (!station.equals("")) {//搜索指定车站的列车时刻表
				sql = "select t1.trainno,t1.type,t1.station,t1.departuretime,t1.sequenceno,t1.costtime,t1.distance,t1.price4,"
					+ "t2.arrivaltime,t2.costtime as costtime2,t2.distance as distance2,t2.isend,t2.price4 as price24,"
					+ "t2.station as endstation from train as t1 "
					+ "left join train as t2 on t1.trainno = t2.trainno where t1.sequenceno=1 and t2.isend=1 and "
					+ "t1.trainno in (select trainno from train where station like '%"+escape(station)+"%') "
					+ "ORDER BY t2.costtime - t1.costtime";
			}else{//搜索始发站、终点站均已知的列车时刻表
				// Pair mode self-joins train on trainno, so t1 is the boarding stop and t2 the
				// alighting stop. The condition t1.sequenceno < t2.sequenceno keeps only trains
				// going in the asked direction. Both branches sort by t2.costtime minus
				// t1.costtime, so the shortest trips come first.
				sql = "select t1.trainno,t1.type,t1.station,t1.departuretime,t1.sequenceno,t1.costtime,t1.distance,t1.price4,"
					+ "t2.arrivaltime,t2.costtime as costtime2,t2.distance as distance2,t2.isend,t2.price4 as price24,"
					+ "t2.station as endstation from train as t1 "
					+ "left join train as t2 on t1.trainno = t2.trainno where ";
				if (high.equals("high")) {//只搜索高速动车
					// substr(trainno,1,1) takes the first character of the train number.
					sql+="(substr(t1.trainno,1,1)=='D' or substr(t1.trainno,1,1)=='G') and "
					+ "t1.station like '%"+escape(start)+"%' and t2.station like '%"+escape(end)+"%' and t1.sequenceno < t2.sequenceno "
					+ "ORDER BY t2.costtime - t1.costtime";
				}else{//所有列车类型
					sql+="t1.station like '%"+escape(start)+"%' and t2.station like '%"+escape(end)+"%' and t1.sequenceno < t2.sequenceno "
					+ "ORDER BY t2.costtime - t1.costtime";
				}
			}
			 
			cur=userdb.query(sql);
			return "";
		}  
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			proDialog.dismiss(); 
			// moveToFirst returns false on an empty result. In that case a toast is shown and the
			// screen closes instead of showing an empty list.
			if (cur.moveToFirst()) {		
				cur.moveToFirst();
				while( !cur.isAfterLast() ){
					String trainno = cur.getString(cur.getColumnIndex("trainno"));		
					String type = cur.getString(cur.getColumnIndex("type"));
					String station = cur.getString(cur.getColumnIndex("station"));
					String endstation= cur.getString(cur.getColumnIndex("endstation"));
					String departuretime = cur.getString(cur.getColumnIndex("departuretime"));
					int sequenceno = cur.getInt(cur.getColumnIndex("sequenceno"));
					// Each segment value is the alighting stop's column minus the boarding stop's
					// column. For example, costtime 30 at boarding and 150 at alighting gives 120.
					int costtime =cur.getInt(cur.getColumnIndex("costtime2"))-cur.getInt(cur.getColumnIndex("costtime"));
					int distance = cur.getInt(cur.getColumnIndex("distance2"))-cur.getInt(cur.getColumnIndex("distance"));
					int price = cur.getInt(cur.getColumnIndex("price24"))-cur.getInt(cur.getColumnIndex("price4"));
					String arrivaltime = cur.getString(cur.getColumnIndex("arrivaltime"));
					int isend = cur.getInt(cur.getColumnIndex("isend"));
					
					map = new HashMap<String, Object>();
					map.put("trainno", trainno);
					map.put("type", type);
					map.put("station", station);
					map.put("endstation", endstation);
					map.put("departuretime", departuretime);
					map.put("sequenceno", sequenceno);
					map.put("costtime", costtime);
					map.put("distance", distance);
					map.put("price", price);
					map.put("arrivaltime", arrivaltime);
					map.put("isend", isend);
					listItem.add(map);
					cur.moveToNext();
				}
				// Pair mode shows "start-end", and station mode shows the station with a prefix.
				// The row count is appended, so 5 rows gives "A-B，共 5条结果".
				String infos="";
				if (!TextUtils.isEmpty(start)) {
					infos=start+"-"+end;
				}else{
					infos="经过 "+station;
				}
				infos+="，共 "+listItem.size()+"条结果";
				tvResultInfo.setText(infos);
			}else{
	    		Toast.makeText(getApplicationContext(), "没有信息", Toast.LENGTH_LONG).show();
	    		finish();
			}  
			// Closed on both paths, after all rows have been copied into maps.
			cur.close();
			listItemAdapter = new lvResultAdapter(context,    
	                R.layout.result_list_item, 
	                new int[]{R.id.tvTrainNo,R.id.tvType,R.id.tvStation,R.id.tvEndstation,R.id.tvDeparturetime,R.id.tvCosttime,R.id.tvPrice,R.id.tvArrivaltime,R.id.tvSeattype,R.id.ivStartflag,R.id.ivPassingflag,R.id.ivEndflag}   
	            );   
			lvResult.setAdapter(listItemAdapter);
			lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
	                Intent intent=new Intent(Result.this,Detail.class);  
	                // position indexes listItem directly, because the adapter shows that list in
	                // order.
	                HashMap<String, Object> trainInfo=listItem.get(position);
                	String trainno = trainInfo.get("trainno").toString();
                	String station = trainInfo.get("station").toString();
                	String endstation = trainInfo.get("endstation").toString();
	                intent.putExtra("trainno", trainno);
	                intent.putExtra("station", station);
	                intent.putExtra("endstation", endstation);
	                startActivity(intent);
	            } 
			});
		}  

	}
	/**
	 * Reads the outer listItem and does not copy it, so getCount and getView see whatever the
	 * latest task has put there.
	 */
	public class lvResultAdapter extends BaseAdapter {
		private int[] to;
		private Context mContext;   
	    private int resource;  
	    private LayoutInflater mInflater;
	    private ViewHolder holder;
	    
		public lvResultAdapter(Context context, int resource, 
				int[] to) {
			mContext = context;   
	        this.resource = resource;   
	        this.to = to;   
	        mInflater  = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// A row's id is simply its position.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				
			// A new row is inflated and its child views are cached in a ViewHolder stored as the
			// view's tag. A recycled row gets its holder back from the tag, which avoids repeated
			// findViewById calls.
			if(convertView == null){   
	            convertView = mInflater.inflate(resource, null);   
	            holder = new ViewHolder();
	            
				holder.tvTrainNo = (TextView)convertView.findViewById(to[0]);
				holder.tvType = (TextView)convertView.findViewById(to[1]);
				holder.tvStation = (TextView)convertView.findViewById(to[2]);
				holder.tvEndstation = (TextView)convertView.findViewById(to[3]);
				holder.tvDeparturetime = (TextView)convertView.findViewById(to[4]);
				holder.tvCosttime = (TextView)convertView.findViewById(to[5]);
				holder.tvPrice = (TextView)convertView.findViewById(to[6]);
				holder.tvArrivaltime = (TextView)convertView.findViewById(to[7]);
				holder.tvSeattype = (TextView)convertView.findViewById(to[8]);
				holder.ivStartflag = (ImageView)convertView.findViewById(to[9]);
				holder.ivPassingflag = (ImageView)convertView.findViewById(to[10]);
				holder.ivEndflag = (ImageView)convertView.findViewById(to[11]);
				
				convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolder)convertView.getTag();
	        }
				
			HashMap<String, Object> trainInfo=listItem.get(position);
			
			if(trainInfo != null){ 
				String trainno = trainInfo.get("trainno").toString();
				String type = trainInfo.get("type").toString();
				String station = trainInfo.get("station").toString();
				String endstation = trainInfo.get("endstation").toString();
				String departuretime = trainInfo.get("departuretime").toString();
				int sequenceno = Integer.valueOf(trainInfo.get("sequenceno").toString());
				// The stored costtime integer is formatted for display by DateTool.FormatTime.
				String costtime = DateTool.FormatTime(Integer.valueOf(trainInfo.get("costtime").toString()));
				String price = trainInfo.get("price").toString();
				// A price difference of 0 is shown as "-", and any other value gets the ￥ prefix.
				// For example, 85 is shown as "￥85".
				if (Integer.valueOf(price)==0) price="-"; else price="￥"+price;
				String arrivaltime = trainInfo.get("arrivaltime").toString();
				int isend = Integer.valueOf(trainInfo.get("isend").toString());

				holder.tvTrainNo.setText(trainno);
				holder.tvType.setText(type);
				holder.tvStation.setText(station);
				holder.tvEndstation.setText(endstation);
				
				holder.tvDeparturetime.setText(departuretime);
				// Sequence number 1 means the boarding stop is the train's origin, so the start
				// flag is shown; any other stop shows the passing flag. In station mode the query
				// only returns sequenceno=1 rows.
				if (sequenceno==1) {//始发标志
					holder.ivStartflag.setVisibility(View.VISIBLE);
					holder.ivPassingflag.setVisibility(View.GONE);
				}else{
					holder.ivStartflag.setVisibility(View.GONE);
					holder.ivPassingflag.setVisibility(View.VISIBLE);//途经标志
				}
				// isend 1 marks the train's last stop and shows the end flag; any other value
				// hides it.
				if (isend==1) {//终点标志
					holder.ivEndflag.setVisibility(View.VISIBLE);
				}else{
					holder.ivEndflag.setVisibility(View.GONE);
				}
				
				// Two train type names get one seat label, and every other type gets the other
				// label.
				String seattype = (type.equals("动车组")||type.equals("高速动车"))?"一等座":"硬座";
				
				holder.tvSeattype.setText(seattype);
				holder.tvCosttime.setText(costtime);
				holder.tvPrice.setText(price);
				holder.tvArrivaltime.setText(arrivaltime);
			}
			return  convertView;
		}
		private  class ViewHolder {
			TextView tvTrainNo;
			TextView tvType;
			TextView tvStation;
			TextView tvEndstation;
			TextView tvDeparturetime;
			TextView tvCosttime;
			TextView tvPrice;
			TextView tvArrivaltime;
			TextView tvSeattype;
			ImageView ivStartflag;
			ImageView ivPassingflag;
			ImageView ivEndflag;
		}
	}
}
