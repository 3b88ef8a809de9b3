/*
 * Drives the APK scan, copy and move through FileOperationTask, and two broadcast receivers, on
 * Robolectric. run passes a single source to task.start along with a Handler on its own
 * HandlerThread. It then blocks on a queue until a message code of 12, 13 or 16 appears, and the
 * tests check the last code and the files on disk. text and read handle UTF-8 content.
 */
package app.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.syvafen.filecleaner.mvp.model.AppBean;
import com.syvafen.filecleaner.testing.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApkAndFileOperationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    @Test
    public void apkScanListsReadableApksWithTheirInstalledState() throws Exception {
        // TestMediaStore.install sets up the media store that media.add fills, one entry per APK
        // with its MIME type.
        TestMediaStore media = TestMediaStore.install();
        // The build's own resource package is an APK of this app, which is installed here.
        File apk = new File(root, "Download/cleaner.apk");
        apk.getParentFile().mkdirs();
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
        File broken = new File(root, "Download/broken.apk");
        // Three bytes that form no valid archive; the single expected result shows that such a
        // file is skipped.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        media.add("file", apk, 0, "application/vnd.android.package-archive");
        media.add("file", broken, 0, "application/vnd.android.package-archive");
        final List<AppBean> apps = new ArrayList<>();

        ApkScanTask task = new ApkScanTask(context);
        task.setListener(apps::addAll);
        task.executeOnExecutor(Runnable::run);
        // idle runs what the task posted to the main looper before apps is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, apps.size());
        assertEquals("com.syvafen.filecleaner", apps.get(0).getPackageName());
        assertEquals(apk.getAbsolutePath(), apps.get(0).getPath());
        // Installed, with the same version as the APK.
        assertEquals(0, apps.get(0).getApkStats());
    }

    private static File text(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs a copy (2) or move (5) and returns the message codes until it ends or asks about a clash. */
    private List<Message> run(FileOperationTask task, File source, File target, int mode) throws Exception {
        // Robolectric's disk reports no free space until a test gives it some.
        ShadowStatFs.registerStats(target, 1000, 1000, 1000);
        // The handler lives on its own thread, so the test thread can block on the queue while
        // messages arrive.
        HandlerThread thread = new HandlerThread("operation");
        thread.start();
        final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();
        Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied with Message.obtain because the Looper recycles the original once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        task.start(handler, Collections.singletonList(source), target, mode);
        List<Message> seen = new ArrayList<>();
        while (true) {
            // After ten seconds poll returns null, and reading what on null throws, so a stalled
            // operation fails the test instead of hanging it.
            Message message = messages.poll(10, TimeUnit.SECONDS);
            seen.add(message);
            // The tests show 16 as the last code of a finished copy or move, and 12 as the code
            // that carries a clashing name.
            if (message.what == 12 || message.what == 13 || message.what == 16) {
                return seen;
            }
        }
    }

    @Test
    public void copyAndMovePutTheFileInPlace() throws Exception {
        File source = text(new File(root, "a/report.txt"), "report");
        File target = new File(root, "b");
        target.mkdirs();

        assertEquals(16, last(run(new FileOperationTask(context), source, target, 2)));
        assertEquals("report", read(new File(target, "report.txt")));
        // The copy leaves the source in place; the move below takes it away after writing the same
        // content into c.
        assertTrue(source.exists());

        File moved = new File(root, "c");
        moved.mkdirs();
        assertEquals(16, last(run(new FileOperationTask(context), source, moved, 5)));
        assertEquals("report", read(new File(moved, "report.txt")));
        assertFalse(source.exists());
    }

    @Test
    public void aNameClashIsReportedRatherThanOverwritten() throws Exception {
        File source = text(new File(root, "a/report.txt"), "new");
        File existing = text(new File(root, "b/report.txt"), "old");
        FileOperationTask task = new FileOperationTask(context);

        // The target folder already holds report.txt, so the run stops at the clash message
        // instead of at 16.
        List<Message> messages = run(task, source, existing.getParentFile(), 2);

        Message clash = messages.get(messages.size() - 1);
        assertEquals(12, clash.what);
        assertEquals("report.txt", clash.obj);
        task.cancel();
        // After cancelling, the existing file must still read old.
        assertEquals("old", read(existing));
    }

    @Test
    public void fileAndMediaBroadcastsReachTheirListeners() {
        final List<String> seen = new ArrayList<>();
        FileEventReceiver files = FileEventReceiver.register(context);
        // Both listeners append to the same list, so the final check also fixes the order of
        // delivery.
        files.setListener((intent, path) -> seen.add(path));
        MediaMountReceiver media = MediaMountReceiver.register(context);
        media.setListener(seen::add);

        // The file observer's broadcast names its path in an extra and carries no data.
        context.sendBroadcast(new Intent("file.manager.category.util.file_observer_broadcast")
                .setPackage(context.getPackageName()).putExtra("path", "/sdcard/a.txt"));
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
        // Delivers both broadcasts, which are queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // The file receiver passes on the extra's path, and the media receiver passes on the
        // intent's action.
        assertEquals(Arrays.asList("/sdcard/a.txt", Intent.ACTION_MEDIA_EJECT), seen);
    }

    private static int last(List<Message> messages) {
        // The what of the final message, which run ensures is one of its ending codes.
        return messages.get(messages.size() - 1).what;
    }
}
