/*
 * Keeps a shared key/value string cache in a SQLite table named datacache, one row per key holding
 * the value and the day it was written. getInstance builds the helper once. Its constructor opens
 * a database file under MyConstant.dbCache directly and falls back to the helper's own managed
 * database if that fails. putCacheData, getCacheData and clearCache all work through the field db
 * and are synchronized on the instance, so threads take turns.
 */
package com.torvibex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * sqlite cache helper manager
 *
 */
public class CacheSqliteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "thatscache.db";
    private static final String TAG = "CacheSqliteHelper";
    private static final int DB_VERSION = 1;
    /**
     * Connection used by every read and write: either the file opened in the constructor or, after
     * a failure there, the helper-managed database.
     */
    private SQLiteDatabase db;

    public CacheSqliteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        try {
            // The directory must exist before openOrCreateDatabase can create the file, since
            // MyConstant.dbCache and DB_NAME are joined into one full path.
            File baseDir = new File(MyConstant.dbCache);
            if (!baseDir.exists()) {
                baseDir.mkdirs();
            }
            db = SQLiteDatabase.openOrCreateDatabase(MyConstant.dbCache + DB_NAME, null);
            // A newly created file reports version 0, below DB_VERSION of 1, so the table is
            // created here. The version is not written back, so this runs on each construction and
            // relies on the create statement's if-not-exists.
            if (db.getVersion() < DB_VERSION) {
                MyLogger.v(TAG, "db version < code db version!");
                createDataCacheTable(db);
            }
        } catch (Exception ex) {
            MyLogger.v(TAG, "create db is exception!");
            // getWritableDatabase opens the database by name in the app's default location and
            // calls onCreate or onUpgrade as needed, and both of those create the same table.
            db = getWritableDatabase();
        }
    }

    private void createDataCacheTable(SQLiteDatabase db) {
        if (db == null) {
            MyLogger.v(TAG, "createDataCacheTable-->db is null!");
            return;
        }

        try {
            StringBuilder builder = new StringBuilder();
            // Columns are created in the order _key, _value, _time; getCacheData reads column
            // index 1 and so depends on this order.
            String sql = builder.append("create table if not exists datacache").append("  (_key varchar,")
                    .append(" _value varchar,").append("_time varchar").append(")").toString();
            db.execSQL(sql);
        } catch (Exception e) {
            MyLogger.v(TAG, "create table is exception!");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MyLogger.v(TAG, "onCreate");
        createDataCacheTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MyLogger.v(TAG, "onUpgrade");
        createDataCacheTable(db);
    }

    private static volatile CacheSqliteHelper instance = null;

    public static CacheSqliteHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheSqliteHelper.class) {
                if (instance == null) {
                    instance = new CacheSqliteHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * A null key is ignored, while a null value is stored as a null column.
     */
    public synchronized void putCacheData(String key, String value) {
        if (key == null) {
            return;
        }

        MyLogger.v(TAG, "key->" + key + "--value-->" + value);
        try {
            ContentValues values = new ContentValues();
            values.put("_key", key);
            values.put("_value", value);
            values.put("_time", DataConverter.getCurDayTime());
            MyLogger.v(TAG, "update pre");
            // The table has no unique constraint, so updating first and inserting only when no row
            // changed is what keeps each key to one row; every existing row with the key is
            // overwritten.
            int row = db.update("datacache", values, "_key=?",
                    new String[] { key });
            MyLogger.v(TAG, "update after row is " + row);
            if (row <= 0) {
                // insert
                db.insert("datacache", null, values);
                MyLogger.v(TAG, "insert values -->" + values.toString());
            }
            MyLogger.v(TAG, "update values -->" + values.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取失效的也要给到应用层!!
     *
     * @param key
     * @return
     */
    public synchronized String getCacheData(String key) {
        String val = null;
        if (key != null) {
            val = null;
            StringBuilder builder = new StringBuilder();
            String sql = builder.append("select *")
                    .append("from datacache where _key = ?").toString();
            if (db != null) {
                Cursor cursor = db.rawQuery(sql, new String[] { key });
                while (cursor.moveToNext()) {
                    // Index 1 is _value given the create order, and the break keeps only the first
                    // matching row.
                    val = cursor.getString(1);
                    break;
                }
                cursor.close();
            }
            MyLogger.v(TAG, "json cache ->" + val);
        }

        return val;
    }

    public synchronized void clearCache() {
        if (db != null) {
            try {
                // If the drop throws, for example because the table is missing, the catch skips
                // the recreate step as well.
                db.execSQL("drop table datacache");
                createDataCacheTable(db);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public synchronized void close() {
        // Two connections may be open, the helper-managed one and the directly opened file, so
        // both are closed.
        super.close();
        if (db != null)
            db.close();
    }

}
