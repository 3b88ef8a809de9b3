/*
 * Turns a Drawable resource into bytes by choosing a delegate from the drawable's runtime class.
 * Bitmap drawables go through the bitmap transcoder and GIF drawables through the GIF transcoder.
 * Any other drawable type yields null. The bitmap pool lets the bitmap taken out of a
 * BitmapDrawable be wrapped as a pooled resource.
 */
package image.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class DrawableTranscoder implements ResourceTranscoder<Drawable, byte[]> {

    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableTranscoder(
            @NonNull BitmapPool bitmapPool,
            @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
            @NonNull ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode, @NonNull Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // The bitmap is wrapped in a new BitmapResource tied to the pool, so the delegate's
            // recycle call acts on that wrapper and not on the original Drawable resource.
            return bitmapTranscoder.transcode(
                    BitmapResource.obtain(bitmapDrawable.getBitmap(), bitmapPool), options);
        } else if (drawable instanceof GifDrawable) {
            // The same resource object is passed on, only retyped; the instanceof check above
            // makes the cast valid.
            return gifTranscoder.transcode(toGifResource(toTranscode), options);
        } else {
            // Null tells the caller that this drawable type has no byte form here.
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @NonNull
    private static Resource<GifDrawable> toGifResource(@NonNull Resource<Drawable> resource) {
        // The cast goes through Resource<?> because Java rejects a direct cast between the two
        // parameterized types.
        return (Resource<GifDrawable>) (Resource<?>) resource;
    }
}
