package image.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import image.bytes.BytesResource;
import image.gif.GifDrawable;
import image.load.LoadOptions;
import image.util.ByteBufferUtils;

import java.nio.ByteBuffer;

public class GifByteBufferTranscoder implements Transcoder<GifDrawable, byte[]> {
    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> toTranscode, @NonNull LoadOptions options) {
        // Returns the GIF's source bytes without re-encoding any frames, and leaves the input
        // resource unrecycled.
        GifDrawable aGif = toTranscode.get();
        ByteBuffer aBuffer = aGif.getBuffer();
        return new BytesResource(ByteBufferUtils.toBytes(aBuffer));
    }
}
