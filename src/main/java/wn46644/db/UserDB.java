/*
 * Gives screens one handle on the SD-card train database. Constructing it builds a DBHelper, which
 * checks or extracts the file and opens it, and close() releases both that database and the
 * helper's own. Reads return cursors already on their first row, and writes address rows by their
 * id column.
 */
package wn46644.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserDB {
	public SQLiteDatabase db;
	private DBHelper dbHelper;
	public static final String TABLE_TRAIN = "train"; // 列车总表 行车概要表  
	public static final String TABLE_TRAIN_LINE = "train_line";// 列车路线表 行车途中停靠表
	public static final String TABLE_TRAIN_STATION = "train_station";//行车基表
	public static final String TABLE_TRAIN_AREA = "train_area";//区域表（省市大到县区）


	public UserDB(Context context) {
		dbHelper = new DBHelper(context);
		db = dbHelper.getDb();
	}

	/**
	 * 查询记录
	 * 
	 * @param sql
	 * @return
	 */
	public Cursor query(String sql) {
		Cursor cursor = db.rawQuery(sql, new String[] {});
		if (cursor != null) {
			// moveToFirst lets callers read columns right away; on an empty result it returns
			// false and getCount() is 0.
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * 查询全部列车记录（按车次排序）
	 * 
	 * @return
	 */
	public Cursor query() {
		Cursor cursor = db.rawQuery("select * from "+TABLE_TRAIN+" order by trainno", null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}


	/**
	 * 添加
	 */
	public int insert(String tablename, ContentValues cv) {
		int last_id = 0;
		db.beginTransaction(); 
		try {
			// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is
			// cast to int.
			last_id=(int)db.insert(tablename, null, cv);
			db.setTransactionSuccessful(); 
		} finally {
			db.endTransaction(); 			
		}
		return last_id;
	}
	/**
	 * 修改
	 */
	public void update(String tablename, ContentValues cv, int id) {
		db.beginTransaction(); 
		try {
			db.update(tablename, cv, "id=?",
					new String[] { String.valueOf(id) });
			db.setTransactionSuccessful(); 
		} finally {
			db.endTransaction(); 			
		}
	}

	/**
	 * 删除
	 */
	public void delete(String tablename, int id) {
		// Runs without a transaction; an id that matches no row deletes nothing.
		db.execSQL("delete from "+tablename+" where id=?", new String[] { String.valueOf(id) });
	}

	public void close() {
		dbHelper.close();
	}
}
