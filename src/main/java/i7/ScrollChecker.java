/*
 * Reports whether a view can still scroll up or down.
 */
package i7;

import android.view.View;

/**
 * 滚动检查器
 */
public interface ScrollChecker {
    boolean canScrollUp(View view);

    boolean canScrollDown(View view);
}
