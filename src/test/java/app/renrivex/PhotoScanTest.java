package app.renrivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.syvafen.filecleaner.renrivex.PicScanner;
import com.syvafen.filecleaner.renrivex.RenriVexManager;
import com.syvafen.filecleaner.renrivex.bean.ImageFolder;
import com.syvafen.filecleaner.renrivex.bean.ImageGroup;
import com.syvafen.filecleaner.renrivex.bean.ImageItem;
import com.syvafen.filecleaner.testing.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScanTest {

    /** A 96x96 picture whose pixel (x, y) is black where dark says so, with a soft edge if blur > 0. */
    interface Shade {
        int at(int x, int y);
    }

    private static File picture(File dir, String name, Shade shade) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                int v = shade.at(x, y);
                bitmap.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void waitFor(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done[0]);
    }

    @Test
    public void groupsAlikePicturesKeepsTheSharpestAndDeletesTheRest() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File soft = picture(camera, "soft.png", (x, y) -> Math.max(0, Math.min(255, (x - 38) * 255 / 20)));
        File sharp = picture(camera, "sharp.png", (x, y) -> x < 48 ? 0 : 255);
        File other = picture(camera, "other.png", (x, y) -> y < 48 ? 0 : 255);
        File quarters = picture(camera, "quarters.png", (x, y) -> (x < 48) == (y < 48) ? 0 : 255);
        for (File file : new File[]{soft, sharp, other, quarters}) {
            media.add("images", file, 0, "image/png");
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<ImageFolder> folders = new ArrayList<>();
        final boolean[] loaded = new boolean[1];
        new PicScanner(activity, Environment.getExternalStorageDirectory().getAbsolutePath(), list -> {
            folders.addAll(list);
            loaded[0] = true;
        });
        waitFor(loaded);
        assertEquals(1, folders.size());
        assertEquals("Camera", folders.get(0).name);
        assertEquals(4, folders.get(0).images.size());

        final List<ImageGroup> groups = new ArrayList<>();
        new RenriVexScanTask(activity, new ScanListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onScanFinished(List<ImageGroup> result) {
                groups.addAll(result);
            }
        }).executeOnExecutor(Runnable::run, folders.get(0).images);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, groups.size());
        List<ImageItem> group = groups.get(0).getImages();
        assertEquals(2, group.size());
        ImageItem best = null;
        for (ImageItem item : group) {
            assertTrue(item.path.endsWith("soft.png") || item.path.endsWith("sharp.png"));
            if (item.getBest()) {
                best = item;
            }
        }
        assertTrue(best.path.endsWith("sharp.png"));
        List<ImageItem> selected = RenriVexManager.getInstance().getSelectedImages();
        assertEquals(1, selected.size());
        assertTrue(selected.get(0).path.endsWith("soft.png"));

        final boolean[] deleted = new boolean[1];
        new DeleteTask(activity, new DeleteListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onItemDeleted(int progress, int current) {
            }

            @Override
            public void onFinish() {
                deleted[0] = true;
            }
        }).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(deleted[0]);
        assertFalse(soft.exists());
        assertFalse(media.has(soft.getAbsolutePath()));
        assertTrue(sharp.exists() && other.exists() && quarters.exists());
    }
}
