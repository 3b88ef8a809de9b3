/*
 * Draws a round progress badge: a circular outline, a foreground-colored wave that scrolls
 * sideways inside it, and a centered progress string. onLayout derives all geometry from the
 * measured size: the wavelength equals the view width, the wave baseline sits 10 px above center,
 * and the clip circle fits the view. It then restarts the animator. The animator writes offset and
 * requests redraws, and onDraw rebuilds the wave path from offset on each frame.
 */
package com.syvafen.filecleaner.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveView extends View {
    // 宽高
    private int width = 0, height = 0;
    // 载入画笔
    private Paint mPaint;
    private Paint mCirclePaint;
    private Path mCirclePath;
    // 基准线位置
    private int baseLine = 0;
    // 文本画笔
    private TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    // 波长
    private int waveWidth;
    // 波的高度
    private int waveHeight = 26;
    // 浮标移动
    private float offset = 0;
    // 颜色
    private String mForegroundColor = "#F61F03";
    // 进度字符
    private String mProgressStr = "72%";
    private ValueAnimator animator;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    // 转像素
    private float dp2px(Context context, Float dp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return dp * scale + 0.5f;
    }

    // 路线
    private Path getPath() {
        int halfWaveLen = waveWidth / 2;
        Path path = new Path();
        //将波移动到开始的位置
        path.moveTo(-3 * halfWaveLen, baseLine);
        for (int i = -3; i < 2; i++) {
            int start = i * halfWaveLen;
            path.quadTo(start + halfWaveLen / 2 + offset, getWaveHeight(i), start + halfWaveLen + offset, baseLine);
        }
        // 封闭
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();

        return path;
    }

    /**
     * Even i puts the control point below the baseline and odd i above it; Java gives -3 % 2 as
     * -1, which the nonzero test still treats as odd. A quadratic segment's midpoint lies halfway
     * to its control point, so the visible crest is about 13 px from the baseline.
     */
    private int getWaveHeight(int i) {
        if (i % 2 == 0) {
            return baseLine + waveHeight;
        } else {
            return baseLine - waveHeight;

        }

    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mCirclePaint = new Paint();
        mCirclePaint.setStrokeWidth(4);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setAntiAlias(true);
        mCirclePath = new Path();

        mTextPaint.setStrokeWidth(1);
        mTextPaint.setTextSize(dp2px(getContext(), 12f));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setStyle(Paint.Style.FILL);

    }

    private void updateXControl() {
        // offset sweeps one wavelength per second, so the wave scrolls right by one wavelength
        // each cycle. A new layout replaces the running animator.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, waveWidth);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            offset = (float) valueAnimator.getAnimatedValue();
            postInvalidate();
        });
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops further offset updates and redraw requests once the view is detached.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is filled white first as the badge background, and clipping to it afterwards
        // keeps the rectangular wave fill inside the circle.
        mPaint.setColor(Color.WHITE);
        canvas.drawPath(mCirclePath, mPaint);
        canvas.save();
        canvas.clipPath(mCirclePath);
        mPaint.setColor(Color.WHITE);
        canvas.drawPath(getPath(), mPaint);
        // parseColor throws on a malformed string, so a bad value passed to setForegroundColor
        // fails here during drawing, not in the setter.
        mPaint.setColor(Color.parseColor(mForegroundColor));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(getPath(), mPaint);
        mCirclePaint.setColor(Color.parseColor(mForegroundColor));
        // Subtracting 2, half of the 4 px stroke width, keeps the outline inside the view bounds.
        canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2 - 2, mCirclePaint);
        // Paint.Align.CENTER centers the text horizontally, and the +10 moves the baseline down so
        // the glyphs sit roughly at the center.
        canvas.drawText(mProgressStr, width / 2, height / 2 + 10, mTextPaint);
        canvas.restore();


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        waveWidth = width;
        baseLine = height / 2 - 10;
        // Runs on every layout, because the animator's end value depends on waveWidth.
        updateXControl();
        // r is half the shorter side, so the clip circle fits the view; the path is reset first
        // because onLayout can run many times.
        int r;
        if (height < width) {
            r = height / 2;
        } else {
            r = width / 2;
        }
        mCirclePath.reset();
        mCirclePath.addCircle(width / 2, height / 2, r, Path.Direction.CCW);

    }

    public void setForegroundColor(String foregroundColor) {
        this.mForegroundColor = foregroundColor;
        invalidate();
    }

    /**
     * The string is drawn as given, with no percent formatting applied.
     */
    public void setProgressStr(String progressStr) {
        this.mProgressStr = progressStr;
        invalidate();
    }
}
