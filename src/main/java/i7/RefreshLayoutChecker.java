/*
 * Predicate that tests a refresh layout and answers yes or no.
 */
package i7;

import androidx.annotation.NonNull;

/**
 * 刷新布局检查器
 */
public interface RefreshLayoutChecker {
    boolean check(@NonNull RefreshLayout layout);
}
