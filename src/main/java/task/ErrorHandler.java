package task;

import android.util.Log;

/**
 * Where TaskRunnable sends the exception of a task that failed.
 */
public final class ErrorHandler {
    private ErrorHandler() {
    }

    /**
     * Only logs, under the tag "TaskRunnable". The failure goes no further.
     */
    public static void handle(Exception e) {
        Log.e("TaskRunnable", "task failed", e);
    }
}
