/*
 * Creates and upgrades the SQLite file that holds the history and user tables, shared by the
 * history and profile content providers. Each provider builds its own helper on this file, and the
 * base class calls onCreate only when the file has no tables yet.
 */
package cn.bralaro.core.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.bralaro.core.log.AppLog;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static String databaseName = "historydatabases.db";
    public static int databaseVersion = 7;

    public DatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are built in one onCreate call, and onUpgrade calls this method again after
        // dropping them, so it must create every table the providers read.
        String history = "CREATE TABLE history( _id integer PRIMARY KEY autoincrement,d1_id3 varchar(20) ,m2_a4 varchar(20) ,n3_a4 varchar(20) ,n4_t1 int(5) ,d3 int(1) ,d1_c2 integer ,d3_m2 integer ,p2_t1 varchar ,t1_t2 varchar(100) ,c1_g4 varchar(10) ,v2_c1 varchar(100),t1_s1 integer ,c1_s4 integer ,s3_t2 int(1) ,t3_c2 varchar ,m2_d6 varchar ,s1_pn2 varchar ,r2_pn5 varchar ,data1 varchar ,data2 varchar ,data3 varchar ,data4 varchar ,data5 varchar ,data6 varchar ,d1_l8 int(1) ) ";
        db.execSQL(history);

        String user = "CREATE TABLE user( _id integer PRIMARY KEY autoincrement,_key varchar ,nick_name varchar ,device_type int(5) ,connect_times integer ,connect_date integer ,deleted int(1) ,_key_m varchar ,_value varchar ) ";
        db.execSQL(user);

    }

    /**
     * An empty body lets a newer file open at this lower version with its tables left as they are;
     * the base class would throw instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.info("data_helper", "onUpgrade");
        // Upgrades from version 5 or 6 keep the existing tables; any other upgrade rebuilds them.
        if (!((oldVersion == 5 && newVersion == 7) || (oldVersion == 6 && newVersion == 7))) {
            // For example, an upgrade from 4 to 7 reaches here and drops both tables, losing every
            // row, before onCreate rebuilds them empty.
            db.execSQL("DROP TABLE IF EXISTS history;");
            db.execSQL("DROP TABLE IF EXISTS user;");
            onCreate(db);
        }
    }

}
