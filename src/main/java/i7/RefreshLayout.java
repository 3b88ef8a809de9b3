package i7;

import android.view.ViewGroup;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

/**
 * Setters return RefreshLayout, so configuration calls can be chained; the max drag rate is
 * declared to lie between 1 and 10.
 */
public interface RefreshLayout {

    //刷新 start
    RefreshLayout setEnableRefresh(boolean isEnabled);
    //刷新 end

    //加载 start
    RefreshLayout setEnableLoadMore(boolean isEnabled);
    RefreshLayout setEnableAutoLoadMore(boolean isEnabled);
    //加载 end

    //设置各种时长 start
    RefreshLayout setReboundDuration(int duration);
    //设置各种时长 end

    RefreshLayout setMaxDragRate(@FloatRange(from = 1,to = 10) float maxDragRate);

    RefreshLayout setEnablePureScrollMode(boolean pureScroll);


    @NonNull
    ViewGroup getLayout();

}
