package com.syvafen.filecleaner.renrivex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

/**
 * 触摸按下时停止AppBarLayout的惯性滑动
 */
public class CustomBehavior extends AppBarLayout.Behavior {

    private boolean flinging;
    private boolean wasFlinging;

    public CustomBehavior() {
    }

    public CustomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Object getValue(Object obj, String field) {
        Object result = null;
        try {
            // The field is looked up three classes above the runtime class, on the material
            // library's HeaderBehavior, so subclassing this behavior would shift the lookup. Any
            // failure, including a missing field, prints the trace and returns null.
            Field f = obj.getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField(field);
            f.setAccessible(true);
            result = f.get(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * ACTION_DOWN的时候就停止fling
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        wasFlinging = false;
        if (flinging) {
            wasFlinging = true;
        }
        // Aborting the scroller on ACTION_DOWN stops a running fling before the touch is handled,
        // so a tap halts the bar where it is.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Object value = getValue(this, "scroller");
            if (value != null && value instanceof OverScroller) {
                OverScroller scroller = (OverScroller) value;
                scroller.abortAnimation();
            }
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

}
