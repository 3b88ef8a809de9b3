/*
 * Checks the image transcoders and their registry on top of Glide resources.
 * BitmapCompressTranscoder turns a bitmap into encoded bytes, and BitmapDrawableTranscoder wraps
 * the same bitmap in a drawable. TranscoderRegistry returns the transcoder registered for a class
 * pair, a pass-through for identical classes, and fails for a pair with no registration.
 */
package image.transcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TranscoderTest {

    private static Resource<Bitmap> bitmap() {
        // An 8×6 ARGB bitmap, with BitmapPoolAdapter as a pool that keeps nothing.
        return BitmapResource.obtain(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), new BitmapPoolAdapter());
    }

    @Test
    public void bitmapBecomesBytesAndDrawable() {
        Resource<byte[]> bytes = new BitmapCompressTranscoder(Bitmap.CompressFormat.PNG, 100)
                .transcode(bitmap(), new Options());
        byte[] png = bytes.get();
        // PNG output begins with the four-byte PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));

        Resource<Bitmap> source = bitmap();
        Resource<BitmapDrawable> drawable = new BitmapDrawableTranscoder(RuntimeEnvironment.getApplication().getResources())
                .transcode(source, new Options());
        // The drawable holds the very same Bitmap object, not a copy.
        assertSame(source.get(), drawable.get().getBitmap());
    }

    @Test
    public void registryHandsBackTheTranscoderForItsPair() {
        TranscoderRegistry registry = new TranscoderRegistry();
        BitmapCompressTranscoder toBytes = new BitmapCompressTranscoder();
        registry.register(Bitmap.class, byte[].class, toBytes);

        assertSame(toBytes, registry.getTranscoder(Bitmap.class, byte[].class));
        Resource<Bitmap> same = bitmap();
        // For identical from and to classes, the registry's transcoder returns the input resource
        // itself.
        assertSame(same, registry.getTranscoder(Bitmap.class, Bitmap.class).transcode(same, new Options()));
        assertTrue(registry.getTranscodeClasses(Bitmap.class, BitmapDrawable.class).isEmpty());
        // An unregistered pair yields no transcode classes, and getTranscoder throws
        // IllegalArgumentException for it.
        assertThrows(IllegalArgumentException.class, () -> registry.getTranscoder(Bitmap.class, BitmapDrawable.class));
    }
}
