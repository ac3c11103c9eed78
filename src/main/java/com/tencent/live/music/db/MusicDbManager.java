/*
 * Stores music entries (id, name, artist) in a local SQLite table named music, through one lazily
 * created manager. Each method opens the writable database from the helper, does its work and
 * closes the database before returning, so no connection is kept between calls. save updates the
 * row if one already has the bean's id and inserts a new row otherwise. queryList reads every row
 * back into beans, and delete removes one row by id.
 */
package com.tencent.live.music.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tencent.live.music.LiveMusicBean;

import java.util.ArrayList;
import java.util.List;

public class MusicDbManager {
    private MusicDbHelper mDbHelper;
    private static MusicDbManager sInstace;

    private MusicDbManager() {
        mDbHelper = new MusicDbHelper();
    }

    public static MusicDbManager getInstace() {
        if (sInstace == null)
            synchronized (MusicDbManager.class) {// 为了在高并发的情况下只创建一次对象
                if (sInstace == null) {
                    sInstace = new MusicDbManager();
                }
            }
        return sInstace;
    }

    public void save(LiveMusicBean bean) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Whether a row exists depends only on whether this query returns a row. The bean's
            // song hash is used as the id column.
            Cursor cursor = db.rawQuery("SELECT * FROM music WHERE id=?",
                    new String[]{bean.getSong_hash()});

            boolean exists = cursor.moveToNext();
            cursor.close();
            if (exists) {//更新歌曲
                SQLiteStatement stat = db.compileStatement(
                        "UPDATE music SET name=?,artist=? WHERE id=?"
                );
                db.beginTransaction();
                try {
                    stat.bindString(1, bean.getSongname());
                    stat.bindString(2, bean.getSingername());
                    // The id is bound third because it fills the WHERE placeholder, which comes
                    // after the two SET values.
                    stat.bindString(3, bean.getSong_hash());
                    stat.executeUpdateDelete();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } else {//保存歌曲
                SQLiteStatement stat = db.compileStatement(
                        "INSERT INTO music VALUES(?, ?, ?)"
                );
                db.beginTransaction();
                try {
                    stat.bindString(1, bean.getSong_hash());
                    stat.bindString(2, bean.getSongname());
                    stat.bindString(3, bean.getSingername());
                    stat.executeInsert();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            }

        }
    }

    public List<LiveMusicBean> queryList() {
        // The list stays null when the database is not open, so callers can get null instead of an
        // empty list.
        List<LiveMusicBean> list = null;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = null;
            list = new ArrayList<>();
            try {
                cursor = db.rawQuery("SELECT * FROM music", null);
                while (cursor.moveToNext()) {
                    LiveMusicBean bean = new LiveMusicBean();
                    bean.setSong_hash(cursor.getString(cursor.getColumnIndex("id")));
                    bean.setSongname(cursor.getString(cursor.getColumnIndex("name")));
                    bean.setSingername(cursor.getString(cursor.getColumnIndex("artist")));
                    // Every entry read back from the table gets a progress of 100.
                    bean.setProgress(100);

                    list.add(bean);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // Closing here, inside finally, still runs if reading a row throws.
                db.close();
            }
        }

        return list;
    }

    public void delete(String id) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (db.isOpen()) {
            try {
                // If no row has this id, nothing is deleted and no error is raised.
                db.execSQL("DELETE FROM music WHERE id=?", new Object[]{id});
            } finally {
                db.close();
            }
        }
    }
}
