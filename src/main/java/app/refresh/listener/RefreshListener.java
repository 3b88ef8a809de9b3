/*
 * Callback for a refresh request from a RefreshLayout.
 */
package app.refresh.listener;

import androidx.annotation.NonNull;

import i7.RefreshLayout;

public interface RefreshListener {
    /**
     * 刷新
     * @param refreshLayout 刷新布局
     */
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
