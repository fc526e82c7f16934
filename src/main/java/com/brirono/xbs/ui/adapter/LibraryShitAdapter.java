/*
 * Lists saved library bookmarks in a RecyclerView: each row shows a time plus either its text
 * content or, when the content is empty, an image loaded with Glide. Tapping the row opens
 * LibraryDetailActivity with the item's id, title and page. Tapping the delete icon opens a
 * confirm dialog. The adapter fields selectedPosition and selectedId are shared by all holders and
 * carry the item from the holder to the dialog. On confirm, the dialog removes that item from the
 * list and from the "library" table, deleting by id, and then shows emptyView.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.doc.LibraryShit;
import com.brirono.xbs.util.db.BookMarkDbHelper;
import com.brirono.xbs.ui.activity.doc.LibraryDetailActivity;
import com.brirono.xbs.ui.activity.LibraryShitActivity;

import java.util.List;

public class LibraryShitAdapter extends RecyclerView.Adapter<LibraryShitAdapter.LibraryViewHolder> {
    private List<LibraryShit> shits;
    private LibraryShitActivity activity;
    private BookMarkDbHelper dbHelper;
    /**
     * Shared by every holder and overwritten on each bind and each delete click. The dialog
     * removes whatever position and id were written last.
     */
    private int selectedPosition;
    private String selectedId;
    private TextView emptyView;

    public LibraryShitAdapter(List<LibraryShit> shits, LibraryShitActivity activity, BookMarkDbHelper dbHelper, TextView emptyView) {
        this.shits = shits;
        this.activity = activity;
        this.dbHelper = dbHelper;
        this.emptyView = emptyView;
    }

    @Override
    public LibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(LibraryViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so bindItem is never called.
        return shits == null ? 0 : shits.size();
    }

    public LibraryViewHolder inflateViewHolder(ViewGroup parent, int i) {
        // Inflated against the parent with attachToRoot false, so the row gets RecyclerView layout
        // params without being added to the parent twice.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_shit, parent, false);
        LibraryViewHolder viewHolder = new LibraryViewHolder(itemView);
        return viewHolder;
    }

    public void bindItem(LibraryViewHolder viewHolder, int position) {
        LibraryShit shit = shits.get(position);
        viewHolder.bind(shit, position);
    }

    /**
     * Each holder keeps its own copy of the bound item's id, title and page. Its click handlers
     * therefore use the row it currently shows, not a lookup by position.
     */
    public class LibraryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView contentView;
        private TextView timeView;
        private ImageView libraryIcon;
        private ImageView deleteIcon;
        private LinearLayout libraryLayout;

        private String libraryId;
        private String libraryTitle;
        private int libraryPage;

        public LibraryViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_content);
            timeView = itemView.findViewById(R.id.tv_time);
            libraryIcon = itemView.findViewById(R.id.icon_library);
            deleteIcon = itemView.findViewById(R.id.icon_delete);
            libraryLayout = itemView.findViewById(R.id.ll_library);

            // One listener serves both views, and onClick tells them apart by view id.
            deleteIcon.setOnClickListener(this);
            libraryLayout.setOnClickListener(this);
        }

        public void bind(LibraryShit shit, int position) {
            if (null == shit) return;
            // Binding also moves the shared selection to this row. After scrolling, it therefore
            // points at the most recently bound row until a delete click overrides it.
            selectedPosition = position;

            libraryId = shit.getId();
            selectedId = libraryId;

            libraryTitle = shit.getTitle();
            libraryPage = shit.getPage();

            String content = shit.getContent();
            String time = shit.getTime();
            String url = shit.getUrl();

            timeView.setText(time);
            // Text content wins. With null or empty content, the image is shown and loaded from
            // url instead. The unused view is hidden either way, so a recycled holder never shows
            // both.
            if (!TextUtils.isEmpty(content)) {
                contentView.setVisibility(View.VISIBLE);
                libraryIcon.setVisibility(View.GONE);
                contentView.setText(content);
            } else {
                contentView.setVisibility(View.GONE);
                libraryIcon.setVisibility(View.VISIBLE);
                Glide.with(activity).load(url).into(libraryIcon);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.icon_delete:
                    // delete the clicked item, not the last bound one
                    int clickedPosition = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while a layout pass is pending, for
                    // example right after a removal. In that case the previous shared selection is
                    // kept.
                    if (clickedPosition != RecyclerView.NO_POSITION) {
                        selectedPosition = clickedPosition;
                        selectedId = libraryId;
                    }
                    showDeleteDialog();
                    break;
                case R.id.ll_library:
                    // The detail screen receives the three values as extras under the keys
                    // LIBRARY_ID, FILE_TITLE and FILE_PAGE.
                    Intent intent = new Intent(activity, LibraryDetailActivity.class);
                    intent.putExtra("LIBRARY_ID", libraryId);
                    intent.putExtra("FILE_TITLE", libraryTitle);
                    intent.putExtra("FILE_PAGE", libraryPage);
                    activity.startActivity(intent);
                    break;
            }
        }
    }

    private void showDeleteDialog() {
        // The dialog is shown first and its custom layout is set on the window afterwards, because
        // AlertDialog installs its own content when shown and would replace a layout set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Translucent_NoTitle).create();
        dialog.show();
        // Touches outside the dialog do not close it; only the buttons or the back key do.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setContentView(com.brirono.xbs.R.layout.view_dialog2);
        // These lookups only succeed after setContentView, because the views come from
        // view_dialog2.
        TextView contentTxt = dialog.findViewById(R.id.tv_content);
        contentTxt.setText("是否要删除标签?");

        View cancelTxt = dialog.findViewById(R.id.tv_cancel);
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        View sureyTxt = dialog.findViewById(R.id.tv_sure);
        sureyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // The in-memory list is changed first and the whole list redrawn. The database row
                // is then deleted by id, passed as a bound argument to the "id=?" clause.
                shits.remove(selectedPosition);
                notifyDataSetChanged();

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("library", "id=?", new String[]{selectedId});

                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }
}
