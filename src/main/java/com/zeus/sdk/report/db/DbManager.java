/*
 * Hands out one shared writable SQLiteDatabase holding the t_local_event, t_pay_log and
 * t_pay_result tables through a process-wide singleton. init must run before open, because open
 * reads the helper that init sets. Each open raises a counter and only the first one fetches the
 * database; each close lowers it, and the close that reaches zero closes the database.
 */
package com.zeus.sdk.report.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The caches' one database; open and close may nest, and the last close closes it.
 */
public class DbManager {
    private static DbManager instance;
    private SQLiteOpenHelper helper;
    private SQLiteDatabase db;
    /**
     * Number of opens not yet matched by a close; zero means db is closed or was never opened.
     */
    private int openCount;

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "zeus_cache.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE t_local_event (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " event_name TEXT, occur_time INTEGER, _data TEXT)");
                db.execSQL("CREATE TABLE t_pay_log (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " pay_no TEXT, _data TEXT)");
                db.execSQL("CREATE TABLE t_pay_result (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " pay_no TEXT, _data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized SQLiteDatabase open() {
        if (openCount++ == 0) {
            db = helper.getWritableDatabase();
        }
        return db;
    }

    public synchronized void close() {
        // The openCount > 0 guard turns an unmatched close into a no-op instead of driving the
        // count negative.
        if (openCount > 0 && --openCount == 0) {
            db.close();
        }
    }
}
