/*
 * Shows the stored entries for one library id, read from the local "LibraryShit.db" database.
 * onCreate first builds the views and the database helper in initViews. It then calls loadShits,
 * which queries the "library" table for rows whose id matches the intent's "LibraryId" extra,
 * turns each row into a LibraryShit, and switches between the list and an empty hint. The same
 * helper and hint view are passed to LibraryShitAdapter, which renders the rows.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.doc.LibraryShit;
import com.brirono.xbs.util.db.BookMarkDbHelper;
import com.brirono.xbs.ui.adapter.LibraryShitAdapter;

import java.util.ArrayList;
import java.util.List;

public class LibraryShitActivity extends BaseActivity implements View.OnClickListener {
    private BookMarkDbHelper database;
    private RecyclerView shitList;
    private List<LibraryShit> shits;
    private LibraryShitAdapter shitAdapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_shit);
        initViews();
        loadShits();
    }

    private void initViews() {
        // Helper for the database file "LibraryShit.db" at schema version 1; the same instance is
        // later handed to the adapter.
        database = new BookMarkDbHelper(this, "LibraryShit.db", null, 1);
        emptyView = (TextView) findView(R.id.tv_shit);
        shits = new ArrayList<>();
        shitList = (RecyclerView) findView(R.id.rv_shit);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(OrientationHelper.VERTICAL);
        shitList.setLayoutManager(manager);
        findView(R.id.icon_library_back).setOnClickListener(this);
    }

    private void loadShits() {
        Intent intent = getIntent();
        String libraryId = intent.getStringExtra("LibraryId");
        // Each value below is looked up by column name, so the order of the projection does not
        // matter.
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = db.query("library",
                new String[]{"id", "title", "content", "time", "pages", "url"},
                "id=?",
                new String[]{libraryId},
                null,
                null,
                null);
        // moveToFirst is false when no row matches, which skips the loop and leaves shits empty.
        // For example, two matching rows give two entries and hide the empty hint.
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                int pages = cursor.getInt(cursor.getColumnIndex("pages"));
                LibraryShit shit = new LibraryShit(id, title, content, time, pages, url);
                shits.add(shit);
            } while (cursor.moveToNext());
        }
        // Closed before the visibility check; by this point the list already holds every value
        // that was read.
        cursor.close();
        if (shits.size() > 0) {
            emptyView.setVisibility(View.GONE);
            shitList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            shitList.setVisibility(View.GONE);
        }
        // The adapter is created only after the query, so it starts with the full list.
        shitAdapter = new LibraryShitAdapter(shits, this, database, emptyView);
        shitList.setAdapter(shitAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_library_back:
                finish();
                break;
        }
    }
}
