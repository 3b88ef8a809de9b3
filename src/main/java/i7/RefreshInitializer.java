/*
 * Applies setup to a refresh layout, given its context.
 */
package i7;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 刷新初始化
 */

public interface RefreshInitializer {
    void initialize(@NonNull Context context, @NonNull RefreshLayout layout);
}
