/*
 * Sorts the result of one paged request into callback steps: empty, first page or next page, then
 * end-of-list when the page came back short.
 */
package com.brirono.xbs.util;

import java.util.List;

/**
 * Sorts one received page of a paged list for its screen: page 1 replaces the rows, a later page
 * is appended, an empty answer is reported, and a page shorter than the page size ends the list.
 */
public class PageHelper {
    private final int pageIndex;
    private final int pageSize;
    private final List<?> data;

    public PageHelper(int pageIndex, int pageSize, List<?> data) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.data = data;
    }

    public void handle(Callback callback) {
        // An empty or null page reports onEmpty on every page, including page 1, and then also
        // reaches onNoMoreData below.
        if (data == null || data.isEmpty()) {
            callback.onEmpty();
        } else if (pageIndex == 1) {
            callback.onFirstPage();
        } else {
            callback.onNextPage();
        }
        // With pageSize 10, a page 2 of 4 rows gives onNextPage and then onNoMoreData(true); a
        // full 10 rows gives no end signal. The flag passed is always true.
        if (data == null || data.size() < pageSize) {
            callback.onNoMoreData(true);
        }
    }

    public interface Callback {
        void onEmpty();

        void onFirstPage();

        void onNextPage();

        void onNoMoreData(boolean noMore);
    }
}
