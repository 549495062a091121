/*
 * Adapts PullToRefreshBase to a ListView it builds itself: a scroll listener set in the
 * constructor asks the base to load more once the last row is on screen, and isReadyForPullDown
 * tells the base's touch handling when the list sits at its very top.
 */
package com.norvivik.doyao.body.i.activities.customview.pullreflash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * A ListView that refreshes on a drag down at its top and, with scroll-load enabled, loads more
 * when its last item comes into view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting the listener here replaces any OnScrollListener set on the list before, and one
        // set later by a caller would replace this one and end scroll-load.
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount > 0 keeps an empty list from loading more. Example: first 10, 8
                // visible, 18 total gives 18 >= 18, so loadMore runs, and the base drops repeats
                // while a load is pending.
                if (isScrollLoadEnabled() && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        // An empty or adapter-less list counts as being at its top, so a drag down still refreshes
        // it.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // At the top only when row 0 is the first child shown and its top edge has not scrolled
        // above the top padding.
        return list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }
}
