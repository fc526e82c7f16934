/*
 * Lists files with name, size and type icon and lets the user pick one, marking it with a check
 * box. A tap records the row position as the single selection, stores that file's absolute path,
 * size and base name in public fields for the caller to read, and redraws all rows so only the
 * chosen one stays checked. Sizes come from FileUtils.getFolderSize both when a row is bound and
 * when it is tapped. The icon is chosen from the path's ending.
 */
package com.brirono.xbs.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.common.FileUtils;
import com.brirono.xbs.R;

import java.io.File;
import java.util.List;

/**
 * 文件选择适配器
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileHolder> {
    /**
     * These three public fields describe the last tapped file and keep their defaults, 0 and null,
     * until the first tap.
     */
    public long fileSize;                              //文件的大小
    public String fileName;                            //文件的名称
    public String filePath;                            //文件的路径
    /**
     * -1 matches no row because positions start at 0, so nothing is checked until a tap.
     */
    private int selectedPosition = -1;                  //选中的位置
    private List<File> files;                          //文件列表

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FileAdapter(List<File> files) {
        this.files = files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    /** 创建自定义ViewHolder */
    public FileHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
        FileHolder holder = new FileHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }
    /** 绑定自定义ViewHolder */
    public void bindHolder(FileHolder holder, int position) {
        final File file = files.get(position);
        holder.bind(position, file.getAbsolutePath());
        // The file and position captured here are those of this bind; each bind replaces the
        // listener set on the recycled row.
        holder.itemView.setOnClickListener(v -> {
            onItemClick(file, position, v);
        });
    }

    private void onItemClick(File file, int position, View v) {
        loadFileInfo(file);                //加载文件信息
        selectedPosition = position;         //选中的位置
        // A full redraw is needed because the row checked before must also be rebound to clear its
        // check box, not just the new one.
        notifyDataSetChanged();
    }
    /** 加载文件信息 */
    private void loadFileInfo(File file) {
        try {
            filePath = file.getAbsolutePath();          //文件的绝对路径
            fileSize = FileUtils.getFolderSize(file);     //文件的大小
            // For a path such as /sdcard/docs/report.v2.pdf, index is the last slash, name becomes
            // report.v2.pdf and splitting keeps report; a name with no dot is kept whole. The dot
            // is escaped because split takes a regular expression.
            int index = filePath.lastIndexOf("/");
            String name = filePath.substring(index + 1);
            fileName = name.split("\\.")[0];            //文件的名称
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /** 自定义ViewHolder */
    public class FileHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;              //文件名称
        public final TextView sizeView;              //文件大小
        public final ImageView icon;                 //文件类型图标
        public final RelativeLayout choiceLayout;    //选择布局
        public final CheckBox checkBox;              //选择框

        /**初始化ViewHolder **/
        public FileHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_fileName);
            sizeView = (TextView) itemView.findViewById(R.id.tv_file_size);
            icon = (ImageView) itemView.findViewById(R.id.icon_file);
            choiceLayout = (RelativeLayout) itemView.findViewById(R.id.rl_file_choice);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_file);
        }
        /**绑定自定义ViewHolder  */
        public void bind(int position, String path) {
            // The check state is set on every bind so a recycled holder does not keep a tick from
            // the row it showed before.
            boolean checked = position == selectedPosition;     //判断该文件是否被选中
            checkBox.setChecked(checked);
            try {
                int index = path.lastIndexOf("/");
                String name = path.substring(index + 1);
                nameView.setText(name);                               //文件名称
                String sizeStr = FileUtils.formatSize(FileUtils.getFolderSize(files.get(position)));
                sizeView.setText(sizeStr);                            //文件大小
                //文件图标
                if (path.endsWith(".doc") || path.endsWith(".docx")) {
                    icon.setImageResource(R.drawable.icon_word);
                } else
                if (path.endsWith(".pdf")) {
                    icon.setImageResource(R.drawable.icon_pdf);
                } else
                if (path.endsWith(".xlsx") || path.endsWith(".xls")) {
                    icon.setImageResource(R.drawable.icon_excel);
                } else
                if (path.endsWith(".pptx") || path.endsWith(".ppt")) {
                    icon.setImageResource(R.drawable.icon_ppt);
                } else {
                    icon.setImageResource(R.drawable.icon_common_file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
