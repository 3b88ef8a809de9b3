package image

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Loads pictures and GIFs into image views, through Glide.
 */
object GifLoader {

    /** A picture or GIF from the app's resources. */
    @JvmStatic
    fun load(context: Context, resId: Int, view: ImageView) {
        // Glide.with(context) ties the load to the context's lifecycle.
        Glide.with(context).load(resId).into(view)
    }

    /** A picture from a URL or path, with a placeholder while it loads and when it fails. */
    @JvmStatic
    fun loadImage(context: Context, url: String?, view: ImageView, placeholder: Int, error: Int) {
        // A null url ends with the error drawable shown.
        Glide.with(context).load(url).apply(RequestOptions().placeholder(placeholder).error(error)).into(view)
    }
}
