// Replacement for the unavailable com.xiaotian utility library: paging list views with a loading/empty view, written from their callers.
package com.xiaotian.view.pullrefresh;

import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A paging RecyclerView adapter that attaches itself to the view given to its constructor.
 * Pages are 1-based: loadingPageData(page, pageSize) asks the subclass for a page, and the
 * subclass answers with onLoadingSuccess or onLoadingFail. Page 1 replaces the list, later pages
 * append to it, and a page shorter than pageSize means there is no more data. Scrolling to the
 * end loads the next page.
 */
public abstract class PullRefreshAdapterRecycleView<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "PullRefreshAdapter";
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int FOOTER_NONE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_NO_MORE = 2;
    private static final int FOOTER_FAILED = 3;

    private final AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>> view;
    private final List<T> listData;
    private int pageSize = 20;
    private boolean showNoMoreView = true;
    private int loadedPage;
    private int requestedPage;
    private boolean hasMore = true;
    private int footer = FOOTER_NONE;

    public PullRefreshAdapterRecycleView(AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>> view, List<T> data) {
        this.view = view;
        this.listData = data != null ? data : new ArrayList<T>();
        view.getListView().getRecyclerView().setAdapter(this);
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

    public abstract RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType);

    /** Loads the given 1-based page, then calls onLoadingSuccess or onLoadingFail. */
    public abstract void loadingPageData(int page, int pageSize);

    /** Binds one item; the base does nothing. */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, T item) {
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean getShowNoMoreView() {
        return showNoMoreView;
    }

    public void setShowNoMoreView(boolean showNoMoreView) {
        this.showNoMoreView = showNoMoreView;
        notifyDataSetChanged();
    }

    /** The backing list; changes to it show after notifyDataSetChanged(). */
    public List<T> getListData() {
        return listData;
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

    /** Loads the list again from the first page. */
    public void reLoadingPageData() {
        loadingFirstPageData();
    }

    void loadingNextPageData() {
        if (requestedPage != 0 || !hasMore || loadedPage < 1) return;
        requestedPage = loadedPage + 1;
        footer = FOOTER_LOADING;
        notifyDataSetChanged();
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
        footer = hasMore ? FOOTER_NONE : FOOTER_NO_MORE;
        notifyDataSetChanged();
        showState();
    }

    public void onLoadingFail(Exception e) {
        Log.w(TAG, "loading page " + requestedPage + " failed", e);
        requestedPage = 0;
        if (listData.isEmpty()) {
            view.showError(e == null ? null : e.getMessage());
        } else {
            footer = FOOTER_FAILED;
            notifyDataSetChanged();
        }
    }

    public void appendItem(T item) {
        listData.add(item);
        notifyDataSetChanged();
        showState();
    }

    public void remove(T item) {
        listData.remove(item);
        notifyDataSetChanged();
        showState();
    }

    private void showState() {
        if (listData.isEmpty()) {
            view.showEmpty();
        } else {
            view.showContent();
        }
    }

    private boolean hasFooter() {
        if (listData.isEmpty()) return false;
        return footer == FOOTER_LOADING || footer == FOOTER_FAILED || (footer == FOOTER_NO_MORE && showNoMoreView);
    }

    @Override
    public int getItemCount() {
        return listData.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= listData.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView text = new TextView(parent.getContext());
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            text.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            int padding = AbsPullRefreshListView.dp(parent.getContext(), 12);
            text.setPadding(padding, padding, padding, padding);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FooterHolder(text);
        }
        return getItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            TextView text = (TextView) holder.itemView;
            if (footer == FOOTER_LOADING) {
                text.setText("正在加载…");
            } else if (footer == FOOTER_FAILED) {
                text.setText("加载失败 滑到底部重试");
            } else {
                text.setText("没有更多了");
            }
            return;
        }
        onBindViewHolder(holder, listData.get(position));
    }

    private static final class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(TextView itemView) {
            super(itemView);
        }
    }
}
