// Replacement for the unavailable com.xiaotian utility library: paging list views with a loading/empty view, written from their callers.
package com.xiaotian.view.pullrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical RecyclerView list with the loading/empty view; its adapter is a
 * PullRefreshAdapterRecycleView.
 */
public class PullRefreshRecycleView extends AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>> {

    private RecyclerView.ItemDecoration divider;

    public PullRefreshRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs, new AbsPullRecycleView<>(context, createRecyclerView(context)));
    }

    private static RecyclerView createRecyclerView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        return recyclerView;
    }

    /**
     * Draws a line of dividerPx height in the given colour between rows, replacing any line set
     * before.
     */
    public void setItemDecoration(final int dividerPx, int color) {
        RecyclerView recyclerView = getListView().getRecyclerView();
        if (divider != null) recyclerView.removeItemDecoration(divider);
        final Paint paint = new Paint();
        paint.setColor(color);
        divider = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                outRect.set(0, 0, 0, position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1 ? dividerPx : 0);
            }

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(child);
                    if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) continue;
                    float top = child.getBottom() + child.getTranslationY();
                    canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + dividerPx, paint);
                }
            }
        };
        recyclerView.addItemDecoration(divider);
    }
}
