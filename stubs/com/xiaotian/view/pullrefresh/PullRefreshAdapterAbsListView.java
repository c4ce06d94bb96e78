// Replacement for the unavailable com.xiaotian utility library: paging list views with a loading/empty view, written from their callers.
package com.xiaotian.view.pullrefresh;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A paging adapter for a list or grid that attaches itself to the view given to its constructor.
 * Pages are 1-based: loadingPageData(page, pageSize) asks the subclass for a page, and the
 * subclass answers with onLoadingSuccess or onLoadingFail. Page 1 replaces the list, later pages
 * append to it, and a page shorter than pageSize means there is no more data. Scrolling to the
 * end loads the next page.
 */
public abstract class PullRefreshAdapterAbsListView<T> extends BaseAdapter {

    private static final String TAG = "PullRefreshAdapter";

    private final AbsPullRefreshListView<AbsPullListView<?>> view;
    private final List<T> listData;
    private int pageSize = 20;
    private boolean showNoMoreView = true;
    private int loadedPage;
    private int requestedPage;
    private boolean hasMore = true;

    public PullRefreshAdapterAbsListView(AbsPullRefreshListView<AbsPullListView<?>> view, List<T> data) {
        this.view = view;
        this.listData = data != null ? data : new ArrayList<T>();
        view.getListView().getAbsListView().setAdapter(this);
        view.getListView().setOnScrollEndListener(new Runnable() {
            @Override
            public void run() {
                loadingNextPageData();
            }
        });
        view.setOnReloadListener(new Runnable() {
            @Override
            public void run() {
                initializingData();
            }
        });
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    /** Loads the given 1-based page, then calls onLoadingSuccess or onLoadingFail. */
    public abstract void loadingPageData(int page, int pageSize);

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean getShowNoMoreView() {
        return showNoMoreView;
    }

    public void setShowNoMoreView(boolean showNoMoreView) {
        this.showNoMoreView = showNoMoreView;
        if (!showNoMoreView && requestedPage == 0) view.getListView().setFooterText(null);
    }

    /** Shows the loading state and loads the first page. */
    public void initializingData() {
        view.showLoading();
        loadingFirstPageData();
    }

    public void loadingFirstPageData() {
        requestedPage = 1;
        hasMore = true;
        if (listData.isEmpty()) view.showLoading();
        loadingPageData(1, pageSize);
    }

    void loadingNextPageData() {
        if (requestedPage != 0 || !hasMore || loadedPage < 1) return;
        requestedPage = loadedPage + 1;
        view.getListView().setFooterText("正在加载…");
        loadingPageData(requestedPage, pageSize);
    }

    /** Takes the requested page; null counts as an empty page. */
    public void onLoadingSuccess(List<T> data) {
        int page = requestedPage == 0 ? 1 : requestedPage;
        requestedPage = 0;
        List<T> items = data != null ? new ArrayList<T>(data) : new ArrayList<T>();
        if (page == 1) listData.clear();
        listData.addAll(items);
        loadedPage = page;
        hasMore = items.size() >= pageSize;
        view.getListView().setFooterText(!hasMore && showNoMoreView && !listData.isEmpty() ? "没有更多了" : null);
        notifyDataSetChanged();
        if (listData.isEmpty()) {
            view.showEmpty();
        } else {
            view.showContent();
        }
    }

    public void onLoadingFail(Exception e) {
        Log.w(TAG, "loading page " + requestedPage + " failed", e);
        requestedPage = 0;
        if (listData.isEmpty()) {
            view.getListView().setFooterText(null);
            view.showError(e == null ? null : e.getMessage());
        } else {
            view.getListView().setFooterText("加载失败 滑到底部重试");
        }
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public T getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }
}
