/*
 * Callback for a load-more request from a RefreshLayout.
 */
package app.refresh.listener;

import androidx.annotation.NonNull;

import i7.RefreshLayout;

public interface LoadMoreListener {
    /**
     * 加载更多
     * @param refreshLayout 刷新布局
     */
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
