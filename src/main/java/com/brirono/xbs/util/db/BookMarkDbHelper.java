/*
 * Creates the bookmarks table the first time the database is opened through this helper, and
 * rebuilds it whenever the version passed to the constructor rises.
 */
package com.brirono.xbs.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local bookmarks of documents: table "library", one row per document (id) with its title,
 * the marked text or picture url, the page and when it was marked.
 */
public class BookMarkDbHelper extends SQLiteOpenHelper {

    public BookMarkDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE library (id TEXT PRIMARY KEY, title TEXT, content TEXT, time TEXT, pages INTEGER, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored bookmark: the table is dropped and created
        // again empty, with no migration of old rows.
        db.execSQL("DROP TABLE IF EXISTS library");
        onCreate(db);
    }
}
