/*
 * Draws a fixed green three-quarter ring inset in its bounds and never reads videoItem, where
 * SVGAPlayer's drawable renders the parsed animation's frames.
 */
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Replacement for SVGAPlayer's drawable (SVGAPlayer is not served): a plain ring that stands for
 * the animation's frames.
 */
public class SVGADrawable extends Drawable {
    public final SVGAVideoEntity videoItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#2E9E5B"));
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = Math.min(getBounds().width(), getBounds().height()) / 2f;
        paint.setStrokeWidth(radius / 5);
        canvas.drawArc(getBounds().left + radius / 5, getBounds().top + radius / 5, getBounds().right - radius / 5,
                getBounds().bottom - radius / 5, 0, 270, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
