// Replacement for the unavailable com.xiaotian utility library: paging list views with a loading/empty view, written from their callers.
package com.xiaotian.view.pullrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView with the loading/empty view; its adapter is a PullRefreshAdapterAbsListView. The
 * column count is android:numColumns from the layout, 4 when not given.
 */
public class PullRefreshGridView extends AbsPullRefreshListView<AbsPullListView<?>> {

    public PullRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs, new AbsPullListView<>(context, createGridView(context, attrs)));
    }

    private static GridView createGridView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.numColumns});
        gridView.setNumColumns(array.getInt(0, 4));
        array.recycle();
        return gridView;
    }
}
