/*
 * Opens the SQLite database userInfo at version 1 and creates a userInfo table of seven text
 * columns for profile values when the database is first created; upgrades drop and rebuild it.
 */
package com.solmeLia.lib.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBUserHelper extends SQLiteOpenHelper{

    //Tablename and version!
    //Name: userInfo
    //Version: 1
    public DBUserHelper(Context context) {
        super(context, "userInfo", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v("====", "Create tables....");
        createTableSaveUserInfo(db);
    }

    public void createTableSaveUserInfo(SQLiteDatabase db)
    {
        // Every column, including gender and isFristLogin, is varchar(10), so callers store and
        // read them as strings; SQLite does not enforce the length.
        db.execSQL("CREATE TABLE IF NOT EXISTS userInfo("
                + "  age  varchar(10) ,"
                + "  gender  varchar(10) ,"
                + "  height  varchar(10) ,"
                + "  weight   varchar(10) ,"
                + "  stride   varchar(10) ,"
                + "  isFristLogin varchar(10),"
                + "  unit varchar(10)" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS userInfo");
        onCreate(db);
    }

}
