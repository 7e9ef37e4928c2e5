/*
 * Keeps a copy of train.db on the SD card, unzipped from the raw resource, and opens that copy for
 * all queries. The SQLiteOpenHelper's own database only tracks the version. Its onCreate or
 * onUpgrade forces a fresh unzip, so raising DATABASE_VERSION replaces the SD copy on the next
 * start.
 */
package wn46644.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

import wn46644.train.R;
import wn46644.util.FileTool;
import wn46644.util.HttpTool;
import wn46644.util.Zip;

public class DBHelper extends SQLiteOpenHelper {
	public Context context;
	public static final String DB_DIR = FileTool.getDirs(HttpTool.SD_DIR + "db/");// SD卡存放目录
	public static final String DB_SD_FILE = DB_DIR + "train.db";// SD卡路径
	private static final String DATABASE_NAME = "train.db";// DB文件
	private static final int DATABASE_VERSION = 2;// 版本号

	private SQLiteDatabase db = null;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		// Must run before the non-forced check. On first install, onCreate has already extracted
		// the file, so the check then finds it and skips a second unzip. Both steps finish before
		// the SD file is opened below.
		getWritableDatabase();// 本地版本库新建或升级时由 onCreate/onUpgrade 覆盖SD卡上的旧库
		CheckOrCreateDataBase(false);
		db = SQLiteDatabase.openOrCreateDatabase(DB_SD_FILE, null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		CheckOrCreateDataBase(true);
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		CheckOrCreateDataBase(true);
	}

	@Override
	public synchronized void close() {
		if (db != null) {
			db.close();
		}
		super.close();
	}

	/**
	 * 
	 * @param delete true 覆盖原文件
	 */
	private void CheckOrCreateDataBase(boolean delete) {
		File dbfile = new File(DB_SD_FILE);

		if (dbfile.exists()) {
			// For example, with delete false a 5000-byte file is kept, while a 3000-byte file is
			// deleted and extracted again.
			if (dbfile.length() > 4000 && !delete) {
				return;
			}
			dbfile.delete();
		} 

		InputStream is = context.getResources().openRawResource(R.raw.train);
		try {
			Zip.unZipFile(is, DB_DIR, DATABASE_NAME);
		} catch (ZipException ze) {
			dbfile.delete();// 不留下残缺的库，下次启动重新解压
			// Rethrown as an unchecked exception, so the DBHelper constructor fails instead of
			// going on to open a broken file.
			throw new SQLiteException("解压数据库失败", ze);
		} catch (IOException ie) {
			dbfile.delete();
			throw new SQLiteException("解压数据库失败", ie);
		}

	}
}
