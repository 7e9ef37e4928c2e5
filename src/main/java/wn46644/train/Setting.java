/*
 * A settings screen that lists seven fixed actions (about, feedback, update check, share, app
 * recommendations, rating, exit) and dispatches on the tapped row's position. It also wires the
 * bottom navigation buttons to the other main screens and adds an options menu entry that exits.
 */
package wn46644.train;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * exit() and CheckVersionTask come from UpdateApp.
 */
public class Setting extends UpdateApp{
	private Button btnTrain,btnTicket,btnOffice,btnSetting;
	private ListView lvSetting;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        
        btnTrain=(Button)findViewById(R.id.btnTrain);
        btnTicket=(Button)findViewById(R.id.btnTicket);
        btnOffice=(Button)findViewById(R.id.btnOffice);
        btnSetting=(Button)findViewById(R.id.btnSetting);       
        lvSetting=(ListView)findViewById(R.id.lvSetting);
        
		// Each map binds ItemText to tvText and Icon to ivIcon through the SimpleAdapter below.
		// The order of adding sets the positions that the click switch relies on.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemText", "关于软件");
		map.put("Icon", R.drawable.i);
		listItem.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemText", "意见反馈");
		map.put("Icon", R.drawable.fb);
		listItem.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemText", "软件更新");
		map.put("Icon", R.drawable.download);
		listItem.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemText", "好友分享");
		map.put("Icon", R.drawable.share);
		listItem.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemText", "应用推荐");
		map.put("Icon", R.drawable.recom);
		listItem.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemText", "给我打分");
		map.put("Icon", R.drawable.flower);
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemText", "退出");
		map.put("Icon", R.drawable.poweroff);
		listItem.add(map);
   
    	SimpleAdapter listItemAdapter = new SimpleAdapter(Setting.this,listItem, 
    		R.layout.setting_list_item,
            new String[] {"ItemText","Icon"},    	
            new int[] {R.id.tvText,R.id.ivIcon}    
        );  
        
    	lvSetting.setAdapter(listItemAdapter);
    	lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
            @Override  
            public void onItemClick(AdapterView<?> parent, View view,   
                                    int position, long id) {   
            	Intent intent;
				UpdateApp.CheckVersionTask cv;
            	// Cases 0 to 6 must stay in the same order as the list built above. Inserting or
            	// reordering an entry would make a tap run the wrong action.
            	switch (position) {
				case 0:
	    			intent=new Intent(Setting.this,About.class);
	    			startActivity(intent);
					break;
				case 1:
	    			intent=new Intent(Setting.this,FeedBack.class);
	    			startActivity(intent);
					break;
				case 2:  
					// The check runs on a separate thread, so the toast is shown first to confirm
					// the tap while the result is still pending.
					Toast.makeText(getApplicationContext(), "正在检测中，请稍后。。",Toast.LENGTH_SHORT).show();  
					cv = new CheckVersionTask();  
					// CheckVersionTask is run as a Runnable on a new plain Thread, so it does not
					// block the UI thread.
					new Thread(cv).start();  
					break; 
				case 3:
		            // Sends the subject and message as plain text through a system chooser, so the
		            // user picks which app shares it.
		            intent = new Intent(android.content.Intent.ACTION_SEND);
		            intent.setType("text/plain");
		            intent.putExtra(Intent.EXTRA_SUBJECT, "46644火车");
		            intent.putExtra(Intent.EXTRA_TEXT, "给你推荐一款火车查询软件，46644火车，非常方便，地址：http://m.trainquery.example");
		            startActivity(Intent.createChooser(intent, "分享给好友")); 
					break;
				case 4:
	    			intent=new Intent(Setting.this,App.class);
	    			startActivity(intent);
					break;
				case 5:
					// This opens the store page for this package through the market: scheme. If no
					// installed app handles that scheme, a toast says so.
					Uri uri = Uri.parse("market://details?id=wn46644.train");  
					intent = new Intent(Intent.ACTION_VIEW, uri);  
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), "没有找到应用市场", Toast.LENGTH_SHORT).show();
					}
					break;
				case 6:
				    exit();
					break;
				// This is only reached if an entry is added to the list without a matching case
				// here.
				default:
					Toast.makeText(getApplicationContext(), "点击第"+position+"个项目",Toast.LENGTH_SHORT).show();
					break;
				}
            }     
        });   

        btnTrain.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
    			Intent intent=new Intent(Setting.this,Main.class);
    			startActivity(intent);
			}
        });
        
        btnTicket.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
    			Intent intent=new Intent(Setting.this,Ticket.class);
    			startActivity(intent);
			}
        });
        
        btnOffice.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
    			Intent intent=new Intent(Setting.this,Office.class);
    			startActivity(intent);
			}
        });
        
        btnSetting.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
    			// This starts another Setting instance on top of the current one.
    			Intent intent=new Intent(Setting.this,Setting.class);
    			startActivity(intent);
			}
        });

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {  
		 // The id Menu.FIRST + 1 must match the case in onOptionsItemSelected for the exit entry
		 // to work.
		 menu.add(Menu.NONE, Menu.FIRST + 1, 1, "退出");
		 return true;
	}  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {  
	  switch (item.getItemId()) {  
	    case Menu.FIRST + 1:  
	    	exit();
	    	break;  
	    default:  
	    	break;
	  }  
	  // Returns false for every item, including the handled exit entry.
	  return false;  
	}
}
