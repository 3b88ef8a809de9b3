/*
 * Produces a GIF's bytes from the buffer its GifDrawable holds, with no re-encoding of frames.
 */
package image.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

public class GifByteBufferTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> toTranscode, @NonNull Options options) {
        GifDrawable aGif = toTranscode.get();
        // The drawable's backing buffer becomes a byte array through ByteBufferUtil; the input
        // resource is not recycled here.
        ByteBuffer aBuffer = aGif.getBuffer();
        return new BytesResource(ByteBufferUtil.toBytes(aBuffer));
    }
}
