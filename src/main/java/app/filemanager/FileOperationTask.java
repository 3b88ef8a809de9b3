/*
 * Runs a delete, copy or move of a list of files on a background thread and reports to a Handler
 * through Messages whose what codes the caller decodes. start records the inputs, counts the files
 * to get the total and launches WorkerThread. Its run picks deleteAll or transferFiles by mode and
 * ends with message 16 on success or 13 otherwise. The operations share progressCount, the
 * cancelled flag and the name-clash flags; cancel may be called from another thread and takes
 * effect at the next loop check. When a copy meets an existing name and no rename or skip choice
 * is set, the worker sends message 12 and blocks until it is woken.
 */
package app.filemanager;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import androidx.documentfile.provider.DocumentFile;

import com.syvafen.filecleaner.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileOperationTask {
    private WorkerThread worker;
    private Handler handler;
    private List<File> sourceFiles;
    /**
     * Number of files under all sources as counted at start; sent as arg2 of every message 10.
     */
    private int totalCount;
    /**
     * Files handled so far. Skipped or one-step deleted trees add their whole file count at once,
     * so this keeps pace with totalCount.
     */
    private int progressCount = 0;
    private File targetDir;
    private int mode; //模式：删除、复制、移动
    /**
     * Volatile because cancel writes it from another thread while the worker polls it.
     */
    private volatile boolean cancelled;
    private boolean started;
    private Context context;
    /**
     * When set, percent messages (code 9) are not sent; every other code still is.
     */
    private boolean quiet;
    /**
     * autoRename renames every clash, while renameOnce renames only the next one and is cleared
     * after it; skipAll and skipOnce work the same way for skipping.
     */
    private boolean autoRename;
    private boolean renameOnce;
    private boolean skipAll;
    private boolean skipOnce;

    public FileOperationTask(Context context) {
        this.context = context;
    }

    /**
     * Deletes each source in list order, and a null source stops the loop with false. The value
     * returned is the outcome of the last source handled, since each iteration overwrites
     * isSuccess.
     */
    private boolean deleteAll() {
        boolean isSuccess = false;
        for (File sourceFile : this.sourceFiles) {
            if (sourceFile == null) {
                return false;
            } else {
                // On removable storage the whole tree goes through its DocumentFile in one call,
                // so progress jumps by the tree's file count at once instead of moving per file.
                if (FileUtils.isRemovableStorage(sourceFile)) {
                    this.progressCount += FileUtils.countFiles(sourceFile);
                    sendProgress(10, this.progressCount, sourceFile.getName());
                    DocumentFile documentFile = FileUtils.findDocumentFile(this.context, sourceFile);
                    // With no document for this path nothing can be deleted there, and the
                    // remaining sources are not tried.
                    if (documentFile == null) {
                        return false;
                    }
                    if (documentFile.exists() && documentFile.delete()) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                    if (isSuccess) {
                        FileUtils.scanMediaFile(this.context, sourceFile.getAbsolutePath());
                    }
                } else {
                    isSuccess = deleteRecursive(sourceFile);
                }
            }
        }
        return isSuccess;
    }

    /**
     * Deletes children first and the directory last, because a directory must be empty to be
     * deleted. Each deleted file sends message 10 with the new count, followed by a 100 percent
     * message 9. tip turns false at the first failed delete and stays false, so later files in the
     * same directory are not rescanned.
     */
    private boolean deleteRecursive(File file) {
        if (this.cancelled) {
            return false;
        }
        boolean tip = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                int i = 0;
                while (true) {
                    if (i >= children.length) {
                        break;
                    } else if (this.cancelled) {
                        return false;
                    } else {
                        File f = children[i];
                        if (f.isDirectory()) {
                            // The child's result is not folded into tip; a failure inside it shows
                            // up when this directory's own delete fails because the directory is
                            // not empty.
                            deleteRecursive(f);
                        } else {
                            int count = this.progressCount + 1;
                            this.progressCount = count;
                            sendProgress(10, count, f.getName());
                            tip = f.delete() && tip;
                            if (tip) {
                                FileUtils.scanMediaFile(this.context, f.getAbsolutePath());
                            }
                            sendProgress(9, 100, null);
                        }
                        i++;
                    }
                }
            }
        }
        // Reached for plain files too; the exists test skips a node that is already gone.
        if (file.exists() && !this.cancelled) {
            int count = this.progressCount + 1;
            this.progressCount = count;
            sendProgress(10, count, file.getName());
            tip = file.delete() && tip;
            if (tip) {
                FileUtils.scanMediaFile(this.context, file.getAbsolutePath());
            }
            sendProgress(9, 100, null);
        }
        // A cancel at any point makes the result false, even if every delete so far worked.
        return tip && !this.cancelled;
    }

    /**
     * Filters the sources, then copies or moves the rest into target through transferEntries. A
     * source whose canonical path cannot be read is dropped without notice, and if no source
     * remains the result is false.
     */
    private boolean transferFiles(Context context, List<File> list, File target, int operate) {
        if (list == null || list.size() == 0 || target == null || !target.isDirectory()) {
            return false;
        }
        boolean tip = false;
        List<File> validfiles = new ArrayList();
        for (File f : list) {
            try {
                String srcPath = f.getCanonicalPath();
                String path = target.getCanonicalPath();
                // Both paths end in a separator before the prefix test, so "/sd/A/" is not taken
                // as a parent of "/sd/AB/".
                if (!path.endsWith(File.separator)) {
                    path = path + File.separator;
                }
                if (f.isDirectory() && !srcPath.endsWith(File.separator)) {
                    srcPath = srcPath + File.separator;
                }
                String parentPath = null;
                // parentPath is needed, and computed, only for a move; the else-if below tests
                // operate first, so the null value is never read.
                if (operate == 5) {
                    parentPath = f.getParent();
                    if (!parentPath.endsWith(File.separator)) {
                        parentPath = parentPath + File.separator;
                    }
                }
                // A folder cannot go into itself or into one of its own subfolders. For source
                // /sd/A/ and target /sd/A/sub/ the target starts with the source, so the folder is
                // skipped and its files are counted as done. After the loop, message 18 carries an
                // error text.
                if (f.isDirectory() && path.startsWith(srcPath)) {
                    tip = true;
                    this.progressCount += FileUtils.countFiles(f);
                } else if (operate != 5 || !parentPath.equals(path)) {
                    validfiles.add(f);
                } else {
                    // Moving an entry into the folder it already sits in would change nothing, so
                    // it is skipped and its files are counted as done.
                    this.progressCount += FileUtils.countFiles(f);
                }
            } catch (IOException e) {
            }
        }
        if (tip) {
            sendProgress(18, 0, context.getString(R.string.error_copy_moveTo_subFolder));
        }
        int i = validfiles.size();
        if (i == 0) {
            return false;
        }
        File[] f = (File[]) validfiles.toArray(new File[i]);
        // Top-level call: flag true turns on folder clash handling, there is no document yet, and
        // the storage kind is decided once from the target.
        return transferEntries(context, f, true, target, null, FileUtils.isRemovableStorage(target), operate);
    }

    /**
     * Copies or moves each source into targetFile and recurses into folders with flag false. As a
     * result, folder name clashes are resolved only at the top level, and nested folders merge
     * into existing ones. A failed or cancelled step returns false at once. An I/O, security or
     * unsupported-operation error marks the result as failed but lets the next entry run.
     * targetDocument, when given, is the DocumentFile for targetFile on removable storage.
     */
    private boolean transferEntries(Context context, File[] sources, boolean flag, File targetFile, DocumentFile targetDocument, boolean isExternal, int type) {
        if (this.cancelled) {
            return false;
        }
        if (!targetFile.isDirectory()) {
            return false;
        }
        DocumentFile targetDirDocument = targetDocument;
        boolean isSuccess = true;
        entries:
        for (File source : sources) {
            if (this.cancelled) {
                return false;
            }
            try {
                // Each entry, file or folder, adds one to the count before any work is done on it.
                sendProgress(10, ++this.progressCount, source.getName());
                boolean isWriteSuccess;
                if (!source.isDirectory()) {
                    String name = source.getName();
                    File file = new File(targetFile, name);
                    int dotIndex = name.lastIndexOf(46);
                    String pattern;
                    // When the searched character is absent or appears only at index 0, the
                    // counter is appended, e.g. "notes" gives "notes(1)", then "notes(2)";
                    // otherwise the counter goes just before the character's last occurrence.
                    if (dotIndex <= 0) {
                        pattern = name + "(%d)";
                    } else {
                        pattern = name.substring(0, dotIndex) + "(%d)" + name.substring(dotIndex);
                    }
                    boolean overwrite;
                    String newName;
                    // Different canonical paths mean a real destination; a clash there is renamed,
                    // skipped or passed to the user, depending on the flags.
                    if (!source.getCanonicalPath().equals(file.getCanonicalPath())) {
                        int n = 1;
                        newName = name;
                        while (true) {
                            if (file.exists()) {
                                if (this.cancelled) {
                                    return false;
                                }
                                // Counters are tried from 1 upward until a name is free;
                                // renameOnce covers only this entry and is cleared once a free
                                // name is found.
                                if (autoRename || renameOnce) {
                                    newName = String.format(pattern, Integer.valueOf(n));
                                    file = new File(targetFile, newName);
                                    n++;
                                    continue;
                                }
                                if (!skipAll && !skipOnce) {
                                    //等待用户处理同名文件
                                    sendProgress(12, 1, name);
                                    // The worker blocks here until wakeUp. The loop then checks
                                    // the same name again, so whichever flag was set in the
                                    // meantime, or a cancel, decides the next step.
                                    this.worker.pause();
                                    while (this.worker.isPaused()) {
                                        this.worker.waitIfPaused();
                                    }
                                    continue;
                                }
                                skipOnce = false;
                                // Skipping a clash leaves the existing file as it is and goes on
                                // to the next entry.
                                continue entries;
                            } else {
                                overwrite = false;
                            }
                            renameOnce = false;
                            break;
                        }
                    } else {
                        // Source and destination are the same file. For a move nothing needs
                        // doing, and the call returns true without handling any later entries; a
                        // copy takes the first free numbered name.
                        if (type == 5) {
                            return true;
                        }
                        int n = 1;
                        while (file.exists()) {
                            if (this.cancelled) {
                                return false;
                            }
                            name = String.format(pattern, Integer.valueOf(n));
                            file = new File(targetFile, name);
                            n++;
                        }
                        overwrite = false;
                        newName = name;
                    }
                    if (this.cancelled) {
                        return false;
                    }
                    // The space check covers only this file, not the rest of the batch; a
                    // shortfall sends message 14 and ends the call.
                    long size = source.length();
                    long freeSpace = availableSpace(targetFile);
                    boolean isCreated;
                    DocumentFile targetFileDocument;
                    if (overwrite) {
                        if (size > freeSpace + (file.exists() ? file.length() : 0L)) {
                            sendProgress(14, -1, null);
                            return false;
                        }
                        isCreated = false;
                        targetFileDocument = null;
                    } else {
                        if (size > freeSpace) {
                            sendProgress(14, -1, null);
                            return false;
                        }
                        targetFileDocument = null;
                        // On removable storage the file is created through the target folder's
                        // document, which is looked up once and reused for later entries.
                        // Otherwise createNewFile makes it and fails if a file of that name
                        // already exists.
                        if (isExternal) {
                            if (targetDirDocument == null) {
                                targetDirDocument = FileUtils.findDocumentFile(context, targetFile);
                            }
                            if (targetDirDocument != null) {
                                targetFileDocument = targetDirDocument.createFile(FileCheckUtils.getMimeType(newName), newName);
                                isCreated = targetFileDocument != null;
                            } else {
                                isCreated = false;
                            }
                        } else {
                            isCreated = file.createNewFile();
                        }
                        // copyFile needs the target file to exist already, so a failed create
                        // stops the call here.
                        if (!isCreated) {
                            return false;
                        }
                    }
                    if (!overwrite && !isCreated) {
                        isWriteSuccess = false;
                    } else {
                        isWriteSuccess = copyFile(context, source, file, targetFileDocument);
                        isSuccess = isWriteSuccess && isSuccess;
                    }
                } else {
                    String name = source.getName();
                    File dir = new File(targetFile, name);
                    // flag is true only at the top level; deeper folders skip this block and reuse
                    // an existing folder of the same name.
                    if (flag) {
                        String pattern = name + "(%d)";
                        if (!source.getCanonicalPath().equals(dir.getCanonicalPath())) {
                            int n = 1;
                            while (dir.exists()) {
                                if (this.cancelled) {
                                    return false;
                                }
                                if (autoRename || renameOnce) {
                                    name = String.format(pattern, Integer.valueOf(n));
                                    dir = new File(targetFile, name);
                                    n++;
                                    continue;
                                }
                                // Skipping a clashing folder leaves dir pointing at the existing
                                // folder, so the contents are merged into it, each file going
                                // through the file clash rules.
                                if (skipAll || skipOnce) {
                                    skipOnce = false;
                                    break;
                                }
                                //等待用户处理同名文件夹
                                sendProgress(12, 0, name);
                                this.worker.pause();
                                while (this.worker.isPaused()) {
                                    this.worker.waitIfPaused();
                                }
                            }
                            renameOnce = false;
                        } else {
                            // The folder is being moved onto itself, so its files are counted as
                            // done and the call returns true.
                            if (type == 5) {
                                this.progressCount += FileUtils.countFiles(source);
                                return true;
                            }
                            int n = 1;
                            while (dir.exists()) {
                                if (this.cancelled) {
                                    return false;
                                }
                                name = String.format(pattern, Integer.valueOf(n));
                                dir = new File(targetFile, name);
                                n++;
                            }
                        }
                    }
                    if (this.cancelled) {
                        return false;
                    }
                    DocumentFile dirDocument;
                    // An existing folder, reached by merging, gets no new DocumentFile here; the
                    // recursion looks one up when it first has to create something.
                    if (!dir.exists()) {
                        boolean isCreated;
                        if (isExternal) {
                            if (targetDirDocument == null) {
                                targetDirDocument = FileUtils.findDocumentFile(context, targetFile);
                            }
                            if (targetDirDocument != null) {
                                dirDocument = targetDirDocument.createDirectory(name);
                                isCreated = dirDocument != null;
                            } else {
                                dirDocument = null;
                                isCreated = false;
                            }
                        } else {
                            isCreated = dir.mkdir();
                            dirDocument = null;
                        }
                        if (!isCreated) {
                            return false;
                        }
                    } else {
                        dirDocument = null;
                    }
                    sendProgress(9, 100, null);
                    // isWriteSuccess stays false for folders, so the move cleanup below deletes a
                    // folder only if the recursion emptied it.
                    isSuccess = transferEntries(context, source.listFiles(), false, dir, dirDocument, isExternal, type) && isSuccess;
                    isWriteSuccess = false;
                }
                // On a move, a source is removed only after its data is at the destination: a file
                // needs a complete copy, and a folder must be empty. Otherwise the call stops with
                // false and the source stays in place.
                if (!this.cancelled && type == 5) {
                    //移动时删除源文件
                    boolean canDelete = isWriteSuccess || (source.isDirectory() && source.listFiles().length == 0);
                    if (!canDelete) {
                        return false;
                    }
                    if (FileUtils.isRemovableStorage(source)) {
                        DocumentFile sourceDocument = FileUtils.findDocumentFile(context, source);
                        isSuccess = sourceDocument != null && sourceDocument.delete() && isSuccess;
                    } else {
                        isSuccess = source.delete() && isSuccess;
                    }
                    FileUtils.scanMediaFile(context, source.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
                isSuccess = false;
            } catch (SecurityException e2) {
                e2.printStackTrace();
                isSuccess = false;
            } catch (UnsupportedOperationException e3) {
                e3.printStackTrace();
                isSuccess = false;
            }
        }
        return isSuccess;
    }


    /**
     * Streams source into an existing target file, writing through its DocumentFile on removable
     * storage, then checks the result. Equal lengths count as success and the file is rescanned;
     * any other length, including a cancel midway, deletes the partial copy. Returns false if
     * either side is not a file, both paths are the same file, no output stream opens, or an
     * IOException occurs.
     */
    private boolean copyFile(Context context, File source, File target, DocumentFile docFile) {
        if (source == null || target == null || !source.isFile() || !target.isFile() || this.cancelled) {
            return false;
        }
        long length = source.length();
        try {
            if (source.getCanonicalPath().equals(target.getCanonicalPath())) {
                return false;
            }
            InputStream fileInputStream = new FileInputStream(source);
            boolean isExternal = FileUtils.isRemovableStorage(target);
            OutputStream outputStream = null;
            DocumentFile execResult = docFile;
            if (isExternal) {
                ContentResolver contentResolver = context.getContentResolver();
                if (execResult == null) {
                    execResult = FileUtils.findDocumentFile(context, target);
                }
                if (execResult == null) {
                    return false;
                }
                outputStream = contentResolver.openOutputStream(execResult.getUri());
            } else {
                outputStream = new FileOutputStream(target);
            }
            OutputStream fileOutputStream = outputStream;
            if (fileOutputStream == null) {
                return false;
            }
            // The buffer is 16 KiB (1 << 14) below API 19 and 64 KiB (1 << 16) from there on.
            byte[] buffer = new byte[(1 << ((Build.VERSION.SDK_INT < 19) ? 14 : 16))];
            long copied = 0;
            long chunk = 0;
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read > 0 && !this.cancelled) {
                    fileOutputStream.write(buffer, 0, read);
                    copied += read;
                    chunk += read;
                    //每复制约1%上报一次进度
                    if ((chunk * 100) >= length) {
                        sendProgress(9, (int) ((100 * copied) / length), null);
                        chunk = 0;
                    }
                } else {
                    fileOutputStream.flush();
                    fileInputStream.close();
                    fileOutputStream.close();
                    // Lengths are compared instead of relying on the loop, because a cancel also
                    // ends the loop.
                    if (length == target.length()) {
                        FileUtils.scanMediaFile(context, target.getAbsolutePath());
                        return true;
                    }
                    if (isExternal) {
                        execResult.delete();
                        return false;
                    }
                    target.delete();
                    return false;
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the bytes available on the volume holding targetPath, or -1 for null. Both block
     * values are widened to long before multiplying, so 4096-byte blocks times 1,000,000 blocks
     * gives 4,096,000,000 without int overflow.
     */
    private long availableSpace(File targetPath) {
        if (targetPath == null) {
            return -1;
        }
        StatFs stat = new StatFs(targetPath.getPath());
        long size = stat.getBlockSize();
        long count = stat.getAvailableBlocks();

        return count * size;
    }

    /**
     * Builds one Message per event. Code 9 carries a percent in arg1. Code 10 ignores arg and
     * carries the current progressCount, totalCount and the entry name. Code 12 carries the clash
     * name and arg, and 18 carries text; any other code is sent bare. Nothing is sent without a
     * handler.
     */
    private void sendProgress(int arg2, int arg, String str) {
        if (this.handler == null || (this.quiet && arg2 == 9)) {
            return;
        }
        Message message = this.handler.obtainMessage();
        message.what = arg2;
        if (arg2 != 9) {
            if (arg2 != 10) {
                if (arg2 != 12) {
                    if (arg2 == 18) {
                        message.obj = str;
                    }
                } else {
                    message.obj = str;
                    message.arg1 = arg;
                }
            } else {
                message.arg1 = this.progressCount;
                message.arg2 = this.totalCount;
                message.obj = str;
            }
        } else {
            message.arg1 = arg;
        }
        this.handler.sendMessage(message);
    }

    /**
     * Sets the flag the worker polls, wakes the worker if it is paused on a name clash so it sees
     * the flag, and drops messages not yet handled. Messages posted after this, such as the final
     * 13 from run, still arrive.
     */
    public void cancel() {
        this.cancelled = true;
        if (this.worker != null) {
            this.worker.wakeUp();
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    /**
     * Runs at most once per task; a second call returns and changes nothing. The fields are set
     * before the thread starts, which makes them visible to it.
     */
    public void start(Handler handler, List<File> sourceFiles, File targetDir, int mode) {
        if (this.started) {
            return;
        }
        this.handler = handler;
        this.targetDir = targetDir;
        this.mode = mode;
        this.sourceFiles = sourceFiles;
        // totalCount is the number of files collectAllFiles finds under all sources, or 0 if it
        // returns null.
        List<File> fileList = FileUtils.collectAllFiles(sourceFiles);
        this.totalCount = fileList == null ? 0 : fileList.size();
        this.worker = new WorkerThread();
        this.worker.start();
        this.started = true;
    }


    /**
     * Runs the chosen operation and provides the pause used while a name clash waits for a choice:
     * the worker sets paused, then waits on lock until wakeUp clears the flag.
     */
    private class WorkerThread extends Thread {
        private final Object lock = new Object();
        private volatile boolean paused = false;

        public boolean isPaused() {
            return this.paused;
        }

        /**
         * Waits until notified with no timeout. The caller loops on isPaused to cope with spurious
         * wakeups; the flag is checked under the lock, so a wakeUp in between is not lost.
         */
        void waitIfPaused() {
            synchronized (this.lock) {
                try {
                    if (this.paused) this.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Sets only the flag; to actually block, the caller must then loop on isPaused and
         * waitIfPaused.
         */
        void pause() {
            this.paused = true;
        }

        void wakeUp() {
            synchronized (this.lock) {
                this.paused = false;
                this.lock.notifyAll();
            }
        }

        @Override
        public void run() {
            super.run();
            boolean isRunSuccess = false;
            try {
                // Mode 1 deletes, and modes 2 and 5 copy and move; any other mode leaves the
                // result false and ends with message 13.
                if (mode == 1) { //删除文件
                    isRunSuccess = deleteAll();
                } else if (mode == 2 || mode == 5) { //复制文件或移动文件
                    isRunSuccess = transferFiles(context, sourceFiles, targetDir, mode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                handler.sendEmptyMessage(13);
                throw e;
            }
            if (!isRunSuccess) {
                handler.sendEmptyMessage(13);
            } else {
                handler.sendEmptyMessage(16);
            }
        }
    }
}
