/*
 * Exercises the file scan, the cache scan and the junk clean against Robolectric's external
 * storage and package manager. Each test writes its own files and runs a task with Runnable::run
 * as the executor, so the background work happens on the test thread before executeOnExecutor
 * returns. It then checks what the callbacks recorded. Recorder keeps the start flag, every
 * progress item and the final list.
 */
package app.cleaner.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.syvafen.filecleaner.clean.bean.JunkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.CleanCallback;
import callback.ScanCallback;

@RunWith(RobolectricTestRunner.class)
public class JunkTasksTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates any missing parent folders and fills the file with the given number of zero bytes,
     * returning it for chaining.
     */
    static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Records what a scan reports. */
    static class Recorder implements ScanCallback {
        boolean started;
        final List<JunkItem> progress = new ArrayList<>();
        ArrayList<JunkItem> finished;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onProgress(JunkItem item) {
            progress.add(item);
        }

        @Override
        public void onFinish(ArrayList<JunkItem> items) {
            finished = items;
        }
    }

    @Test
    public void fileScanReportsApkLogAndTempFilesWithTheirSizes() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        // There are six files: four junk types, one plain text file and a log inside a hidden
        // folder. The expected 4 results show that the last two are left out.
        write(new File(root, "Download/old.apk"), 100);
        write(new File(root, "logs/app.log"), 200);
        write(new File(root, "cache/a.tmp"), 300);
        write(new File(root, "b.TEMP"), 400);
        write(new File(root, "notes.txt"), 50);
        write(new File(root, ".hidden/secret.log"), 60);

        Recorder recorder = new Recorder();
        new FileScanTask(context, recorder).executeOnExecutor(Runnable::run);

        assertTrue(recorder.started);
        Map<String, JunkItem> found = new HashMap<>();
        for (JunkItem item : recorder.finished) {
            found.put(item.getName(), item);
        }
        // The four results plus the one sample sent through onProgress give the 5 progress calls
        // checked below.
        assertEquals(4, found.size());
        assertEquals(2, found.get("old.apk").getGroupType());
        assertEquals(100, found.get("old.apk").getSize());
        // An APK that is not installed starts out unselected.
        assertFalse(found.get("old.apk").isSelected());
        assertEquals(3, found.get("app.log").getGroupType());
        assertEquals(200, found.get("app.log").getSize());
        assertEquals(4, found.get("a.tmp").getGroupType());
        // The upper-case TEMP is expected to match, so the extension check must ignore case.
        assertEquals(400, found.get("b.TEMP").getSize());
        // Unlike the APK that is not installed, a temporary file starts out selected.
        assertTrue(found.get("b.TEMP").isSelected());
        // The first other file goes out as a size-0 sample and is never in the result.
        assertEquals(5, recorder.progress.size());
    }

    @Test
    public void fileScanOfAMissingFolderStillFinishes() {
        File root = Environment.getExternalStorageDirectory();
        // The delete succeeds only on an empty folder, so the storage root holds nothing here and
        // is gone afterwards.
        assertTrue(root.delete());

        Recorder recorder = new Recorder();
        new FileScanTask(context, recorder).executeOnExecutor(Runnable::run);

        // The scan must still call onFinish, and with an empty list rather than null.
        assertNotNull(recorder.finished);
        assertTrue(recorder.finished.isEmpty());
    }

    @Test
    public void cacheScanReportsOtherAppsCachesButNotItsOwn() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        // Registers a second package with Robolectric's package manager, so the scan has another
        // app to list.
        shadowOf(context.getPackageManager()).installPackage(wechat);

        Recorder recorder = new Recorder();
        new CacheScanTask(context, recorder).executeOnExecutor(Runnable::run);

        JunkItem cache = null;
        for (JunkItem item : recorder.finished) {
            // No item may belong to the app running the test.
            assertFalse(item.getPackageName().equals(context.getPackageName()));
            if (item.getPackageName().equals("com.tencent.mm")) {
                cache = item;
            }
        }
        assertNotNull(cache);
        assertEquals(1, cache.getGroupType());
        // Android hides other apps' cache sizes, so the scan makes one up for a listed app.
        assertTrue(cache.getSize() >= 200 * 1026069L && cache.getSize() % 1026069L == 0);
        // The expected path is this app's own external cache path with its package name swapped
        // for the installed package's name, e.g. .../Android/data/<own package>/cache becomes
        // .../Android/data/<other package>/cache.
        assertEquals(context.getExternalCacheDir().getAbsolutePath().replace(context.getPackageName(), "com.tencent.mm"),
                cache.getPath());
    }

    @Test
    public void cleanDeletesTheChosenItemsAndReportsEach() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        File log = write(new File(root, "a.log"), 10);
        File cacheDir = new File(root, "Android/data/other/cache");
        write(new File(cacheDir, "x/y.bin"), 20);
        File kept = write(new File(root, "kept.tmp"), 30);
        ArrayList<JunkItem> chosen = new ArrayList<>();
        // Three choices: a file, a cache folder holding a nested file, and a path that was never
        // created.
        for (File file : new File[]{log, cacheDir, new File(root, "gone.log")}) {
            JunkItem item = new JunkItem();
            item.setPath(file.getAbsolutePath());
            chosen.add(item);
        }
        final List<JunkItem> cleaned = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag, since captured locals must
        // be effectively final.
        final boolean[] finished = new boolean[1];

        new JunkCleanTask(context, new CleanCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(JunkItem item) {
                cleaned.add(item);
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        }).executeOnExecutor(Runnable::run, chosen);
        // Runs whatever the task posted to the main looper, so onProgress and onFinish have
        // arrived before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(log.exists());
        // The folder is gone together with its nested x/y.bin, so deletion is expected to be
        // recursive.
        assertFalse(cacheDir.exists());
        assertTrue(kept.exists());
        // Only the two existing paths are reported; gone.log, which was never created, is not.
        assertEquals(2, cleaned.size());
        assertTrue(finished[0]);
    }
}
