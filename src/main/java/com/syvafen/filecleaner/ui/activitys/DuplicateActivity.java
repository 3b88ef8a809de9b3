/*
 * Finds duplicate files on the device's external storage and lets the user delete chosen copies.
 * initView wires the buttons and starts ScanTask. Its background step fills fileGroups by walking
 * primary external storage and each removable volume, putting files into buckets by extension. For
 * seven of those buckets, findDuplicates narrows the files to shared sizes with groupBySize and
 * compares contents with isContentEqual; each group found becomes a DataModel in dataModels, and
 * onPostExecute builds the adapter over that list. The delete button gathers checked rows into
 * selectedFiles, confirms with a dialog and runs DeleteTask, whose completion drops rows whose
 * files no longer exist.
 */
package com.syvafen.filecleaner.ui.activitys;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.os.EnvironmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvafen.filecleaner.R;
import com.syvafen.filecleaner.manager.UserManager;
import com.syvafen.filecleaner.mvp.model.DataModel;
import com.syvafen.filecleaner.mvp.model.Duplicate;
import com.syvafen.filecleaner.mvp.model.TypeFile;
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity;
import com.syvafen.filecleaner.ui.widgets.RecyclerViewType;
import com.syvafen.filecleaner.utils.DeleteTask;

import ui.adapter.DuplicateAdapter;
import fileio.FileComparator;
import fileio.StreamUtils;
import app.filemanager.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DuplicateActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Rows for the list, one DataModel per duplicate group. ScanTask appends to it off the UI
     * thread and startScan clears it. The adapter is handed this same list, so edits made to its
     * inner lists after a delete show up after notifyDataSetChanged.
     */
    public ArrayList<DataModel> dataModels = new ArrayList<>();

    /**
     * Files checked by the user. collectCheckedFiles rebuilds it before each delete and it is
     * handed to DeleteTask.
     */
    ArrayList<File> selectedFiles = new ArrayList<>();
    DeleteTask deleteTask;
    /**
     * The current scan, kept so startScan can refuse to start a second one while this one is
     * running.
     */
    ScanTask scanTask;

    /**
     * Returns groups of files from the given list whose contents match, keyed 0, 1, 2 in the order
     * the groups are opened. Files are only compared with others of the same size, and every
     * ordered pair within a size is tested, so a size bucket of k files costs k*(k-1) content
     * checks. A null list gives an empty map.
     */
    private HashMap<Long, ArrayList<File>> findDuplicates(ArrayList<File> files) {
        HashMap<Long, ArrayList<File>> result = new HashMap<>();
        if (files != null) {
            // Sizes held by a single file are already dropped here, so every bucket below has at
            // least two files.
            HashMap<Long, ArrayList<File>> mapFileBySize = groupBySize(files);
            ArrayList<Long> keysSize = new ArrayList<>(mapFileBySize.keySet());

            for (int i = 0; i < keysSize.size(); i++) {
                ArrayList<File> filesSameSize = mapFileBySize.get(keysSize.get(i));
                int nbrFiles = filesSameSize.size();
                for (int m = 0; m < nbrFiles; m++) {
                    for (int n = 0; n < nbrFiles; n++) {
                        // Any exception thrown while checking one pair is swallowed, so that pair
                        // counts as not matching and the loops go on.
                        try {
                            if (m == n) {
                                continue;
                            }
                            if (m >= nbrFiles || n >= nbrFiles) {
                                continue;
                            }

                            // The pair is checked in both orders, so each matching file is added
                            // once as m and the contains check keeps the list free of repeats.
                            // A file joins the group that holds its match, so files of one size
                            // but other content form groups of their own.
                            if (isContentEqual(filesSameSize.get(m), filesSameSize.get(n))) {
                                // Example with same-sized files a, b, c where only a and b match:
                                // pair (a,b) opens group 0 as [a], pair (b,a) finds a there and
                                // adds b, and c never matches, so the result is {0: [a, b]}.
                                File duplicateFile = filesSameSize.get(m);
                                ArrayList<File> listFile = null;
                                // All groups found so far are searched, across all sizes; if more
                                // than one holds either file, the last one visited is used.
                                for (ArrayList<File> group : result.values()) {
                                    if (group.contains(duplicateFile) || group.contains(filesSameSize.get(n))) {
                                        listFile = group;
                                    }
                                }
                                // Neither file is in a group yet, so a new group is opened; its
                                // key is the number of groups so far, so keys run 0, 1, 2 and
                                // never clash.
                                if (listFile == null) {
                                    listFile = new ArrayList<>();
                                    result.put((long) result.size(), listFile);
                                }
                                if (!listFile.contains(duplicateFile)) {
                                    listFile.add(duplicateFile);
                                }
                            }
                        } catch (Exception e) {
                        }

                    }
                }

            }
        }
        return result;
    }

    /**
     * Tells whether a tree URI comes from the system external storage documents provider, judged
     * by its authority alone.
     */
    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isPrimaryStorageUri(Uri uri) {
        // Treats the tree as primary shared storage when its tree document id contains the text
        // primary.
        return isExternalStorageUri(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static boolean isTreeRootUri(Uri uri) {
        // A tree picked at a volume's root has a document id that ends at the colon with no path
        // after it, so this is true only for whole-volume trees.
        return DocumentsContract.getTreeDocumentId(uri).endsWith(":");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isSdCardRootUri(Uri uri) {
        // True only for the root of a non-primary volume from the external storage provider;
        // onActivityResult uses it to accept a picked SD card tree.
        return isExternalStorageUri(uri) && isTreeRootUri(uri) && !isPrimaryStorageUri(uri);
    }

    /**
     * Must run after ScanTask has filled dataModels, because the adapter wraps that list directly.
     * startDelete's notifyDataSetChanged needs this adapter to exist.
     */
    private void setupAdapter() {
        adapter = new DuplicateAdapter(this, layoutType, dataModels);
        recyclerView.setAdapter(adapter);
    }

    /**
     * List style passed to the adapter; initView sets it before starting the scan, so setupAdapter
     * sees it set.
     */
    private RecyclerViewType layoutType;

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.my_recycler_view);
        // Row changes do not resize the RecyclerView itself, so layout can skip measuring it
        // again.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void initView() {
        // prefs must be set here because the delete dialog and onActivityResult read and write the
        // SD card tree URI through it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        layoutType = RecyclerViewType.LINEAR_VERTICAL;
        initRecyclerView();

        findViewById(R.id.iv_duplicate_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Non-VIP users are sent to VipActivity instead. For VIP users the checked files are
        // gathered and, if there are any, confirmed before deletion; with none, a toast says there
        // is nothing to clean.
        findViewById(R.id.btnRestore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isVip()) {
                    openActivity(VipActivity.class);
                } else {
                    collectCheckedFiles();
                    if (selectedFiles.size()==0){
                        Toast.makeText(DuplicateActivity.this, "无需清理", Toast.LENGTH_LONG).show();
                    }else{
                        showDeleteDialog();
                    }
                }

            }
        });

        // fileGroups has to exist before startScan, since ScanTask clears it first thing in the
        // background.
        fileGroups = new HashMap<>();
        startScan();
    }

    SharedPreferences prefs;


    /**
     * Extension buckets keyed by string resources; classifyFile only adds to buckets that
     * initFileTypeGroups created under the same resource keys.
     */
    private HashMap<String, ArrayList<File>> fileGroups;



    DuplicateAdapter adapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_duplicate;
    }

    /**
     * Asks for confirmation and on OK starts the delete of selectedFiles, which the caller fills
     * just before. Cancel does nothing beyond closing the dialog, which AlertDialog does itself
     * after either button.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builderSetup = new AlertDialog.Builder(this);
        builderSetup.setTitle("确认删除");
        builderSetup.setMessage("你想要删除这个文件吗");
        builderSetup.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Both outcomes of the stored SD card URI check call startDelete the same way.
                String uriTreeSdCard = prefs.getString("sdCardUri", "");
                if (uriTreeSdCard.equals("")) {
                    startDelete();
                } else {
                    startDelete();
                }
                dialog.dismiss();
            }
        });
        builderSetup.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog deleteConfirmation = builderSetup.create();
        deleteConfirmation.show();
    }

    /**
     * Handles two request codes. For 100, the returned document tree is kept only if it is the
     * root of a non-primary volume, and then the delete starts. For 200 with RESULT_OK, the
     * activity closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 100 && resultCode == RESULT_OK) {
            Uri uriTree = null;
            boolean saveSuccess = true;
            SharedPreferences.Editor editor = prefs.edit();
            // A null intent means no tree came back: the stored URI is cleared and no delete
            // follows.
            if (intent != null) {
                uriTree = intent.getData();
                // Any other picked tree, such as a folder inside the SD card or a tree on primary
                // storage, is rejected and the stored permission flag is reset.
                if (isSdCardRootUri(uriTree)) {
                    editor.putString("sdCardUri", uriTree.toString());
                    editor.putBoolean("storagePermission", true);
                    saveSuccess = true;
                } else {
                    Toast.makeText(this, "Please Select Right SD Card.", Toast.LENGTH_SHORT).show();
                    editor.putBoolean("storagePermission", false);
                    editor.putString("sdCardUri", "");
                    saveSuccess = false;
                }
            } else {
                Toast.makeText(this, "Please Select Right SD Card.", Toast.LENGTH_SHORT).show();
                saveSuccess = false;
                editor.putString("sdCardUri", "");
            }
            // commit writes synchronously and returns whether it succeeded; the delete only starts
            // after a successful write with an accepted tree.
            boolean isSaved = editor.commit();
            if (isSaved) {
                editor.apply();
                if (saveSuccess) {
                    startDelete();
                }
            }
        }
        if (requestCode == 200 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Decides whether two files hold the same bytes. A missing file or different lengths give
     * false at once; files of at most 3000 bytes are compared whole, larger ones by three samples.
     * A read error inside the comparison yields false rather than an exception.
     */
    private boolean isContentEqual(File file1, File file2) throws IOException {
        if (!file1.exists()) {
            return false;
        }
        if (!file2.exists()) {
            return false;
        }
        if (file1.length() != file2.length()) {
            return false;
        }

        if (file1.length() <= 3000L) {
            try {
                // If this throws, the trace is printed and the method falls through to return
                // false.
                return FileComparator.contentEquals(file1, file2);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            // Larger files are compared by 512-byte samples from their start, middle and end; each
            // skip goes on from where the last sample ended.
            try {
                boolean isEqual = true;
                if (file1.exists()) {
                    InputStream firstFileStream = new FileInputStream(file1);
                    InputStream secondFileStream = new FileInputStream(file2);
                    try {
                        byte[] begin = new byte[512];
                        StreamUtils.readFully(firstFileStream, begin, 0, 512);
                        String firstBegin = new String(begin);

                        // Worked example for a 10000-byte file: after bytes 0 to 511 are read,
                        // skipping 10000/2 - 768 = 4232 lands at 4744, so the middle sample is
                        // bytes 4744 to 5255, centred on byte 5000.
                        StreamUtils.skip(firstFileStream, file1.length() / 2 - 256 - 512);
                        byte[] middle = new byte[512];
                        StreamUtils.readFully(firstFileStream, middle, 0, 512);
                        String firstMiddle = new String(middle);

                        // Continuing the example, the stream sits at 5256 and skips 10000 - 512 -
                        // 5256 = 4232 to reach 9488, so the last sample is the final 512 bytes.
                        // Both skips stay positive because the length is above 3000.
                        StreamUtils.skip(firstFileStream, file1.length() - 512 - (file1.length() / 2 + 256));
                        byte[] end = new byte[512];
                        StreamUtils.readFully(firstFileStream, end, 0, 512);
                        String firstEnd = new String(end);

                        // The second file is read at the same offsets; the lengths are equal here,
                        // so the samples line up.
                        byte[] begin2 = new byte[512];
                        StreamUtils.readFully(secondFileStream, begin2, 0, 512);
                        String secondBegin = new String(begin2);


                        StreamUtils.skip(secondFileStream, file2.length() / 2 - 256 - 512);
                        byte[] middle2 = new byte[512];
                        StreamUtils.readFully(secondFileStream, middle2, 0, 512);
                        String secondMiddle = new String(middle2);

                        StreamUtils.skip(secondFileStream, file2.length() - 512 - (file2.length() / 2 + 256));
                        byte[] end2 = new byte[512];
                        StreamUtils.readFully(secondFileStream, end2, 0, 512);
                        String secondEnd = new String(end2);

                        // Samples are compared as Strings built with the platform default charset,
                        // not as raw byte arrays.
                        if (firstBegin.equals(secondBegin) && firstMiddle.equals(secondMiddle) && firstEnd.equals(secondEnd)) {
                            isEqual = true;
                        } else {
                            isEqual = false;
                        }
                        firstFileStream.close();
                        secondFileStream.close();
                    } catch (IOException ex) {
                        return false;
                    } finally {
                        firstFileStream.close();
                        secondFileStream.close();
                    }
                    return isEqual;
                }
            } catch (FileNotFoundException e) {
                // A file that vanished or cannot be opened counts as not equal.
                return false;
            }

        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button acts like back; the item is still passed on to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates one empty bucket per supported extension, keyed by its string resource. ScanTask
     * calls this right after clearing fileGroups, so each scan starts with empty buckets and
     * classifyFile has a bucket for every known extension.
     */
    private void initFileTypeGroups() {
        fileGroups.put(getString(R.string.apk), new ArrayList<File>());
        fileGroups.put(getString(R.string.zip), new ArrayList<File>());
        fileGroups.put(getString(R.string.vcf), new ArrayList<File>());
        fileGroups.put(getString(R.string.mp3), new ArrayList<File>());
        fileGroups.put(getString(R.string.aac), new ArrayList<File>());
        fileGroups.put(getString(R.string.amr), new ArrayList<File>());
        fileGroups.put(getString(R.string.m4a), new ArrayList<File>());
        fileGroups.put(getString(R.string.ogg), new ArrayList<File>());
        fileGroups.put(getString(R.string.wav), new ArrayList<File>());
        fileGroups.put(getString(R.string.flac), new ArrayList<File>());
        fileGroups.put(getString(R.string._3gp), new ArrayList<File>());
        fileGroups.put(getString(R.string.mp4), new ArrayList<File>());
        fileGroups.put(getString(R.string.mkv), new ArrayList<File>());
        fileGroups.put(getString(R.string.webm), new ArrayList<File>());
        fileGroups.put(getString(R.string.jpg), new ArrayList<File>());
        fileGroups.put(getString(R.string.jpeg), new ArrayList<File>());
        fileGroups.put(getString(R.string.png), new ArrayList<File>());
        fileGroups.put(getString(R.string.bmp), new ArrayList<File>());
        fileGroups.put(getString(R.string.gif), new ArrayList<File>());
        fileGroups.put(getString(R.string.doc), new ArrayList<File>());
        fileGroups.put(getString(R.string.docx), new ArrayList<File>());
        fileGroups.put(getString(R.string.html), new ArrayList<File>());
        fileGroups.put(getString(R.string.pdf), new ArrayList<File>());
        fileGroups.put(getString(R.string.txt), new ArrayList<File>());
        fileGroups.put(getString(R.string.xml), new ArrayList<File>());
        fileGroups.put(getString(R.string.xlsx), new ArrayList<File>());
        fileGroups.put(getString(R.string.js), new ArrayList<File>());
        fileGroups.put(getString(R.string.css), new ArrayList<File>());
        fileGroups.put(getString(R.string.dat), new ArrayList<File>());
        fileGroups.put(getString(R.string.cache), new ArrayList<File>());
        fileGroups.put(getString(R.string.nomedia), new ArrayList<File>());
        fileGroups.put(getString(R.string.emptyshow), new ArrayList<File>());
    }

    /**
     * Walks the tree depth first, recursing into each directory and handing every plain file to
     * classifyFile. A null array, which File.listFiles returns for an unreadable directory, is
     * skipped.
     */
    public void scanFiles(File[] files) {

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory())
                    scanFiles(FileUtils.listFiles(files[i].getPath()));
                else {
                    classifyFile(files[i]);
                }
            }
        }
    }

    /**
     * Appends the file to the bucket of the extension its name ends with. The check is case
     * sensitive, so a name ending in .JPG is skipped, and .docx is not caught by .doc. A missing
     * bucket or an unknown extension drops the file.
     */
    private void classifyFile(File file) {
        String fileName = file.getName();
        ArrayList<File> selectedGroup = null;
        if (fileName.endsWith(".apk")) {
            selectedGroup = fileGroups.get(getString(R.string.apk));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".zip")) {
            selectedGroup = fileGroups.get(getString(R.string.zip));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".vcf")) {
            selectedGroup = fileGroups.get(getString(R.string.vcf));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".mp3")) {
            selectedGroup = fileGroups.get(getString(R.string.mp3));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".aac")) {
            selectedGroup = fileGroups.get(getString(R.string.aac));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".amr")) {
            selectedGroup = fileGroups.get(getString(R.string.amr));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".m4a")) {
            selectedGroup = fileGroups.get(getString(R.string.m4a));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".ogg")) {
            selectedGroup = fileGroups.get(getString(R.string.ogg));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".wav")) {
            selectedGroup = fileGroups.get(getString(R.string.wav));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".flac")) {
            selectedGroup = fileGroups.get(getString(R.string.flac));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".3gp")) {
            selectedGroup = fileGroups.get(getString(R.string._3gp));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".mp4")) {
            selectedGroup = fileGroups.get(getString(R.string.mp4));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".mkv")) {
            selectedGroup = fileGroups.get(getString(R.string.mkv));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".webm")) {
            selectedGroup = fileGroups.get(getString(R.string.webm));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".jpg")) {
            selectedGroup = fileGroups.get(getString(R.string.jpg));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".jpeg")) {
            selectedGroup = fileGroups.get(getString(R.string.jpeg));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".png")) {
            selectedGroup = fileGroups.get(getString(R.string.png));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".bmp")) {
            selectedGroup = fileGroups.get(getString(R.string.bmp));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".gif")) {
            selectedGroup = fileGroups.get(getString(R.string.gif));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".doc")) {
            selectedGroup = fileGroups.get(getString(R.string.doc));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".docx")) {
            selectedGroup = fileGroups.get(getString(R.string.docx));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".html")) {
            selectedGroup = fileGroups.get(getString(R.string.html));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".pdf")) {
            selectedGroup = fileGroups.get(getString(R.string.pdf));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".txt")) {
            selectedGroup = fileGroups.get(getString(R.string.txt));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".xml")) {
            selectedGroup = fileGroups.get(getString(R.string.xml));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".xlsx")) {
            selectedGroup = fileGroups.get(getString(R.string.xlsx));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".js")) {
            selectedGroup = fileGroups.get(getString(R.string.js));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".css")) {
            selectedGroup = fileGroups.get(getString(R.string.css));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".dat")) {
            selectedGroup = fileGroups.get(getString(R.string.dat));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".cache")) {
            selectedGroup = fileGroups.get(getString(R.string.cache));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".nomedia")) {
            selectedGroup = fileGroups.get(getString(R.string.nomedia));
            if (selectedGroup == null) return;
        } else if (fileName.endsWith(".emptyshow")) {
            selectedGroup = fileGroups.get(getString(R.string.emptyshow));
            if (selectedGroup == null) return;
        } else {
            return;
        }
        selectedGroup.add(file);
    }

    /**
     * Puts files into buckets by byte length, then drops every length held by just one file, since
     * such a file cannot have a duplicate. Example: lengths a=100, b=100, c=200 give {100: [a,
     * b]}.
     */
    private HashMap<Long, ArrayList<File>> groupBySize(ArrayList<File> input) {
        HashMap<Long, ArrayList<File>> result = new HashMap<>();
        for (File file : input) {

            // File.length returns 0 for a missing file, so such files share the 0 bucket.
            long key = file.length();

            if (result.containsKey(key)) {
                ArrayList<File> list = result.get(key);
                list.add(file);
            } else {
                ArrayList<File> list = new ArrayList<>();
                list.add(file);
                result.put(key, list);
            }
        }

        // Keys are copied first so entries can be removed from the map while looping over them.
        ArrayList<Long> keysDoublonSize = new ArrayList<>(result.keySet());
        for (int i = 0; i < keysDoublonSize.size(); i++) {
            try {
                if (result.get(keysDoublonSize.get(i)).size() == 1) {
                    result.remove(keysDoublonSize.get(i));
                }
            } catch (Exception ex) {

            }
        }

        return result;
    }


    /**
     * Finds the root paths of removable storage volumes. From KitKat on, it takes the app's
     * external files directories and cuts each at /Android to get the volume root; if that yields
     * nothing, it parses the output of the shell mount command instead.
     */
    public String[] getStorageVolumePaths() {
        List<String> volumes = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] dirs = getExternalFilesDirs(null);
            if (dirs != null && dirs.length > 0) {
                for (File dir : dirs) {
                    if (dir == null) continue;
                    String path = dir.getPath();
                    // For a path such as /storage/sdcard1/Android/data/pkg/files, the first piece
                    // is /storage/sdcard1.
                    String[] paths = path.split("/Android");
                    if (paths != null && paths.length > 0) {
                        String mounted = paths[0];
                        // From Lollipop on, only removable volumes are kept, which leaves out the
                        // primary storage that ScanTask scans on its own; on KitKat any mounted
                        // volume is kept.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (Environment.isExternalStorageRemovable(dir))
                                volumes.add(mounted);
                        } else {
                            if ("mounted".equals(EnvironmentCompat.getStorageState(dir)))
                                volumes.add(mounted);
                        }
                    }
                }
            }
        }
        // The mount-table fallback also runs below KitKat, where the list above is never filled.
        // Errors from running the command leave output empty, so nothing is added.
        if (volumes.isEmpty()) {
            String output = "";
            InputStream stdout = null;
            try {
                java.lang.Process process = new ProcessBuilder().command("sh", "-c", "mount | grep /dev/block/vold")
                        .redirectErrorStream(true).start();
                process.waitFor();
                stdout = process.getInputStream();
                byte[] buffer = new byte[1024];
                int read = 0;
                while ((read = stdout.read(buffer)) != -1) {
                    output += new String(buffer, 0, read);
                }
                stdout.close();
            } catch (final Exception e) {
                if (stdout != null) {
                    try {
                        stdout.close();
                    } catch (IOException e1) {
                    }
                }
            }
            if (!output.trim().isEmpty()) {
                String devPoints[] = output.split("\n");
                if (devPoints.length > 0) {
                    for (String voldPoint : devPoints) {
                        // Takes the third space-separated field of each matching mount line as the
                        // mount point.
                        volumes.add(voldPoint.split(" ")[2]);
                    }
                }
            }
        }
        // An empty result means no removable volume was found, and scanStorageVolumes scans
        // nothing extra.
        String[] result = new String[volumes.size()];
        for (int i = 0; i < volumes.size(); i++) {
            result[i] = volumes.get(i);
        }
        return result;
    }

    /**
     * Picks seven buckets for the duplicate search: zip, apk, vcf, js, css, dat and cache. The
     * other buckets are filled by the scan but not searched. The lists are the same objects as in
     * fileGroups, not copies.
     */
    public HashMap<String, ArrayList<File>> getTypeFileGroups() {
        typeFileGroups.put(getString(R.string.zip), fileGroups.get(getString(R.string.zip)));
        typeFileGroups.put(getString(R.string.apk), fileGroups.get(getString(R.string.apk)));
        typeFileGroups.put(getString(R.string.vcf), fileGroups.get(getString(R.string.vcf)));
        typeFileGroups.put(getString(R.string.js), fileGroups.get(getString(R.string.js)));
        typeFileGroups.put(getString(R.string.css), fileGroups.get(getString(R.string.css)));
        typeFileGroups.put(getString(R.string.dat), fileGroups.get(getString(R.string.dat)));
        typeFileGroups.put(getString(R.string.cache), fileGroups.get(getString(R.string.cache)));
        return typeFileGroups;
    }

    /**
     * Held across scans; each call to getTypeFileGroups overwrites the same seven keys with the
     * current scan's lists.
     */
    HashMap<String, ArrayList<File>> typeFileGroups = new HashMap<>();

    /**
     * Scans each volume root that exists. The top level comes from File.listFiles, and deeper
     * levels come from FileUtils.listFiles through scanFiles.
     */
    public void scanStorageVolumes() {
        String[] paths = getStorageVolumePaths();
        if (paths != null && paths.length > 0) {
            for (String path : paths) {
                File dir = new File(path);
                if (dir.exists()) scanFiles(dir.listFiles());
            }
        }
    }

    /**
     * Runs the scan and the duplicate search off the UI thread. Results go into the activity's
     * dataModels field instead of the return value, which is null; onPostExecute then builds the
     * adapter on the UI thread.
     */
    public class ScanTask extends AsyncTask<String, Integer, ArrayList<DataModel>> {


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<DataModel> doInBackground(String... arrayStrings) {
            // Primary shared storage is scanned first, then the removable volumes, all into the
            // same buckets.
            String filePathExternal = Environment.getExternalStorageDirectory().getAbsolutePath();

            // Clearing and refilling the buckets makes a repeated scan start from nothing.
            fileGroups.clear();
            initFileTypeGroups();
            scanFiles(FileUtils.listFiles(filePathExternal));

            scanStorageVolumes();


            // 找到重复文件并填充到适配器
            HashMap<String, ArrayList<File>> typesGroup = getTypeFileGroups();
            ArrayList<String> keys = new ArrayList<>(typesGroup.keySet());


            // Group titles are numbered from 1 and keep counting across all file types, so numbers
            // are unique within one scan.
            int position = 1;
            for (int i = 0; i < keys.size(); i++) {
                ArrayList<File> files = typesGroup.get(keys.get(i));
                HashMap<Long, ArrayList<File>> resultMap = findDuplicates(files);


                if (resultMap != null && resultMap.size() > 0) {

                    ArrayList<Long> keysResult = new ArrayList<>(resultMap.keySet());
                    for (long key : keysResult) {
                        DataModel dataModel = new DataModel();
                        ArrayList<File> filesList = resultMap.get(key);
                        if (filesList != null && filesList.size() > 0) {
                            dataModel.setTitleGroup("分组: " + position);
                            ArrayList<Duplicate> duplicates = new ArrayList<>();
                            for (int d = 0; d < filesList.size(); d++) {
                                Duplicate duplicate = new Duplicate();
                                duplicate.setFile(filesList.get(d));
                                duplicate.setTypeFile(TypeFile.getType(filesList.get(d).getPath()));
                                // Only the first file of each group is explicitly set unchecked;
                                // the others keep whatever check state a new Duplicate has.
                                if (d==0){
                                    duplicate.setChecked(false);
                                }
                                duplicates.add(duplicate);
                            }
                            dataModel.setListDuplicate(duplicates);
                            // onProgressUpdate only calls super, so these updates reach no UI.
                            publishProgress(position);
                            position++;
                        }
                        dataModels.add(dataModel);
                    }

                }

            }


            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<DataModel> DataModels) {
            super.onPostExecute(DataModels);

            // Runs on the UI thread after doInBackground returns, so the adapter first sees
            // dataModels once this task has finished filling it.
            setupAdapter();
            hideLoading();
        }
    }

    /**
     * Starts a new scan unless one is running; a running scan only produces a toast. dataModels is
     * cleared on the UI thread before the task starts, so old rows do not mix with new ones.
     */
    public void startScan() {
        if (!(scanTask != null && scanTask.getStatus() == AsyncTask.Status.RUNNING)) {

            showLoading("扫描中");
            dataModels.clear();
            scanTask = new ScanTask();
            scanTask.execute();
        } else {
            Toast.makeText(this, "扫描文件中", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Puts every checked file into selectedFiles; the rows stay in their groups until their files
     * are deleted.
     */
    public void collectCheckedFiles() {
        selectedFiles.clear();
        if (dataModels != null) {
            for (int i = 0; i < dataModels.size(); i++) {
                ArrayList<Duplicate> duplicates = dataModels.get(i).getListDuplicate();
                // Walks each group from its last row to its first, so selectedFiles lists a
                // group's files in reverse row order.
                for (int j = duplicates.size()-1; j>=0; j--) {
                    if ((duplicates.get(j).isChecked())) {
                        selectedFiles.add(duplicates.get(j).getFile());
                    }

                }
            }
        }
    }

    /**
     * Deletes selectedFiles through DeleteTask, then refreshes the list. It relies on
     * collectCheckedFiles having run and on setupAdapter having created the adapter, since the
     * callback notifies it.
     */
    public void startDelete() {

        deleteTask = new DeleteTask(DuplicateActivity.this, selectedFiles, new DeleteTask.DeleteCallback() {
            @Override
            public void onComplete() {
                for (DataModel dataModel : dataModels) {
                    // Rows are dropped by whether the file is still on disk, not by whether it was
                    // selected, so a file that was not deleted stays listed. A group can be left
                    // with fewer than two rows or none. removeIf needs Android API 24.
                    dataModel.getListDuplicate().removeIf(duplicate -> !duplicate.getFile().exists());
                }
                adapter.notifyDataSetChanged();
                // The count shown is the number of files selected, not the number confirmed
                // deleted.
                Toast.makeText(DuplicateActivity.this, selectedFiles.size() + " 文件删除", Toast.LENGTH_LONG).show();
            }
        });
        deleteTask.execute();
    }

}
