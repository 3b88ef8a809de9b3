package app.scan;

import android.content.Context;
import android.content.Intent;

import com.syvafen.filecleaner.utils.ApkInfoLoader;

import java.io.File;

import app.filemanager.FileUtils;

/**
 * Opens a file in an app that the user picks among those for its type.
 */
public final class FileChooser {
    private FileChooser() {
    }

    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUtils.getFileUri(context, file), ApkInfoLoader.getMimeType(file.getPath()));
        // Lets the picked app read the file's content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, file.getName());
        // Needed when context is not an Activity, such as the application context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
