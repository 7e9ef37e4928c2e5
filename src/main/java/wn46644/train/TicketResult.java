/*
 * Shows the results of a train ticket query. onCreate reads the query values from the intent
 * extras, finishing at once if there are none, and starts GetInfoTask. The task posts those values
 * in the background, then parses the JSON reply on the UI thread into one HashMap per train in the
 * shared listItem. That same listItem backs lvResultAdapter, so the shown rows, the summary count
 * and both click handlers all read one list by position. A tap toasts a row's seat counts, and a
 * long press opens Detail with its train number and stations.
 */
package wn46644.train;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wn46644.util.HttpTool;

public class TicketResult extends BaseActivity {
	private Button btnBack;
	private ListView lvResult;
	private TextView tvResultInfo;

	/**
	 * Filled from the intent extras in onCreate; cookie and vercode are also assigned by
	 * GetInfoTask.doInBackground, which has no fields of those names.
	 */
	private String start, end, trainno, date, cookie,vercode;
	private lvResultAdapter listItemAdapter = null;
	/**
	 * One map per train, filled only in onPostExecute and never cleared; the adapter and both
	 * click listeners index into it by list position.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Given a fresh map for each row in onPostExecute before that map is added to listItem.
	 */
	private HashMap<String, Object> map = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_result);
		lvResult = (ListView) findViewById(R.id.lvResult);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras there is nothing to query, so the activity closes before any view is
		// looked up or the task is started.
		if (bundle != null) {
			start = bundle.getString("start");
			end = bundle.getString("end");
			trainno = bundle.getString("trainno");
			date = bundle.getString("date");
			cookie = bundle.getString("cookie");
			vercode= bundle.getString("vercode");
		} else {
			finish();
			return;
		}

		// The order of the six values passed to execute must match the params indexes read in
		// doInBackground.
		GetInfoTask task = new GetInfoTask(this);// 创建异步对象
		// 启动asynctask
		task.execute(new String[] { start, end, trainno, date, cookie,vercode });

		// tvResultInfo is found after execute, but onPostExecute uses it only later on the UI
		// thread, after onCreate has returned.
		btnBack = (Button) findViewById(R.id.btnBack);
		tvResultInfo = (TextView) findViewById(R.id.tvResultInfo);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class GetInfoTask extends AsyncTask<String, Integer, String> {
		private Context context;
		ProgressDialog proDialog;
		/**
		 * start, end, trainno and date here hide the activity fields of the same names; result
		 * starts empty.
		 */
		String start, end, trainno, date, result = "";

		public GetInfoTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			proDialog = new ProgressDialog(context);
			proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			proDialog.setMessage("获取信息中");
			proDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			start = params[0];
			end = params[1];
			trainno = params[2];
			date = params[3];
			cookie=params[4];
			vercode=params[5];
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("start", start));
			nameValuePairs.add(new BasicNameValuePair("end", end));
			nameValuePairs.add(new BasicNameValuePair("trainno", trainno));
			nameValuePairs.add(new BasicNameValuePair("date", date));
			nameValuePairs.add(new BasicNameValuePair("cookie", cookie));
			nameValuePairs.add(new BasicNameValuePair("vercode", vercode));
			nameValuePairs.add(new BasicNameValuePair("charset", "utf-8"));
			try {
				result = HttpTool.doPost(HttpTool
						.getHttpPost("http://m.trainquery.example/tool/train/?act=query"),
						nameValuePairs, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request hands "" to onPostExecute, and the JSON parse there then
				// fails.
				return "";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed first so the dialog closes whichever branch follows.
			proDialog.dismiss();
			try {
				// result is "" when doInBackground caught an exception.
				JSONObject json = new JSONObject(result);
				int error = json.getInt("error");
				String msg = json.getString("msg");
				// error 0 means success; any other value shows msg and closes the screen.
				if (error == 0) {
					JSONArray data = json.getJSONArray("data");
					// Each entry of data is itself an array and is read up to index 17, so a
					// shorter row throws JSONException, which ends the loop while keeping the rows
					// already added.
					for (int i = 0; i <= data.length() - 1; i++) {
						JSONArray jsonArr = (JSONArray) data.opt(i);
						String trainno = jsonArr.getString(1);
						// Keeps only the text before the first '(', so for example 'K12(AB)'
						// becomes 'K12'; the value must contain '('.
						trainno = trainno.substring(0, trainno.indexOf("("));
						String station = jsonArr.getString(2);
						String endstation = jsonArr.getString(3);
						String departuretime = jsonArr.getString(4);
						String arrivaltime = jsonArr.getString(5);
						String firstclassnum = jsonArr.getString(9);
						String secondclassnum = jsonArr.getString(10);
						String deluxesleepernum = jsonArr.getString(11);
						String softsleepernum = jsonArr.getString(12);
						String hardsleepernum = jsonArr.getString(13);
						String softseatnum = jsonArr.getString(14);
						String hardseatnum = jsonArr.getString(15);
						String noseatnum = jsonArr.getString(16);
						// 一等座、二等座无数据时改用软座、硬座
						String firstseat = jsonArr.getString(9);
						String secondseat = jsonArr.getString(10);
						String type = jsonArr.getString(17);
						// For example, a row with '--' at index 9 shows index 14's value in the
						// first-seat column instead.
						if (firstseat.indexOf("-") >= 0) {
							firstseat = jsonArr.getString(14);
						}
						if (secondseat.indexOf("-") >= 0) {
							secondseat = jsonArr.getString(15);
						}
						map = new HashMap<String, Object>();
						map.put("trainno", trainno);
						map.put("station", station);
						map.put("endstation", endstation);
						map.put("departuretime", departuretime);
						map.put("arrivaltime", arrivaltime);
						map.put("firstclassnum", firstclassnum);
						map.put("secondclassnum", secondclassnum);
						map.put("deluxesleepernum", deluxesleepernum);
						map.put("softsleepernum", softsleepernum);
						map.put("hardsleepernum", hardsleepernum);
						map.put("softseatnum", softseatnum);
						map.put("hardseatnum", hardseatnum);
						map.put("noseatnum", noseatnum);
						map.put("firstseat", firstseat);
						map.put("secondseat", secondseat);
						map.put("type", type);
						listItem.add(map);
						
					}
					// Outside the loop, trainno is the task field from params[2], not the loop's
					// trimmed local.
					String infos = "";
					if(!TextUtils.isEmpty(start)){
						infos = start + "-" +end;
					}else{
						infos = trainno;
					}
					// For start 'A', end 'B', date 'D' and three rows this gives 'A-B D，共 3条结果'.
					infos += " "+date + "，共 " + listItem.size() + "条结果";
					tvResultInfo.setText(infos);
				}else{
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_LONG).show();
					// finish only requests closing; the method still goes on to set the adapter
					// and listeners below.
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "获取信息失败，请稍后再试", Toast.LENGTH_LONG).show();
			}

			// 使用自定义的listItemAdapter适配器
			listItemAdapter = new lvResultAdapter(context,
					R.layout.ticket_result_list_item, new int[] {
							R.id.tvTrainNo, R.id.tvStation, R.id.tvEndstation,
							R.id.tvDeparturetime, R.id.tvArrivaltime,
							R.id.tvFirstseat, R.id.tvSecondseat, R.id.tvType });
			// This runs on success, on error and after a JSONException. The list then shows
			// whatever listItem holds, and after a JSONException a toast tells of the failure.
			lvResult.setAdapter(listItemAdapter);
			// 列表点击事件
			lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// position indexes listItem directly, matching the adapter, whose getItemId
					// returns the position.
					HashMap<String, Object> trainInfo = listItem.get(position);
					String firstclassnum = trainInfo.get("firstclassnum").toString();
					String secondclassnum = trainInfo.get("secondclassnum").toString();
					String deluxesleepernum = trainInfo.get("deluxesleepernum").toString();
					String softsleepernum = trainInfo.get("softsleepernum").toString();
					String hardsleepernum = trainInfo.get("hardsleepernum").toString();
					String softseatnum = trainInfo.get("softseatnum").toString();
					String hardseatnum = trainInfo.get("hardseatnum").toString();
					String noseatnum = trainInfo.get("noseatnum").toString();

					String info = "一等座  数量：" + firstclassnum + "\n";
					info += "二等座  数量：" + secondclassnum + "\n";
					info += "高级软卧  数量：" + deluxesleepernum + "\n";
					info += "软卧  数量：" + softsleepernum + "\n";
					info += "硬卧  数量：" + hardsleepernum + "\n";
					info += "软座  数量：" + softseatnum + "\n";
					info += "硬座  数量：" + hardseatnum + "\n";
					info += "无座  数量：" + noseatnum + "\n";
					Toast.makeText(getApplicationContext(), info,
							Toast.LENGTH_LONG).show();
				}
			});
			//列表长按事件
			lvResult.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(TicketResult.this, Detail.class);
					// Only the trimmed train number and the two stations are passed on to Detail.
					HashMap<String, Object> trainInfo = listItem.get(position);
					String trainno = trainInfo.get("trainno").toString();
					String station = trainInfo.get("station").toString();
					String endstation = trainInfo.get("endstation").toString();
					intent.putExtra("trainno", trainno);
					intent.putExtra("station", station);
					intent.putExtra("endstation", endstation);
					startActivity(intent);
					// Returning true consumes the long press, so the list delivers no normal click.
					return true;
				}
			});
		}
	}

	// 自定义适配器
	public class lvResultAdapter extends BaseAdapter {
		/**
		 * Keeps no copy of the data; counts and rows are read from the activity's listItem on each
		 * call.
		 */
		private Context mContext;
		private LayoutInflater mInflater;
		private int resource;
		private int[] to;
		/**
		 * Reassigned on every getView call; it only carries the current row's holder within that
		 * call.
		 */
		private ViewHolder holder;

		public lvResultAdapter(Context c, int resource, int[] to) {
			this.mContext = c;
			this.resource = resource;
			this.to = to;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// 获取列表项个数
		public int getCount() {
			return listItem.size();
		}

		// 获取指定位置的列表项
		public Object getItem(int position) {
			return listItem.get(position);
		}

		// 获取列表项ID
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder as its tag, so the findViewById
			// lookups run only when a row is first inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(resource, null);
				holder = new ViewHolder();
				/** 得到各个控件的对象 */
				holder.tvTrainNo = (TextView) convertView.findViewById(to[0]);
				holder.tvStation = (TextView) convertView.findViewById(to[1]);
				holder.tvEndstation = (TextView) convertView.findViewById(to[2]);
				holder.tvDeparturetime = (TextView) convertView
						.findViewById(to[3]);
				holder.tvArrivaltime = (TextView) convertView.findViewById(to[4]);
				holder.tvFirstseat = (TextView) convertView.findViewById(to[5]);
				holder.tvSecondseat = (TextView) convertView.findViewById(to[6]);
				holder.tvType = (TextView) convertView.findViewById(to[7]);
				convertView.setTag(holder); // 绑定ViewHolder对象
			}

			/** 设置TextView显示的内容，即我们存放在动态数组中的数据 */
			HashMap<String, Object> trainInfo = listItem.get(position);
			// All eight keys read here are always put by onPostExecute, so toString finds a value
			// for each.
			if (trainInfo != null) {
				String trainno = trainInfo.get("trainno").toString();
				String station = trainInfo.get("station").toString();
				String endstation = trainInfo.get("endstation").toString();
				String departuretime = trainInfo.get("departuretime").toString();
				String arrivaltime = trainInfo.get("arrivaltime").toString();
				String firstseat = trainInfo.get("firstseat").toString();
				String secondseat = trainInfo.get("secondseat").toString();
				String type = trainInfo.get("type").toString();

				holder.tvTrainNo.setText(trainno);
				holder.tvStation.setText(station);
				holder.tvEndstation.setText(endstation);
				holder.tvDeparturetime.setText(departuretime);
				holder.tvArrivaltime.setText(arrivaltime);
				holder.tvFirstseat.setText(firstseat);
				holder.tvSecondseat.setText(secondseat);
				holder.tvType.setText(type);

			}
			return convertView;
		}

		private class ViewHolder {
			TextView tvTrainNo, tvStation, tvEndstation, tvDeparturetime,
					tvArrivaltime, tvFirstseat, tvSecondseat, tvType;
		}
	}
}
