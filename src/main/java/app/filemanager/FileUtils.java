/*
 * Static helpers for browsing storage. findStorageRoot matches a file against the shared
 * storageRoots list, and getRootPathOf turns that root into a key. findDocumentFile then uses the
 * key to fetch a tree URI from PreferenceStore and walks the file's path below the root through
 * DocumentFile lookups. Other helpers count or collect files recursively, build shareable URIs,
 * request media scans, show a delete confirmation dialog and tidy path and size strings.
 * storageRoots must be filled elsewhere first. While it is null, root lookups and everything built
 * on them return null.
 */
package app.filemanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.syvafen.filecleaner.R;
import com.syvafen.filecleaner.utils.FileSizeFormatter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class FileUtils {
    /**
     * Storage roots that findStorageRoot checks in list order. When it is null, no file has a
     * root.
     */
    public static List<FileItem> storageRoots;
    public static boolean[] flags = new boolean[3];

    /**
     * 查找documentFile。
     * @param file file不能为媒体库中的路径，必须是storage开头的文件路径。
     */
    public static DocumentFile findDocumentFile(Context context, File file) {
        // Works only for files on removable storage, and only when a tree URI was stored under the
        // root's key.
        if(!FileUtils.isRemovableStorage(file) || file == null) {
            return null;
        }
        FileItem storageRoot = FileUtils.findStorageRoot(file);
        if(storageRoot == null || storageRoot.getFile() == null) {
            return null;
        }
        String rootPath = null;
        String filePath = null;
        try {
            rootPath = storageRoot.getFile().getCanonicalPath();
            filePath = file.getCanonicalPath();
        }catch (IOException e) {
            return null;
        }
        if(TextUtils.isEmpty(rootPath)) {
            return null;
        }
        // Cutting the root's length leaves the path below the root. For example, root
        // "/storage/ABCD-1234" and file "/storage/ABCD-1234/Music/a.mp3" give "/Music/a.mp3", and
        // then "Music/a.mp3".
        filePath = filePath.substring(rootPath.length());//获取file在根存储路径下的相对路径
        if(filePath.startsWith(File.separator)) {//去掉头部的分隔符
            filePath = filePath.substring(File.separator.length());
        }

        // The stored preference is parsed as a tree URI. Its key is getRootPathOf(file), which is
        // the root's name or canonical path.
        DocumentFile df = DocumentFile.fromTreeUri(context, Uri.parse(PreferenceStore.getPreference(context, FileUtils.getRootPathOf(file))));
        // When the file is the root itself, the tree's own document is returned.
        if(TextUtils.isEmpty(filePath)) {
            return df;
        }
        // Each segment is looked up as a child of the previous one. A segment that is not found
        // leaves df null, which the next round or the final return passes back.
        String[] relPaths = filePath.split(File.separator);//相对路径
        for(String path : relPaths) {//查找documentFile
            // An empty segment, such as one from a doubled separator, ends the search with null.
            if(TextUtils.isEmpty(path)) {
                return null;
            }
            if(df == null) {
                return null;
            }
            df = df.findFile(path);
        }
        return df;
    }


    /**
     * 计算指定目录及其所有子文件的个数
     */
    public static int countFiles(File file) {
        if(file == null) {
            return 0;
        }
        Queue<File> queue = new LinkedBlockingQueue<>();
        queue.add(file);
        return countFilesInQueue(queue);
    }


    /**
     * 遍历队列中所有目录及其子目录下的文件和目录，统计文件和文件夹的个数
     */
    public static int countFilesInQueue(Queue<File> queue) {
        int totalFiles = 0;
        while(!queue.isEmpty()) {
            File targetFile = queue.remove();
            ++totalFiles;
            if(targetFile.isDirectory()) {
                File[] files = targetFile.listFiles();
                // A folder that can't be listed still counts itself but adds no children.
                if(files == null) {
                    continue;
                }
                for (File f : files) {
                    queue.add(f);
                }
            }
        }

        return totalFiles;
    }


    /**
     * The width is the screen width minus common_padding3 on each side, and the height follows the
     * content. The transparent background lets the inflated layout draw its own. delete calls this
     * after show() and setContentView.
     */
    private static void applyDialogWidth(Context context, AlertDialog dialog) {
        Window window = dialog.getWindow();
        if(window == null) {
            return;
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);

        int paddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.common_padding3);
        int w = context.getResources().getDisplayMetrics().widthPixels - 2 * paddingHorizontal;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = w;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }


    public interface ConfirmListener {
        void onConfirmed();
    }


    /**
     * 删除前的确认弹窗
     */
    public static void delete(final Context context, final ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_file_del, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setContentView(contentView);

        FileUtils.applyDialogWidth(context, dialog);

        contentView.findViewById(R.id.del_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        contentView.findViewById(R.id.del_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirmed();
                dialog.cancel();
            }
        });

    }


    /**
     * Returns false below Lollipop. It also returns false when the platform rejects the path with
     * IllegalArgumentException, as for a path outside a known storage volume.
     */
    public static boolean isRemovableStorage(File file){
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return Environment.isExternalStorageRemovable(file);
            }
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Gives the root's name, or its canonical path when the name is empty. Items of type 1 and
     * null items give null, and so does a failed canonical path when the name is empty.
     */
    public static String getRootPath(FileItem fileItem) {
        if (fileItem == null || fileItem.getType() == 1) {
            return null;
        }
        String title = fileItem.getName();
        String path = null;
        try {
            path = fileItem.getFile().getCanonicalPath();
        } catch (IOException e) {
        }
        if (TextUtils.isEmpty(title)) {
            title = path;
        }
        return title;
    }


    public static String getRootPathOf(File file) {
        if(file == null) {
            return null;
        }
        FileItem root = FileUtils.findStorageRoot(file);
        return FileUtils.getRootPath(root);
    }


    /**
     * Both paths are canonical, and the root always gets a trailing separator. So
     * "/storage/emulated/0/" won't match "/storage/emulated/01/x". A folder path also gets one, so
     * the root folder matches itself. With nested roots the first match in list order wins.
     */
    public static FileItem findStorageRoot(File file) {
        if(storageRoots == null) {
            return null;
        }
        for(FileItem root : storageRoots) {
            File rootFile = root.getFile();
            String rootPath= null;
            try {
                rootPath = rootFile.getCanonicalPath();
                if(!rootPath.endsWith(File.separator)) {
                    rootPath += File.separator;
                }
                String filePath = file.getCanonicalPath();
                if(!filePath.endsWith(File.separator) && file.isDirectory()) {
                    filePath += File.separator;
                }
                if(filePath.startsWith(rootPath)) {
                    return root;
                }
            } catch (IOException e) {
               e.printStackTrace();
            }
        }
        return null;
    }


    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }


    /**
     * Adds depth first, each folder before its contents, and appends to and returns the same list.
     * A new list is used when collection is null. Unreadable folders are added without children.
     */
    public static List<File> collectFiles(File file, List<File> collection) {
        if(collection == null) {
            collection = new ArrayList<>();
        }
        collection.add(file);
        if(file.isDirectory()) {
            File[] subFiles = file.listFiles();
            if(subFiles == null) {
                return collection;
            }
            for(File subFile : subFiles) {
                collectFiles(subFile, collection);
            }
        }

        return collection;
    }

    /**
     * Input entries that overlap, such as a folder and a file inside it, show up more than once in
     * the result.
     */
    public static List<File> collectAllFiles(List<File> files) {
        if(files == null) {
            return null;
        }
        List<File> allFiles = new ArrayList<>();
        for(File f : files) {
            allFiles = collectFiles(f, allFiles);
        }
        return allFiles;

    }


    /**
     * From KitKat on, the path itself is scanned. Older versions broadcast a scan request for the
     * parent folder. Any exception is printed and swallowed.
     */
    public static void scanMediaFile(Context context, String path) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                FileUtils.scanMediaFiles(context, path);
            } else {
                File file = new File(path);
                Uri uri = Uri.fromFile(file.getParentFile());
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void scanMediaFiles(Context context, String ...paths) {

        // The completion callback only logs, so callers get no notice when the scan ends.
        MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("Scanner", "Scanned " + path + ":");
                Log.i("Scanner", "-> uri=" + uri);
            }
        });

    }




    /** A path without a file:// prefix and without repeated or trailing slashes. */
    public static String formatPath(String path) {
        String result = path.startsWith("file://") ? path.substring("file://".length()) : path;
        result = result.replaceAll("/{2,}", "/");
        return result.length() > 1 && result.endsWith("/") ? result.substring(0, result.length() - 1) : result;
    }

    /** Bytes done of the total, as "1.50 MB/3.00 MB". */
    public static String formatProgress(long currentBytes, long totalBytes) {
        return FileSizeFormatter.formatFileSize(currentBytes) + "/" + FileSizeFormatter.formatFileSize(totalBytes);
    }

    /** The entries of a folder, or none when it can't be read. */
    public static File[] listFiles(String path) {
        File[] files = new File(path).listFiles();
        return files == null ? new File[0] : files;
    }

    /** Deletes a file; true when it is gone. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A missing file counts as deleted. File.delete fails on a folder that still has entries.
        return !file.exists() || file.delete();
    }

    /** The extension of a file name in lower case, "" when it has none. */
    public static String getFileExtension(String path) {
        // Only the last name segment is used, so dots in folder names are ignored. "Photo.JPG"
        // gives "jpg", "a.tar.gz" gives "gz" and ".nomedia" gives "nomedia".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(java.util.Locale.US);
    }
}
