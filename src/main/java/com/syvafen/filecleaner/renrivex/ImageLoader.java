/*
 * Contract for loading a file path into an ImageView, with a list call, a preview call and a cache
 * clear; it extends Serializable, so an implementation can be put into a Bundle.
 */
package com.syvafen.filecleaner.renrivex;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * 图片加载器接口
 */
public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String imagePath, ImageView imageView, int width, int height);

    void clearMemoryCache();

    void displayImagePreview(Activity activity, String imagePath, ImageView imageView, int width, int height);
}
