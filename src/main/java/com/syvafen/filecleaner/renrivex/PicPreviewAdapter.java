/*
 * A ViewPager adapter that builds one zoomable PhotoView page per ImageItem. Glide loads each
 * picture from its file path. Taps are forwarded to an optional listener. Every page is dropped
 * and rebuilt on each notifyDataSetChanged.
 */
package com.syvafen.filecleaner.renrivex;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.syvafen.filecleaner.renrivex.bean.ImageItem;

import java.io.File;
import java.util.List;

import photoview.PhotoViewAttacher;

/**
 * One zoomable page per picture; a tap on a page goes to the OnViewTapListener.
 */
public class PicPreviewAdapter extends PagerAdapter {
    private final Activity activity;
    private final List<ImageItem> images;
    /**
     * May stay null; taps are then ignored.
     */
    private OnViewTapListener listener;

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public PicPreviewAdapter(Activity activity, List<ImageItem> images) {
        this.activity = activity;
        // The list is kept, not copied, so a caller's changes show after notifyDataSetChanged.
        this.images = images;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object returned by instantiateItem is the view itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(activity, null);
        // Glide loads the file asynchronously into the view.
        Glide.with(activity).load(Uri.fromFile(new File(images.get(position).path))).into(photoView);
        // The listener is read at tap time, so one set after the page was built still receives
        // taps.
        new PhotoViewAttacher(photoView).setOnPhotoTapListener((view, x, y) -> {
            if (listener != null) {
                listener.onViewTap(view, x, y);
            }
        });
        // The pager shows only views added to the container here.
        container.addView(photoView);
        return photoView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /** Pages are rebuilt after a delete, so that a removed picture's page goes too. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
