/*
 * Text view that always reports itself focused, so a marquee set on it keeps scrolling without
 * real focus.
 */
package com.syvafen.filecleaner.bigfile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueTextView extends TextView {

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 重写isFocused()，使TextView得到焦点从而实现跑马灯一样效果
    @Override
    public boolean isFocused() {
        return true;
    }

}
