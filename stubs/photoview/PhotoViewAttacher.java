package photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Replacement for PhotoView's attacher (PhotoView is not served): pinch to zoom an ImageView
 * between 1x and 3x, double tap to switch between 1x and 2x, and a single tap reported with its
 * place relative to the view.
 */
public class PhotoViewAttacher {
    private static final float MAX_SCALE = 3f;
    private final ImageView view;
    private OnPhotoTapListener tapListener;

    public interface OnPhotoTapListener {
        void onPhotoTap(ImageView view, float x, float y);
    }

    public PhotoViewAttacher(ImageView imageView) {
        view = imageView;
        final ScaleGestureDetector pinch = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        setScale(view.getScaleX() * detector.getScaleFactor());
                        return true;
                    }
                });
        final GestureDetector taps = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    // Fractions of the view, not of the drawn photo as in PhotoView.
                    tapListener.onPhotoTap(view, e.getX() / view.getWidth(), e.getY() / view.getHeight());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles 1x and 2x; PhotoView cycles 1x, 1.75x and 3x.
                setScale(view.getScaleX() > 1f ? 1f : 2f);
                return true;
            }
        });
        view.setOnTouchListener((v, event) -> {
            pinch.onTouchEvent(event);
            taps.onTouchEvent(event);
            return true;
        });
    }

    private void setScale(float scale) {
        float clamped = Math.max(1f, Math.min(MAX_SCALE, scale));
        view.setScaleX(clamped);
        view.setScaleY(clamped);
    }

    /** Back to the whole picture, after its drawable changed. */
    public void update() {
        setScale(1f);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        tapListener = listener;
    }
}
