/*
 * Caches ad payloads in an SQLite table keyed by the request URL. Each row is stamped with its
 * insert time and counts as live for one hour. Every operation borrows the database from the
 * DbHelper singleton and closes it in a finally block. Reading an expired row deletes it and
 * reports a miss. If a request's URL cannot be built, the error is printed and the call acts as a
 * miss, a write that does nothing, or a failed delete.
 */
package com.airpush.injector.internal.ads.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.airpush.injector.internal.common.CryptoUtils;
import com.airpush.injector.internal.common.db.DbHelper;
import com.airpush.injector.internal.fabric.IAdRequest;

import java.net.MalformedURLException;

public class AdsDbStorage implements IAdsStorage {

    private static String    tableName;
    private static final String  ID                     = "_id";
    private static final String  AD_BLOB                = "b";
    private static final String  CREATED_AT             = "c";
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long    RECORD_TIME_TO_LIFE    = 60 * 60 * 1000;


    public AdsDbStorage() {
        // The name has to be set before the table is created, because the CREATE statement is
        // built from it. It comes only from this class's canonical name and a constant.
        tableName = genTableName();
        createTableIfNotExists(tableName);
    }

    @Override
    @Nullable
    public byte[] get(@NonNull IAdRequest req) {
        DbHelper dbHelper = DbHelper.getInstance();
        byte[] ad = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            // Only the first matching row is read; since the URL is the primary key, there is at
            // most one.
            c = db.query(tableName, new String[] { AD_BLOB, CREATED_AT }, ID + " = ?", new String[] { req.getUrl().toString() }, null, null, null);

            if (c.moveToFirst()) {
                long createdAt = c.getLong(c.getColumnIndex(CREATED_AT));

                // The bound is inclusive: a row stored at time T is served up to T + 3,600,000 ms
                // and removed from T + 3,600,001 on.
                if (createdAt + RECORD_TIME_TO_LIFE >= System.currentTimeMillis()) {
                    ad = c.getBlob(c.getColumnIndex(AD_BLOB));
                }
                else {
                    remove(req);
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
            dbHelper.closeDatabase();
        }

        return ad;
    }

    @Override
    public void add(@NonNull IAdRequest req, @NonNull byte[] data) {
        DbHelper dbHelper = DbHelper.getInstance();

        try {
            // The URL is the primary key, so CONFLICT_REPLACE overwrites an earlier row for the
            // same URL and restarts its one-hour life.
            dbHelper.openDatabase().insertWithOnConflict(tableName, null, genContent(req.getUrl().toString(), data), SQLiteDatabase.CONFLICT_REPLACE);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        finally {
            dbHelper.closeDatabase();
        }
    }

    @Override
    public boolean remove(@NonNull IAdRequest req) {
        DbHelper dbHelper = DbHelper.getInstance();
        int result;

        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            result = db.delete(tableName, ID + " = ?", new String[]{req.getUrl().toString()});
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        finally {
            dbHelper.closeDatabase();
        }

        // True only when at least one row matched the URL.
        return result > 0;
    }

    private void createTableIfNotExists(String tableName) {
        DbHelper dbHelper = DbHelper.getInstance();
        String createTableExpression = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                                       + ID          + " TEXT PRIMARY KEY , "
                                       + AD_BLOB     + " BLOB , "
                                       + CREATED_AT  + " INTEGER)";
        try {
            dbHelper.openDatabase().execSQL(createTableExpression);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    private String genTableName() {
        return "a" + CryptoUtils.md5(getClass().getCanonicalName(), "lDQMC7i16FyTu2eiAG");
    }

    private ContentValues genContent(String url, byte[] content) {
        ContentValues cv = new ContentValues();
        cv.put(AdsDbStorage.ID, url);
        cv.put(AdsDbStorage.AD_BLOB, content);
        // get compares this timestamp against the time-to-live.
        cv.put(AdsDbStorage.CREATED_AT, System.currentTimeMillis());    //current time
        return cv;
    }
}
