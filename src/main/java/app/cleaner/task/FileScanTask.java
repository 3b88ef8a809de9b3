/*
 * Walks external storage from its root and reports APK, log and temporary files as junk items
 * through the callback. doInBackground seeds a stack with the root, and scanDirectory pops
 * directories, lists them, classifies each non-empty file by extension and pushes subdirectories.
 * The walk is therefore iterative and depth-first. Matched files go into junkItems and to
 * onProgress, and onFinish gets the list only when the task was not cancelled.
 */
package app.cleaner.task;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;

import com.syvafen.filecleaner.R;
import com.syvafen.filecleaner.clean.bean.JunkItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import callback.ScanCallback;
import util.IconCache;
import util.IconUtils;

/**
 * 文件扫描
 */
@SuppressWarnings("unchecked")
public class FileScanTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private ScanCallback callback;
    private ArrayList<JunkItem> junkItems = new ArrayList<>();
    private Resources resources;
    /**
     * Counts unmatched files; a file whose count is a multiple of 50 is reported as a sample.
     */
    private int sampleCounter = 0;

    public FileScanTask(Context context, ScanCallback callback) {
        this.context = context;
        this.resources = context.getResources();
        this.callback = callback;
    }

    /**
     * Stops between directories and between files once the task is cancelled. Directories that are
     * missing or cannot be listed are skipped.
     */
    private void scanDirectory(Stack<File> dirs) {
        if (dirs == null) {
            return;
        }
        while (!dirs.empty() && !isCancelled()) {
            File dir = dirs.pop();
            if (dir == null || !dir.exists()) { continue; }
            File[] files = null;
            try {
                files = dir.listFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (files == null) { continue; }
            for (File file : files) {
                if (file == null) { continue; }
                if (isCancelled()) { break; }

                // Empty files are ignored, and so are files whose canonical path cannot be
                // resolved.
                if (file.isFile() && file.length() > 0) {
                    JunkItem junkItem = new JunkItem();
                    String path = file.getName();
                    String filePath;
                    try {
                        filePath = file.getCanonicalPath();
                    } catch (IOException ignore) {
                        continue;
                    }
                    // Extensions are compared in lower case, so .APK matches too. An APK gets
                    // group 2 and its icon cached under its canonical path. Its advice depends on
                    // whether it is installed, and only installed ones start selected.
                    if (path.toLowerCase().endsWith(".apk")) {
                        junkItem.setGroupType(2);
                        IconCache.put(filePath, IconUtils.loadApkIcon(context, filePath));
                        junkItem.setName(path);
                        // 根据是否已安装给出不同的清理建议
                        junkItem.setAdvice(IconUtils.isApkInstalled(context, filePath) ?
                                resources.getString(R.string.installed_advice_clean)
                                : resources.getString(R.string.uninstalled_advice_clean));
                        junkItem.setSize(file.length());
                        junkItem.setPath(filePath);
                        // 未安装应用列表设置为不选中
                        junkItem.setSelected(IconUtils.isApkInstalled(context, filePath));
                    } else if (path.toLowerCase().endsWith(".log")) {
                        junkItem.setGroupType(3);
                        junkItem.setName(path);
                        junkItem.setAdvice(resources.getString(R.string.advice_clean));
                        junkItem.setSize(file.length());
                        junkItem.setPath(filePath);
                        junkItem.setSelected(true);
                    } else if (path.toLowerCase().endsWith(".tmp")
                            || path.toLowerCase().endsWith(".temp")) {
                        junkItem.setGroupType(4);
                        junkItem.setName(path);
                        junkItem.setAdvice(resources.getString(R.string.advice_clean));
                        junkItem.setSize(file.length());
                        junkItem.setPath(filePath);
                        junkItem.setSelected(true);
                    } else {
                        // Unmatched files with counter 0, 50, 100 and so on (the 1st, 51st, 101st)
                        // go to onProgress as group 88 with size 0 and are never added to
                        // junkItems. The rest are only counted.
                        if (sampleCounter % 50 == 0) {
                            sampleCounter++;
                            junkItem.setGroupType(88);
                            junkItem.setName(path);
                            junkItem.setSize(0);
                            junkItem.setPath(filePath);
                            // 样本项只通知回调，不加入结果列表
                            callback.onProgress(junkItem);
                        } else {
                            sampleCounter++;
                        }
                        continue;
                    }
                    if (junkItem != null) {
                        junkItems.add(junkItem);
                        callback.onProgress(junkItem);
                    }
                } else if (file.isDirectory() && !file.getPath().contains("/.")) {
                    // 跳过隐藏目录
                    dirs.add(file);
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        callback.onStart();
        File sdCardRoot = Environment.getExternalStorageDirectory();
        if (sdCardRoot != null) {
            Stack<File> dirs = new Stack<>();
            dirs.add(sdCardRoot);
            scanDirectory(dirs);
        }
        // A cancelled scan never calls onFinish, even with items already reported.
        if (!isCancelled()) {
            callback.onFinish(junkItems);
        }
        return null;
    }
}
