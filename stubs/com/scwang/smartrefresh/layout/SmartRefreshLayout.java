/*
 * Calls onLoadMore once when a move pulls up past the touch slop while the first child cannot
 * scroll further down; finishLoadMore allows the next call.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.constant.RefreshState;

import app.refresh.listener.LoadMoreListener;
import i7.RefreshLayout;

/**
 * Replacement for SmartRefreshLayout (not served): a frame around one scrolling child that asks
 * its LoadMoreListener for more when the child is pulled up past its end.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private LoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private RefreshState state = RefreshState.None;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefreshLayout setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RefreshLayout finishLoadMore(boolean success) {
        state = RefreshState.LoadFinish;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && downY - event.getY() > touchSlop) {
            View content = getChildCount() > 0 ? getChildAt(0) : null;
            if (enableLoadMore && loadMoreListener != null && state != RefreshState.Loading
                    && content != null && !content.canScrollVertically(1)) {
                state = RefreshState.Loading;
                loadMoreListener.onLoadMore(this);
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Ignored, like the next three setters, since this stub has no pull-down refresh, rebound or
     * drag limit, all of which the library's layout applies.
     */
    @Override
    public RefreshLayout setEnableRefresh(boolean isEnabled) {
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean isEnabled) {
        enableLoadMore = isEnabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean isEnabled) {
        return this;
    }

    @Override
    public RefreshLayout setReboundDuration(int duration) {
        return this;
    }

    @Override
    public RefreshLayout setMaxDragRate(float maxDragRate) {
        return this;
    }

    @Override
    public RefreshLayout setEnablePureScrollMode(boolean pureScroll) {
        return this;
    }

    @NonNull
    @Override
    public ViewGroup getLayout() {
        return this;
    }
}
