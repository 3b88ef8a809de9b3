package i7;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * 内部核心功能接口
 */

public interface RefreshKernel {
    //状态 start
    RefreshKernel setState(@NonNull RefreshState state);
    //状态 end

    //身体滑动 start
    @NonNull
    RefreshContent getRefreshContent();
    /**
     * Most kernel methods return RefreshKernel, so calls can be chained; the header passed to
     * setHeaderTranslation is declared non-null.
     */
    RefreshKernel moveSpinner(int spinner,boolean isDragging);
    RefreshKernel setHeaderTranslation(@NonNull RefreshComponent header, int translationY);
    //身体滑动 end

    //动画 start
    ValueAnimator animateSpinner(int endSpinner);
    //动画 end

    //刷新头 start
    RefreshKernel setHeaderHeight(int height);
    RefreshKernel setHeaderFinished(@NonNull RefreshComponent header, boolean result);
    //刷新头 end

    //加载尾 start
    RefreshKernel setFooterFinished(@NonNull RefreshComponent footer, boolean result);
    /**
     * This single method both sets and clears the no-more-data flag.
     */
    RefreshKernel setFooterNoMoreData(boolean noMoreData);
    //加载尾 end

    //二级刷新 start
    RefreshKernel finishTwoLevel();
    //二级刷新 end


    @NonNull
    RefreshLayout getRefreshLayout();
}
