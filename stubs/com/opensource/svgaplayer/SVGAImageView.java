package com.opensource.svgaplayer;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Replacement for SVGAPlayer's view (SVGAPlayer is not served; the names d and f are kept as the
 * app calls them): d() plays its drawable, here by spinning it, and f() stops it.
 */
public class SVGAImageView extends AppCompatImageView {
    private ObjectAnimator spin;

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the animation. */
    public void d() {
        if (spin == null) {
            spin = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            spin.setDuration(1000);
            spin.setRepeatCount(ValueAnimator.INFINITE);
            spin.setInterpolator(new LinearInterpolator());
        }
        spin.start();
    }

    /** Stops the animation. */
    public void f() {
        if (spin != null) {
            spin.cancel();
        }
    }
}
