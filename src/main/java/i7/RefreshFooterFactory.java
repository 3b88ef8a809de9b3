/*
 * Builds a non-null footer for a given context and refresh layout.
 */
package i7;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 刷新底部构建器
 */

public interface RefreshFooterFactory {
    @NonNull
    RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout);
}
