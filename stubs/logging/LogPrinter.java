package logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement for the logger's entry point (the logger library is not served): hands each message
 * to the adapters added.
 */
public class LogPrinter {
    public static final List<PrintAdapter> adapters = new CopyOnWriteArrayList<>();

    public static void addAdapter(PrintAdapter adapter) {
        adapters.add(adapter);
    }

    public static void log(int priority, String message) {
        for (PrintAdapter adapter : adapters) {
            adapter.log(priority, message);
        }
    }
}
