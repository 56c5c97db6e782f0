/*
 * Sets up the app's SQLite database. onCreate builds the info and city tables, and onUpgrade adds
 * the rooms, message and messages tables. The static initDB copies the bundled raw resource into
 * the database location when no file is there yet. Opening the database through the helper creates
 * the file at that path, and initDB only copies when the file is absent, so initDB has to run
 * before any helper opens the database.
 */
package com.norneren.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.norneren.client.R;
import com.norneren.client.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "lemi.db";
	/**
	 * Raising this above the version stored in an existing file makes SQLiteOpenHelper call
	 * onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * Copy buffer size in bytes, roughly 400 KB per read.
	 */
	private static final int BUFFER_SIZE = 400000;
	public static final String PACKAGE_NAME = "com.norneren.client";
	/**
	 * With the usual "/data" data directory, this gives "/data/data/com.norneren.client".
	 */
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets these statements run against a file that already holds the tables
		// without failing.
		db.execSQL("CREATE TABLE IF NOT EXISTS info(_id VARCHAR PRIMARY KEY )");
		db.execSQL("CREATE TABLE IF NOT EXISTS city(_id VARCHAR PRIMARY KEY,pid varchar,fname varchar )");
		db.execSQL("CREATE index IF NOT EXISTS icity on city (_id,pid)");
		LogUtil.d("lemi","db oncreate");
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		
		// The old and new version numbers are ignored, and every table is created with IF NOT
		// EXISTS, so any older version ends with the same schema; existing tables are never
		// altered.
		db.execSQL("CREATE TABLE IF NOT EXISTS rooms(_id INTEGER PRIMARY KEY autoincrement,roomid varchar,name varchar,desc varchar)");
		db.execSQL("CREATE index IF NOT EXISTS iroom on rooms (_id,roomid)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS message(_id INTEGER PRIMARY KEY autoincrement, jid varchar, name varchar,text varchar, inout INTEGER, type INTEGER, path varchar, more varchar, date varchar, roomid varchar, messageId varchar)");
		db.execSQL("CREATE index IF NOT EXISTS imessage on message (_id,jid)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS messages(_id INTEGER PRIMARY KEY autoincrement, msgid varchar, mtype varchar,roomid varchar, fid varchar, ftype varchar, fnick varchar, body varchar, mime varchar, mtime varchar, ex1 varchar, ex2 varchar)");
		db.execSQL("CREATE index IF NOT EXISTS imessages on messages (_id,msgid,roomid,mtime)");		

	}

	/**
	 * mkdir creates only the last directory level, so the parent must already exist; failures are
	 * only logged.
	 */
	private static void initPath(String path) {
		try {
			File file = new File(path);
			if (file.exists() == false) {
				file.mkdir();
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "create db path", ex);
		}
	}

	public static void initDB(Context context) {
		LogUtil.d("lemi", "dbpath=" + DB_PATH);

		// The context's database path is where DBHelper opens the file, so the copy must land
		// there; DB_PATH is only logged.
		String dbfile = context.getDatabasePath(DATABASE_NAME).getPath();
		initPath(new File(dbfile).getParent());
		try {
			File db = new File(dbfile);
			// An existing file is never overwritten, so a database that was already copied or
			// opened keeps its data.
			if (db.exists() == false) {
				InputStream is = context.getResources().openRawResource(
						R.raw.lemi);
				FileOutputStream fos = new FileOutputStream(dbfile);
				byte[] buffer = new byte[BUFFER_SIZE];

				int count = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}

				fos.close();
				is.close();

				LogUtil.d("lemi", "init db succ");
			}
		} catch (FileNotFoundException e) {
			LogUtil.d("Database", "File not found");
			LogUtil.d("mx", e);
		} catch (IOException e) {
			LogUtil.d("Database", "IO exception");
			LogUtil.d("mx", e);
			// Deleting the partial file makes the next call retry the copy instead of treating a
			// truncated file as present.
			new File(dbfile).delete();
		}

		LogUtil.d("lemi", "db inited");
	}
}
