/*
 * Builds a non-null header for a given context and refresh layout.
 */
package i7;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 刷新头部构建器
 */

public interface RefreshHeaderFactory {
    @NonNull
    RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout);
}
