/*
 * Lists files with their name and formatted size, and acts as a single-choice picker. A tap on a
 * row or on its radio button records that file's path, length and name in the public fields and
 * redraws every row. The radio button of each row is then checked only when its absolute path
 * equals selectedPath. Callers read the three public fields after the user has chosen.
 */
package com.brirono.xbs.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirono.common.FileUtils;
import com.brirono.xbs.R;

import java.io.File;
import java.util.List;

/**
 * Files found on the device, one of which can be chosen; the choice is kept in selectedPath,
 * selectedSize (bytes) and selectedName.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileHolder> {
    private List<File> files;
    /**
     * Null until the first tap, so no row starts checked; it is the only field that drives the
     * check state.
     */
    public String selectedPath;
    /**
     * Captured with file.length() at the moment of the tap, not at bind time.
     */
    public long selectedSize;
    public String selectedName;

    /**
     * Swaps in a new list by reference and redraws all rows; the current selection is kept even if
     * its file is no longer listed.
     */
    public void setFiles(List<File> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_list, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        File file = files.get(position);
        holder.name.setText(file.getName());
        holder.size.setText(FileUtils.formatSize(file.length()));
        // Comparing each row's path against one selectedPath makes the radio buttons behave as one
        // group across recycled rows.
        holder.check.setChecked(file.getAbsolutePath().equals(selectedPath));
        // notifyDataSetChanged re-binds every visible row, which clears the old check and sets the
        // new one in a single pass.
        View.OnClickListener choose = v -> {
            selectedPath = file.getAbsolutePath();
            selectedSize = file.length();
            selectedName = file.getName();
            notifyDataSetChanged();
        };
        holder.itemView.setOnClickListener(choose);
        // The radio button gets the same listener, because its own click would otherwise toggle it
        // without updating the selection fields.
        holder.check.setOnClickListener(choose);
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        final TextView name, size;
        final RadioButton check;

        FileHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.file_name);
            size = itemView.findViewById(R.id.file_size);
            check = itemView.findViewById(R.id.file_check);
        }
    }
}
