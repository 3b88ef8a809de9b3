/*
 * Encodes a decoded Bitmap into a byte array with a fixed format and quality, for Glide's
 * transcode step. The source bitmap resource is released once it is encoded, so the caller gets
 * only the bytes.
 */
package image.transcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.ByteArrayOutputStream;

public class BitmapCompressTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    private final Bitmap.CompressFormat format;
    private final int quality;

    public BitmapCompressTranscoder() {
        // The default is JPEG at quality 100, and JPEG drops any alpha channel.
        this(Bitmap.CompressFormat.JPEG, 100);
    }


    public BitmapCompressTranscoder(@NonNull Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(
            @NonNull Resource<Bitmap> toTranscode, @NonNull Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        toTranscode.get().compress(format, quality, os);
        // Recycled only after compress has written every byte to the stream; the input resource
        // must not be used after this point.
        toTranscode.recycle();
        return new BytesResource(os.toByteArray());
    }
}
