package com.syvafen.filecleaner.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BigFileScanTest {

    private static File sized(File file, long length) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file;
    }

    @Test
    public void keepsOnlyFilesOverTenMegabytes() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // 10 × 1,048,576 + 1 = 10,485,761 bytes, the only file expected in the result.
        File big = sized(new File(root, "Movies/big.mp4"), 10L * 1024 * 1024 + 1);
        // Exactly 10,485,760 bytes stays out, so the size must be strictly greater.
        sized(new File(root, "Movies/edge.mp4"), 10L * 1024 * 1024);
        sized(new File(root, "small.txt"), 1024);
        final List<String> found = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        // The result arrives on another thread; the latch lets the test wait up to 10 seconds and
        // fail if it never comes.
        FileScanModel.INSTANCE.scanOtherFiles(result -> {
            found.addAll(result);
            done.countDown();
        });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1, found.size());
        assertEquals(big.getAbsolutePath(), found.get(0));
    }
}
