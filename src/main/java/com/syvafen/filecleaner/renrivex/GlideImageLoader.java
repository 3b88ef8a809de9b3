/*
 * Loads local image files into ImageViews with Glide, behind the ImageLoader interface. Both
 * display methods return early once the activity is destroyed, then turn the path into a file Uri
 * and apply request options. The list call skips the memory cache and shows a placeholder, while
 * the preview call resizes to the given size.
 */
package com.syvafen.filecleaner.renrivex;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvafen.filecleaner.R;

import java.io.File;

/**
 * 图片加载工具类封装，如需更换图片加载框架，只需修改实现方法
 */
public class GlideImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {

        // isDestroyed exists only from API 17, so older devices always go on to load.
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }

        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .placeholder(R.drawable.wc_dba)
                .error(R.color.glide_placeholder_color)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();

        Glide.with(activity)
                .load(Uri.fromFile(new File(path)))
                .apply(options)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {

    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }
        // Only this method applies width and height, so Glide decodes the preview to that size;
        // displayImage ignores both.
        RequestOptions options = new RequestOptions()
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                ;

        Glide.with(activity)
                .load(Uri.fromFile(new File(path)))
                .apply(options)
                .into(imageView);
    }
}
