// Replacement for the unavailable com.xiaotian utility library: paging list views with a loading/empty view, written from their callers.
package com.xiaotian.view.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps an AbsListView of type T with a footer line below it, and reports when the user has
 * scrolled the list to its end.
 */
public class AbsPullListView<T extends AbsListView> extends LinearLayout {

    private final T listView;
    private final TextView footer;

    AbsPullListView(Context context, T listView) {
        super(context);
        setOrientation(VERTICAL);
        this.listView = listView;
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        footer.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        int padding = AbsPullRefreshListView.dp(context, 10);
        footer.setPadding(padding, padding, padding, padding);
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    T getAbsListView() {
        return listView;
    }

    /** Shows the text below the list, or hides the footer when text is null. */
    void setFooterText(CharSequence text) {
        footer.setText(text);
        footer.setVisibility(text == null ? GONE : VISIBLE);
    }

    /** Runs the listener each time a user scroll settles with no more content below. */
    void setOnScrollEndListener(final Runnable listener) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && !view.canScrollVertically(1)) {
                    listener.run();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
}
