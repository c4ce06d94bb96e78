// Replacement for the unavailable com.xiaotian utility library: paging list views with a loading/empty view, written from their callers.
package com.xiaotian.view.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A frame holding a list view of type T and, over it, a loading view that shows a spinner while
 * the first page loads and an image, hint and reload button when there is no data or loading
 * failed. The adapter attached to the list drives which of them is shown.
 */
public abstract class AbsPullRefreshListView<T extends View> extends FrameLayout {

    private final T listView;
    private final LoadingView loadingView;
    private Runnable reloadListener;

    protected AbsPullRefreshListView(Context context, AttributeSet attrs, T listView) {
        super(context, attrs);
        this.listView = listView;
        this.loadingView = new LoadingView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView.setVisibility(GONE);
        OnClickListener reload = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reloadListener != null && loadingView.progress.getVisibility() != VISIBLE) {
                    reloadListener.run();
                }
            }
        };
        loadingView.setOnClickListener(reload);
        loadingView.emptyBtn.setOnClickListener(reload);
    }

    public LoadingView getLoadingView() {
        return loadingView;
    }

    T getListView() {
        return listView;
    }

    /** Called when the user asks for a reload from the empty or error state. */
    void setOnReloadListener(Runnable listener) {
        reloadListener = listener;
    }

    void showLoading() {
        loadingView.show(true, false, null);
        listView.setVisibility(INVISIBLE);
    }

    void showEmpty() {
        loadingView.show(false, false, null);
        listView.setVisibility(INVISIBLE);
    }

    void showError(String message) {
        loadingView.show(false, true, message);
        listView.setVisibility(INVISIBLE);
    }

    void showContent() {
        loadingView.setVisibility(GONE);
        listView.setVisibility(VISIBLE);
    }

    static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * The loading and empty view: a spinner, or the empty image, hint text and reload button.
     * The caller styles the image, hint and button; this class only shows or hides their group.
     */
    public static class LoadingView extends LinearLayout {

        private final ProgressBar progress;
        private final LinearLayout emptyGroup;
        private final ImageView emptyImageView;
        private final TextView emptyHint;
        private final TextView errorHint;
        private final TextView emptyBtn;

        LoadingView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            int padding = dp(context, 24);
            setPadding(padding, padding, padding, padding);

            progress = new ProgressBar(context);
            addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            emptyGroup = new LinearLayout(context);
            emptyGroup.setOrientation(VERTICAL);
            emptyGroup.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(emptyGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            emptyImageView = new ImageView(context);
            emptyGroup.addView(emptyImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            emptyHint = hintView(context);
            emptyHint.setText("暂无数据");
            emptyGroup.addView(emptyHint, hintParams(context));

            errorHint = hintView(context);
            emptyGroup.addView(errorHint, hintParams(context));

            emptyBtn = new TextView(context);
            emptyBtn.setText("重新加载");
            emptyBtn.setGravity(Gravity.CENTER);
            emptyBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            emptyBtn.setPadding(dp(context, 24), dp(context, 8), dp(context, 24), dp(context, 8));
            emptyBtn.setClickable(true);
            LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            buttonParams.topMargin = dp(context, 16);
            emptyGroup.addView(emptyBtn, buttonParams);
        }

        public ImageView getEmptyImageView() {
            return emptyImageView;
        }

        public TextView getEmptyHint() {
            return emptyHint;
        }

        public View getEmptyBtn() {
            return emptyBtn;
        }

        void show(boolean loading, boolean failed, String message) {
            setVisibility(VISIBLE);
            progress.setVisibility(loading ? VISIBLE : GONE);
            emptyGroup.setVisibility(loading ? GONE : VISIBLE);
            emptyHint.setVisibility(failed ? GONE : VISIBLE);
            errorHint.setVisibility(failed ? VISIBLE : GONE);
            if (failed) {
                errorHint.setText(message == null || message.isEmpty() ? "加载失败 点击重试" : "加载失败 点击重试\n" + message);
            }
        }

        private static TextView hintView(Context context) {
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            return view;
        }

        private static LayoutParams hintParams(Context context) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(context, 12);
            return params;
        }
    }
}
