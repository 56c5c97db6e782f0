package io.rong.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The IM contacts database: friends and groups, each row kept per owner account (myuserid), so
 * several accounts can share one device.
 */
class ContactDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "rongcontacts.db";
	private static final int DATABASE_VERSION = 1;

	ContactDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS friendinfo(userid varchar,myuserid varchar,username varchar,"
				+ "portrait varchar,status varchar,time varchar,PRIMARY KEY(userid,myuserid))");
		db.execSQL("CREATE TABLE IF NOT EXISTS groupinfo(groupid varchar,myuserid varchar,groupname varchar,"
				+ "type varchar,portrait varchar,status varchar,PRIMARY KEY(groupid,myuserid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
