package com.melsaro.sdk.downloads.aria.orm;

// Stands for the Aria download library's DbUtil: a small working replacement that keeps the
// download records (url, path, complete) in a SQLite database.

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melsaro.sdk.downloads.aria.core.download.DownloadEntity;

public class DbUtil {

    private static Context appContext;
    private static SQLiteOpenHelper helper;

    /**
     * Opens the download database of the application once.
     */
    public static synchronized void init(Context context) {
        if (context == appContext) return;
        appContext = context;
        helper = new SQLiteOpenHelper(context, "mery_aria.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE download (url TEXT PRIMARY KEY, path TEXT, complete INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // one version only
            }
        };
    }

    public static synchronized void save(DownloadEntity entity) {
        ContentValues values = new ContentValues();
        values.put("url", entity.getUrl());
        values.put("path", entity.getDownloadPath());
        values.put("complete", entity.isDownloadComplete() ? 1 : 0);
        helper.getWritableDatabase().insertWithOnConflict("download", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The record of the url, or null when it was never downloaded.
     */
    public static synchronized DownloadEntity find(String url) {
        Cursor cursor = helper.getReadableDatabase().query("download", new String[]{"path", "complete"},
                "url = ?", new String[]{url}, null, null, null);
        try {
            if (!cursor.moveToFirst()) return null;
            DownloadEntity entity = new DownloadEntity(url, cursor.getString(0));
            entity.setDownloadComplete(cursor.getInt(1) == 1);
            return entity;
        } finally {
            cursor.close();
        }
    }
}
