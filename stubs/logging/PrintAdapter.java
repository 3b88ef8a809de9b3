package logging;

import android.util.Log;

/**
 * Replacement for the logger's Android adapter (the logger library is not served): prints through
 * android.util.Log under the format's tag.
 */
public class PrintAdapter {
    public final LogFormat format;

    public PrintAdapter(LogFormat format) {
        this.format = format;
    }

    /**
     * Ignores methodCount and methodOffset, so no method stack is printed.
     */
    public void log(int priority, String message) {
        if (format.showThreadInfo) {
            message = "Thread: " + Thread.currentThread().getName() + " " + message;
        }
        Log.println(priority, format.tag, message);
    }
}
