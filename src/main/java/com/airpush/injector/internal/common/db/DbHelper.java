package com.airpush.injector.internal.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's one database. The storages create their own tables in it. Open and close calls may
 * nest and come from several threads: the database stays open until the last open is closed.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static DbHelper instance;
    private SQLiteDatabase database;
    private int openCount;

    private DbHelper(Context ctx) {
        super(ctx, "airpush_sdk.db", null, 1);
    }

    public static synchronized void init(Context ctx) {
        if (instance == null) {
            instance = new DbHelper(ctx.getApplicationContext());
        }
    }

    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DbHelper is not initialized, call init(Context) first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount == 0) {
            database = getWritableDatabase();
        }
        openCount++;
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0) {
            database.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
