/*
 * Contract for the content view of a refresh layout. It reports whether refresh and load-more are
 * allowed and moves itself by an offset. It receives the kernel and fixed header and footer views
 * when initialized, and exposes its root and scrollable views.
 */
package i7;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 刷新内容视图接口
 */
public interface RefreshContent {
    boolean canRefresh();
    boolean canLoadMore();

    void moveContent(int offset, int duration, int easing);

    void onInitialized(RefreshKernel kernel, View fixedHeaderView, View fixedFooterView);
    void setScrollChecker(ScrollChecker checker);
    void setUpdateEnabled(boolean enabled);

    void handleTouchEvent(MotionEvent event);

    ValueAnimator.AnimatorUpdateListener createScrollAnimator(int targetOffset);

    @NonNull
    View getView();

    @NonNull
    View getScrollableView();
}
