package com.norvivik.doyao.body.i.activities.customview.pullreflash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivik.doyao.body.i.R;

/**
 * A refreshable view under a small "last updated" header. Dragging down at its top calls
 * onPullDownToRefresh; with scroll-load, reaching the end (see the subclass) calls
 * onPullUpToRefresh while there is more data. Each call waits for its ...RefreshComplete.
 * Loading by dragging up is not offered (its one caller turns it off).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private final TextView header;
    private final T refreshableView;
    private final int touchSlop;
    private OnRefreshListener<T> listener;
    private boolean scrollLoadEnabled;
    private boolean hasMoreData = true;
    private boolean pullingDown;
    private boolean pullingUp;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context);

    /** Whether the view shows its start, so that a drag down refreshes. */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /** Drag-up loading is not offered, so only false is meaningful. */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        this.scrollLoadEnabled = scrollLoadEnabled;
    }

    protected boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void setLastUpdatedLabel(String label) {
        header.setText(getContext().getString(R.string.body_uc__pull_last_updated, label));
        header.setVisibility(VISIBLE);
    }

    public void onPullDownRefreshComplete() {
        pullingDown = false;
    }

    public void onPullUpRefreshComplete() {
        pullingUp = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return event.getY() - downY > touchSlop && isReadyForPullDown();
        }
        return false;
    }

    /** Gets the rest of a drag taken over above (or one no child wanted); the release decides. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getY() - downY > touchSlop && isReadyForPullDown()) {
            refresh();
        }
        return true;
    }

    private void refresh() {
        if (!pullingDown && listener != null) {
            pullingDown = true;
            listener.onPullDownToRefresh(this);
        }
    }

    /** Asks the listener for more data, unless there is none or a load is running. */
    protected void loadMore() {
        if (hasMoreData && !pullingUp && listener != null) {
            pullingUp = true;
            listener.onPullUpToRefresh(this);
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
