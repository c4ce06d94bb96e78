// Replacement for the unavailable com.xiaotian utility library: paging list views with a loading/empty view, written from their callers.
package com.xiaotian.view.pullrefresh;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a RecyclerView of type T and reports when the user has scrolled it to its end.
 */
public class AbsPullRecycleView<T extends RecyclerView> extends FrameLayout {

    private final T recyclerView;

    AbsPullRecycleView(Context context, T recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    T getRecyclerView() {
        return recyclerView;
    }

    /** Runs the listener each time a user scroll settles with no more content below. */
    void setOnScrollEndListener(final Runnable listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !view.canScrollVertically(1)) {
                    listener.run();
                }
            }
        });
    }
}
