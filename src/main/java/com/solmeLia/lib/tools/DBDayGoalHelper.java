/*
 * Opens the SQLite database named daygoal at version 1 and creates its single-column daygoal table
 * the first time the database is created.
 */
package com.solmeLia.lib.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBDayGoalHelper extends SQLiteOpenHelper{

    //Tablename and version!
    //Name: daygoal
    //Version: 1
    public DBDayGoalHelper(Context context) {
        super(context, "daygoal", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v("====", "Create tables....");
        createTableSaveUserInfo(db);
    }

    public void createTableSaveUserInfo(SQLiteDatabase db)
    {
        // IF NOT EXISTS lets this run again without error; SQLite does not enforce the varchar(10)
        // length.
        db.execSQL("CREATE TABLE IF NOT EXISTS daygoal("
                + "  daygoal  varchar(10)" + ")");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // An upgrade discards every stored row before the table is recreated.
        db.execSQL("DROP TABLE IF EXISTS daygoal");
        onCreate(db);
    }

}
