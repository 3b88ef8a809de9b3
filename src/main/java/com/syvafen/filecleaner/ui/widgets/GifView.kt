package com.syvafen.filecleaner.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import image.GifLoader

/**
 * An image view that plays a GIF from the app's resources.
 */
class GifView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    fun setGifResource(resId: Int) {
        // resId is a resource id, and the loading is left to GifLoader.
        GifLoader.load(context, resId, this)
    }
}
