/*
 * Opens the downloaded-songs SQLite database through the application context from Utils.getApp()
 * and creates the music table the first time the file is created.
 */
package com.tencent.live.music.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blankj.utilcode.util.Utils;

/**
 * 已下载歌曲的数据库：music(id 歌曲hash, name, artist)
 */
public class MusicDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "live_music.db";
    private static final int DB_VERSION = 1;

    public MusicDbHelper() {
        super(Utils.getApp(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is the primary key, so each song hash can have only one row.
        db.execSQL("CREATE TABLE IF NOT EXISTS music(id TEXT PRIMARY KEY, name TEXT, artist TEXT)");
    }

    /**
     * With DB_VERSION at 1 nothing runs here, and an existing table is left exactly as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
