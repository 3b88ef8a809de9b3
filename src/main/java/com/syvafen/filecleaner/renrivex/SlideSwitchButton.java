/*
 * Draws an on/off toggle as a rounded track in the unchecked color, with the checked color laid
 * over it at an alpha that follows the thumb, and a white circular thumb. onMeasure settles the
 * size (280 by 140 unless the spec is exact), and computeGeometry derives the radii and the
 * thumb's travel range from that size. A release animates the thumb for 300 ms, then stores the
 * new state and notifies the listener at the end. setChecked jumps straight to a state without
 * animating, but it notifies as well.
 */
package com.syvafen.filecleaner.renrivex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.view.MotionEventCompat;

import com.syvafen.filecleaner.R;

import java.util.Calendar;

public class SlideSwitchButton extends View {

    private int checkedColor;
    private int uncheckedColor;
    private int thumbRadius;
    private int cornerRadius;

    private boolean isChecked;
    private int thumbX;
    private int minThumbX;
    private int maxThumbX;
    /**
     * Defaults used for any dimension whose measure spec is not EXACTLY.
     */
    private int viewWidth = 280;
    private int viewHeight = 140;

    private int trackAlpha;
    private int touchDownX;
    /**
     * Time in ms of the last accepted release; releases less than 300 ms after it are ignored.
     */
    private long lastToggleTime = 0;
    private int targetX = 6;

    private RectF trackRect = new RectF();

    private boolean isAnimating = false;
    public interface OnSwitchChangeListener {
        void onSwitchChanged(boolean isChecked, View view);
    }

    private OnSwitchChangeListener switchListener = null;
    private Paint paint = new Paint();

    public SlideSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);

        // Missing attributes fall back to the given colors and to an unchecked start.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
        if (a != null) {
            checkedColor = a.getColor(3, Color.parseColor("#506cd8"));
            uncheckedColor = a.getColor(0, Color.parseColor("#9daab4"));
            isChecked = a.getBoolean(1, false);
            a.recycle();
        }
    }

    private void invalidateSafely() {
        // invalidate is used on the main thread and postInvalidate on any other.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Notifies the listener synchronously, even when the state does not change.
     */
    public void setChecked(boolean state) {
        isChecked = state;
        computeGeometry();
        invalidateSafely();
        if (switchListener != null) {
            switchListener.onSwitchChanged(state, this);
        }
    }

    public void computeGeometry() {
        // With a height of 140 and a width of 280, thumbRadius is 64 and cornerRadius is 70, and
        // the thumb's left edge travels from 6 to 280 - 128 - 6 = 146.
        thumbRadius = (viewHeight - 12) / 2;
        cornerRadius = viewHeight / 2;

        minThumbX = 6;
        maxThumbX = viewWidth - thumbRadius * 2 - 6;

        if (isChecked) {
            thumbX = maxThumbX;
            trackAlpha = 255;
        } else {
            thumbX = 6;
            trackAlpha = 0;
        }
        targetX = thumbX;
    }

    public void animateTo(final boolean targetState) {
        // Starts from the current thumbX, so a release mid-animation continues from where the
        // thumb is.
        ValueAnimator animator = ValueAnimator.ofInt(thumbX, targetState ? maxThumbX : minThumbX);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The listeners are attached before start, so the start notification sets isAnimating.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbX = (Integer) animation.getAnimatedValue();
                // The overlay alpha scales with the thumb position: with maxThumbX 146, a thumbX
                // of 73 gives 127.
                trackAlpha = (int) (thumbX * 255.0f / maxThumbX);
                invalidateSafely();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // isChecked and the listener change only here, after the thumb has arrived.
                isAnimating = false;
                if (targetState) {
                    isChecked = true;
                    if (switchListener != null) {
                        switchListener.onSwitchChanged(true, SlideSwitchButton.this);
                    }
                    targetX = maxThumbX;
                } else {
                    isChecked = false;
                    if (switchListener != null) {
                        switchListener.onSwitchChanged(false, SlideSwitchButton.this);
                    }
                    targetX = minThumbX;
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(uncheckedColor);
        trackRect.set(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);

        paint.setColor(checkedColor);
        paint.setAlpha(trackAlpha);
        trackRect.set(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);

        paint.setColor(Color.WHITE);
        // The center's y is thumbRadius + 6, which equals half the height when the height is even:
        // 64 + 6 = 70 for 140.
        canvas.drawCircle(thumbX + thumbRadius, thumbRadius + 6, thumbRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthSpecMode == MeasureSpec.EXACTLY)
            viewWidth = widthSpecSize;
        if (heightSpecMode == MeasureSpec.EXACTLY)
            viewHeight = heightSpecSize;
        setMeasuredDimension(viewWidth, viewHeight);
        computeGeometry();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isAnimating)
            super.onTouchEvent(event);
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int)event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastToggleTime > 300) {
                    lastToggleTime = currentTime;
                    int moveDistance = (int)(event.getRawX() - touchDownX);
                    targetX = thumbX;
                    // The target side is whichever half the thumb is on. A release within 3 px of
                    // the press counts as a tap and flips it. Because thumbX does not follow the
                    // finger, a longer drag animates to the side the thumb is already on.
                    boolean targetState = maxThumbX / 2 < targetX;
                    if (Math.abs(moveDistance) < 3)
                        animateTo(!targetState);
                    else
                        animateTo(targetState);
                }
                break;
        }
        // Every event is consumed, so the view keeps receiving the release after the press.
        return true;
    }

    public void setSlideListener(SlideSwitchButton.OnSwitchChangeListener listener) {
        switchListener = listener;
    }

}
