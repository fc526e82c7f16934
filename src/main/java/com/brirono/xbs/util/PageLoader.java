/*
 * Turns the result of one paged request into a fixed order of callback steps. Screens override
 * only the steps they use, since every one has an empty default. Empty, first-page and next-page
 * results are told apart first. A short or empty page then signals the end of the list. onFinished
 * always runs last, whatever the data.
 */
package com.brirono.xbs.util;

import java.util.List;

/**
 * Sorts one received page of a paged list for its screen: page 1 replaces the rows, a later page
 * is appended, and a page shorter than the page size ends the list.
 */
public class PageLoader {
    private final int pageIndex;
    private final int pageSize;
    private final List<?> data;

    public PageLoader(int pageIndex, int pageSize, List<?> data) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.data = data;
    }

    /**
     * Empty or null data reports onEmpty whatever the page index, and then also reaches the
     * end-of-list step.
     */
    public void load(PageCallback callback) {
        if (data == null || data.isEmpty()) {
            callback.onEmpty();
        } else if (pageIndex == 1) {
            callback.onFirstPage();
            // Page 1 fires both onFirstPage and onRefreshed, one after the other, so either name
            // can be used.
            callback.onRefreshed();
        } else {
            callback.onNextPage();
            // A later page fires onNextPage and then onLoadedMore.
            callback.onLoadedMore();
        }
        // For example, with pageSize 10, 3 rows fire onNoMoreData(true) and then
        // onLoadingChanged(true); 10 rows fire neither.
        if (data == null || data.size() < pageSize) {
            callback.onNoMoreData(true);
            callback.onLoadingChanged(true);
        }
        // Runs after every other step on every call, so it suits work that must happen once per
        // response.
        callback.onFinished();
    }

    /** Screens override the steps they handle (each under the name they use). */
    public interface PageCallback {
        default void onEmpty() {}
        default void onFirstPage() {}
        default void onRefreshed() {}
        default void onNextPage() {}
        default void onLoadedMore() {}
        default void onNoMoreData(boolean isNoMoreData) {}
        default void onLoadingChanged(boolean loading) {}
        default void onFinished() {}
    }
}
