/*
 * Opens the SQLite database userSave at version 1 and creates a userSave table with height, weight
 * and stride text columns on first creation.
 */
package com.solmeLia.lib.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBUserSaveHelper extends SQLiteOpenHelper{

    //Tablename and version!
    //Name: userSave
    //Version: 1
    public DBUserSaveHelper(Context context) {
        super(context, "userSave", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v("====", "Create tables....");
        createTableSaveUserInfo(db);
    }

    public void createTableSaveUserInfo(SQLiteDatabase db)
    {
        // IF NOT EXISTS lets repeated calls succeed without touching an existing table.
        db.execSQL("CREATE TABLE IF NOT EXISTS userSave("
                + "  height  varchar(10) ,"
                + "  weight   varchar(10) ,"
                + "  stride   varchar(10)"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Dropping first means any saved height, weight and stride rows are lost on a version
        // change.
        db.execSQL("DROP TABLE IF EXISTS userSave");
        onCreate(db);
    }

}
