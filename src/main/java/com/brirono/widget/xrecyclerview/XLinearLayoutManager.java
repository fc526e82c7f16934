package com.brirono.widget.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 纵向线性布局管理器（XRecyclerView及嵌套列表使用）
 */
public class XLinearLayoutManager extends LinearLayoutManager {

    public XLinearLayoutManager(Context context) {
        super(context);
    }
}
