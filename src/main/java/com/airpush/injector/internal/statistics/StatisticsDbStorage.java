/*
 * Persists events as rows of one SQLite table through the shared DbHelper. Every public method
 * opens the database and closes it in a finally block around its own work. The table name is
 * derived at construction and the table is created if absent. Rows are read back oldest-first by a
 * created-at time set on insert, which can be moved to now. The attempt-count and timestamp
 * updates look the row up first and do nothing for an unknown id.
 */
package com.airpush.injector.internal.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.airpush.injector.internal.common.CryptoUtils;
import com.airpush.injector.internal.common.NetworksMethods;
import com.airpush.injector.internal.common.db.DbHelper;

/**
 * Db storage for statistics events.
 */
public class StatisticsDbStorage implements IStatisticsStorage {

    /**
     * Declared INTEGER PRIMARY KEY, so SQLite fills it in when an insert leaves it out.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_URL = "b";
    private static final String COLUMN_METHOD = "c";
    private static final String COLUMN_SEND_TRYS_COUNT = "d";
    private static final String COLUMN_CREATED_AT = "e";

    /**
     * Shared by all instances and reassigned by each constructor call.
     */
    private static String tableName; // name will be set in constructor

    public StatisticsDbStorage(@NonNull final Context ctx) {

        // DbHelper must be initialised before createTableIfNotExists calls getInstance.
        DbHelper.init(ctx);
        tableName = genTableName();
        createTableIfNotExists(tableName);
    }

    @Override
    @Nullable
    public StatisticsEvent getOldestEvent() {
        final DbHelper dbHelper = DbHelper.getInstance();

        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.openDatabase();

            // Ascending created-at order puts the oldest row first; only that first row is read.
            cursor = db.query(tableName, null, null, null, null, null, COLUMN_CREATED_AT + " ASC");

            if (!cursor.moveToFirst()) {
                return null;
            }

            return readEvent(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // In finally so each openDatabase is matched by closeDatabase even when the query
            // throws.
            dbHelper.closeDatabase();
        }
    }

    @Override
    public void incrementSendAttemptsCount(final int eventId) {
        // Reads the row to get the current count, then writes count + 1 in a second step. For
        // example, a count of 2 becomes 3.
        final StatisticsEvent event = getEventById(eventId);
        if (event == null) {
            return;
        }

        final DbHelper dbHelper = DbHelper.getInstance();

        try {
            final SQLiteDatabase db = dbHelper.openDatabase();

            final ContentValues cv = new ContentValues();

            cv.put(COLUMN_SEND_TRYS_COUNT, event.getSendAttemptsCount() + 1);

            db.update(tableName, cv, COLUMN_ID + " = ?", new String[]{"" + eventId});
        } finally {
            dbHelper.closeDatabase();
        }
    }

    @Override
    public void updateCreatedAtToNow(int eventId) {
        // The lookup only skips ids with no row; its values are not used.
        final StatisticsEvent event = getEventById(eventId);
        if (event == null) {
            return;
        }

        final DbHelper dbHelper = DbHelper.getInstance();

        try {
            final SQLiteDatabase db = dbHelper.openDatabase();

            final ContentValues cv = new ContentValues();

            // Same millisecond clock that genContent stamps on insert, so the row now sorts after
            // rows inserted earlier.
            cv.put(COLUMN_CREATED_AT, System.currentTimeMillis());

            db.update(tableName, cv, COLUMN_ID + " = ?", new String[]{"" + eventId});
        } finally {
            dbHelper.closeDatabase();
        }
    }

    @Override
    public void add(@NonNull final StatisticsEvent event) {
        final DbHelper dbHelper = DbHelper.getInstance();

        try {
            final SQLiteDatabase db = dbHelper.openDatabase();

            // genContent leaves out _id, so SQLite assigns a fresh one. Adding an event read back
            // with id 5 creates a new row rather than replacing row 5, and its timestamp restarts.
            db.insertWithOnConflict(tableName, null, genContent(event), SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    @Override
    public boolean remove(final int eventId) {
        final DbHelper dbHelper = DbHelper.getInstance();

        try {
            final SQLiteDatabase db = dbHelper.openDatabase();

            // True only when a row with that id existed and was deleted.
            return (db.delete(tableName, COLUMN_ID + " = ?", new String[]{"" + eventId}) > 0);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    private StatisticsEvent getEventById(final int eventId) {
        final DbHelper dbHelper = DbHelper.getInstance();

        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.openDatabase();

            cursor = db.query(tableName, null, COLUMN_ID + " = ?", new String[]{"" + eventId}, null, null, null);

            if (!cursor.moveToFirst()) {
                return null;
            }

            return readEvent(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            dbHelper.closeDatabase();
        }
    }

    private StatisticsEvent readEvent(final Cursor cursor) {
        // Columns are found by name, so their order in the table does not matter.
        final String url = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
        final String method = cursor.getString(cursor.getColumnIndex(COLUMN_METHOD));
        final int sendTrysCount = cursor.getInt(cursor.getColumnIndex(COLUMN_SEND_TRYS_COUNT));
        final int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));

        return new StatisticsEvent(url, NetworksMethods.fromString(method), sendTrysCount, id);
    }

    private void createTableIfNotExists(final String tableName) {
        final DbHelper dbHelper = DbHelper.getInstance();

        // IF NOT EXISTS leaves an existing table and its rows in place on repeated construction.
        final String createTableExpression = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY , "
                + COLUMN_URL + " TEXT , "
                + COLUMN_METHOD + " TEXT , "
                + COLUMN_SEND_TRYS_COUNT + " INTEGER , "
                + COLUMN_CREATED_AT + " INTEGER)";
        try {
            final SQLiteDatabase db = dbHelper.openDatabase();

            db.execSQL(createTableExpression);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    private String genTableName() {
        // Built from the runtime class's canonical name, so a subclass gets a different table
        // name.
        return "F" + CryptoUtils.md5(getClass().getCanonicalName(), "lDQMC7i14FyTu2eiAG");
    }

    private ContentValues genContent(final StatisticsEvent event) {
        final ContentValues cv = new ContentValues();

        cv.put(COLUMN_URL, event.getUrl());
        cv.put(COLUMN_METHOD, event.getMethod());
        cv.put(COLUMN_SEND_TRYS_COUNT, event.getSendAttemptsCount());
        // The insert time fixes the row's place in the oldest-first order until
        // updateCreatedAtToNow moves it.
        cv.put(COLUMN_CREATED_AT, System.currentTimeMillis());

        return cv;
    }
}
