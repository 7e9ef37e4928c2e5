/*
 * Shows the ticket offices of one area. onCreate reads the area id, name and depth from the
 * launching intent and starts GetInfoTask, which queries the local database off the UI thread.
 * onPostExecute copies each row into listItem as a map, closes the cursor and hands the list to
 * lvResultAdapter. Each row's buttons either open the dialer with the phone number or geocode the
 * address on a worker thread and open the map location. listItem is the shared state: the task
 * fills it once, and the adapter and both click listeners read it by position.
 */
package wn46644.train;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import wn46644.db.UserDB;

public class OfficeResult extends BaseActivity{
	private int areaid;
	private ListView lvResult;
	private lvResultAdapter listItemAdapter = null;
	private UserDB userdb;
	private TextView tvResultInfo;
	/**
	 * Holds one map per office, keyed by the column names, so row positions in the list view index
	 * straight into it.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
	private HashMap<String, Object> map = null;
	private Button btnBack;
	private int depth = 3;
	private String areaname = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.office_result);
		userdb = new UserDB(this);
        lvResult = (ListView) findViewById(R.id.lvResult);
        tvResultInfo = (TextView) findViewById(R.id.tvResultInfo);
        Intent intent=getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras there is no area to query, so the activity closes before reading any
        // keys.
        if(bundle==null){
        	finish();
        	return;
        }
        // getInt gives 0 for a missing key, so an absent areaid fails the check below.
        areaid = bundle.getInt("areaid");
        areaname = bundle.getString("areaname");
        depth = bundle.getInt("depth");
        if(areaid <=0){
        	finish();
        }
        GetInfoTask task = new GetInfoTask(this);
		task.execute();
        
        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        
	}
	   
	public boolean onCreateOptionsMenu(Menu menu) {
		// These item ids, 2 and 3, are the cases handled in onOptionsItemSelected.
		menu.add(0, 2, 1, "应用推荐");
		menu.add(0, 3, 2, "退出");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			Intent intent = new Intent(OfficeResult.this,App.class);
			startActivity(intent);
			break;
		case 3:
			exit();
			break;
		}
		return false;
	}
    
	class GetInfoTask extends AsyncTask<String, Integer, String> {
		ProgressDialog proDialog;
		/**
		 * Set in doInBackground and read in onPostExecute, which carries the query result across
		 * threads.
		 */
		Cursor cur = null;
		private Context context;

		public GetInfoTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			proDialog = new ProgressDialog(this.context);
			proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			proDialog.setMessage("获取信息中");
			proDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// For example, areaid 7 with depth 2 gives "... where areaid in (select _id from
			// train_area where parentid=7) or areaid=7", so offices of child areas are included.
			// Any other depth matches only areaid=7.
			String sql = "select * from train_ticketoffice where ";
			if(depth == 2){
				sql = sql + "areaid in (select _id from train_area where parentid="+areaid+") or";
			}
			sql = sql + " areaid="+areaid;
			cur = userdb.query(sql);
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			proDialog.dismiss();
			// moveToFirst is false when the query returned no rows, which takes the else branch.
			if(cur.moveToFirst()){
				cur.moveToFirst();
				while(!cur.isAfterLast()){
					String name = cur.getString(cur.getColumnIndex("name"));
					String address = cur.getString(cur.getColumnIndex("address"));
					String phone = cur.getString(cur.getColumnIndex("phone"));
					String time = cur.getString(cur.getColumnIndex("time"));
					int windownum = cur.getInt(cur.getColumnIndex("windownum"));
					map = new HashMap<String, Object>();
					map.put("name", name);
					map.put("address", address);
					// A null phone is stored as an empty string so getView's toString on it does
					// not fail.
					if(phone==null) phone="";
					map.put("phone", phone);
					map.put("time", time);
					map.put("windownum", windownum);
					listItem.add(map);
					cur.moveToNext();
				}
				// The count shown is the number of rows copied, after the loop has finished.
				tvResultInfo.setText(areaname+"共有售票点"+listItem.size()+"处");
			}
			else{
				// When there are no rows, the activity closes, but the code below still runs with
				// an empty listItem.
				Toast.makeText(getApplicationContext(), "没有信息！", Toast.LENGTH_LONG).show();
				finish();
			}
			// All values have been copied into maps by now, so the adapter never touches the
			// cursor.
			cur.close();
			// The id order matters: getView reads to[0] to to[4] as name, time, window count,
			// address button and phone button.
			listItemAdapter = new lvResultAdapter(this.context, R.layout.office_result_list_item, new int[] {R.id.tvName,R.id.tvTime,R.id.tvWindownum,R.id.btnAddress,R.id.btnPhone});
			lvResult.setAdapter(listItemAdapter);
			
			lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				}
			});
			
		}

	}
	
	/**
	 * Reads the outer listItem directly rather than a copy, so getCount and getView follow that
	 * list.
	 */
	public class lvResultAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mInflater;
		private int resource;
		private int[] to;
		/**
		 * Points at the holder of the row most recently bound in getView.
		 */
		private ViewHolder holder;
		
		public lvResultAdapter(Context c,int resource, int[] to){
			this.mContext = c;
			this.resource = resource;
			this.to = to;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		}
		
		public int getCount(){
			return listItem.size();
		}
		
		public Object getItem(int position){
			return listItem.get(position);
		}
		
		public long getItemId(int position){
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent){
			// A recycled row already carries its ViewHolder as its tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView!=null){
				holder = (ViewHolder)convertView.getTag();
			}else{
				convertView = mInflater.inflate(resource, null);
				holder = new ViewHolder();
				holder.tvName = (TextView)convertView.findViewById(to[0]);
				holder.tvTime = (TextView)convertView.findViewById(to[1]);
				holder.tvWindownum = (TextView)convertView.findViewById(to[2]);
				holder.btnAddress = (Button)convertView.findViewById(to[3]);
				holder.btnPhone = (Button)convertView.findViewById(to[4]);
				convertView.setTag(holder);	
			}
			HashMap<String,Object> officeInfo = listItem.get(position);
			if(officeInfo!=null){
				String name = officeInfo.get("name").toString();
				String time = officeInfo.get("time").toString();
				String windownum = officeInfo.get("windownum").toString();
				String phone = officeInfo.get("phone").toString();
				String address = officeInfo.get("address").toString();
				
				holder.tvName.setText(name);
				holder.tvTime.setText("时间："+time);
				// The shown count is the stored value, so a stored 5 shows as 5.
				holder.tvWindownum.setText("窗口数："+windownum);		
				holder.btnAddress.setText(address);
				holder.btnPhone.setText(phone);
				// New listeners are set on each bind, so a recycled row's buttons act on its
				// current position.
				holder.btnPhone.setOnClickListener(new PhoneBtnListener(position));
				holder.btnAddress.setOnClickListener(new AddressBtnListener(position));
			}
			return convertView;
		}
		
		/**
		 * Dials the stored phone number of the row at the given position.
		 */
		class PhoneBtnListener implements View.OnClickListener {
			private int position;
			
			PhoneBtnListener(int pos){
				position = pos;
			}
			
			public void onClick(View v) {
				int vid = v.getId();
				// Every row inflates the same layout, so the clicked button's id equals holder's
				// button id whichever row holder last pointed to.
				if(vid == holder.btnPhone.getId()){
					String phone = listItem.get(position).get("phone").toString();
					// Hyphens are removed, so "010-1234" becomes "tel:0101234". ACTION_DIAL only
					// opens the dialer and does not place the call.
					phone = phone.replace("-", "");
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
					startActivity(intent);
				}
			}
		}
		
		class AddressBtnListener implements View.OnClickListener {
			private int position;
			
			AddressBtnListener(int pos){
				position = pos;
			}
			
			public void onClick(View v) {
				int vid = v.getId();
				if(vid == holder.btnAddress.getId()){
					// The area name is put in front of the stored address to give the geocoder
					// more context for the lookup.
					final String address = areaname + listItem.get(position).get("address").toString();
					// The lookup may go over the network, so it runs off the UI thread.
					new Thread(new Runnable() {
						public void run() {
							Geocoder mygeoCoder = new Geocoder(OfficeResult.this, Locale.getDefault());
							List<Address> lstAddress;
							Uri uri;
							try {
								lstAddress = mygeoCoder.getFromLocationName(address, 1);
								// With no match (an empty list or null) nothing opens. An IOException is
								// only printed.
								if (lstAddress != null && !lstAddress.isEmpty()) {
									Address place = lstAddress.get(0);
									double latitude = place.getLatitude();
									double longitude = place.getLongitude();
									// Builds a "geo:latitude,longitude" URI from the first match,
									// which ACTION_VIEW hands to a maps app.
									uri = Uri.parse("geo:" + latitude + "," + longitude);
									final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									// startActivity is posted back to the UI thread because this
									// code runs on the worker thread.
									runOnUiThread(new Runnable() {
										public void run() {
											startActivity(intent);
										}
									});
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
		
		private class ViewHolder {
			TextView tvName;
			TextView tvTime;
			TextView tvWindownum;
			Button btnAddress;
			Button btnPhone;
		}
	}
}
