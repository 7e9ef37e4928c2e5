/*
 * Builds spinner adapters over the train_area table of the SD-card train database. Provinces are
 * the rows with depth 1, and cities or towns are the rows whose parentid equals a chosen row's id,
 * so a caller chains the spinners by passing the selected row's id down. Each method opens its own
 * UserDB, runs one query, and returns null when no row matches.
 */
package wn46644.db;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

public class Area {
	
	//获取省份
	public static SimpleCursorAdapter  getProvince(Context context,String[] from){
		String sql="select * from "+UserDB.TABLE_TRAIN_AREA+" where depth=1";
		UserDB userdb=new UserDB(context);
		Cursor cur=userdb.query(sql);
		SimpleCursorAdapter scadapter=null;
		// When rows match, the cursor is handed to the adapter and left open. When there are none,
		// the cursor is closed here and null is returned, so callers must check for null before
		// calling setAdapter.
		if(cur.getCount()!=0){
			scadapter= new SimpleCursorAdapter(context,android.R.layout.simple_spinner_item,cur,from,new int[] { android.R.id.text1 });
			scadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}else{
			cur.close();
		}
		userdb.close();
		return scadapter;
	}

	
	//获取城市（某省下面的城市）
	public static SimpleCursorAdapter  getCity(Context context,int parentid,String[] from){
		// parentid is an int, so the clause is numeric; for example, 12 gives "where parentid=12".
		String sql="select * from "+UserDB.TABLE_TRAIN_AREA+" where parentid="+parentid;
		UserDB userdb=new UserDB(context);
		Cursor cur=userdb.query(sql);
		SimpleCursorAdapter scadapter=null;
		if(cur.getCount()!=0){
			scadapter= new SimpleCursorAdapter(context,android.R.layout.simple_spinner_item,cur,from,new int[] { android.R.id.text1 });
			scadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}else{
			cur.close();
		}
		userdb.close();
		return scadapter;
	}
	
	//获取街道（某城市所辖的街道）
	public static SimpleCursorAdapter  getTown(Context context,int parentid,String[] from){
		String sql="select * from "+UserDB.TABLE_TRAIN_AREA+" where parentid="+parentid;
		UserDB userdb=new UserDB(context);
		Cursor cur=userdb.query(sql);
		SimpleCursorAdapter scadapter=null;
		if(cur.getCount()!=0){
			scadapter= new SimpleCursorAdapter(context,android.R.layout.simple_spinner_item,cur,from,new int[] { android.R.id.text1 });
			scadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}else{
			cur.close();
		}
		userdb.close();
		return scadapter;
	}
}
