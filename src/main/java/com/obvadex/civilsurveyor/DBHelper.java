/*
 * Opens the SQLite file surveydata.db through SQLiteOpenHelper and creates the coordinates table
 * on first use. When the stored schema version is older than DB_VERSION, onUpgrade drops the table
 * and creates it again, so all stored points are lost.
 */
package com.obvadex.civilsurveyor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    static final String DB = "surveydata.db";
    static final  int    DB_VERSION = 2;

    /**
     * ptname is unique, so a second point with the same name is rejected. The coordinates n, e and
     * z are required text; the info columns are optional.
     */
    static final String CREATE_TABLE0 =
            "create table coordinates ( "
            + "_id integer primary key autoincrement,"
            + "ptname text unique,"
            + "n text not null,"
            + "e text not null,"
            + "z text not null,"
            + "info01 text, "
            + "info02 text, "
            + "info03 text, "
            + "info04 text, "
            + "info05 text, "
            + "info06 text, "
            + "info07 text, "
            + "info08 text);";

    static final String DROP_TABLE0 = "drop table coordinates;";


    public DBHelper(Context context) {
        super(context, DB, null, DB_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE0);
    }

    public void onUpgrade(
            SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL(DROP_TABLE0);
        onCreate(db);

    }

}
