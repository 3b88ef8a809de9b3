/*
 * Header component whose isSupportHorizontalDrag call is restricted to library and subclass use.
 */
package i7;

import androidx.annotation.RestrictTo;

/**
 * 刷新头部接口
 */

public interface RefreshHeader extends RefreshComponent {

    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    boolean isSupportHorizontalDrag(boolean isSupport);
}
