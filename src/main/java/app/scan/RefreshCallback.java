package app.scan;

/**
 * Told when the selection in a big-file list changes.
 */
public interface RefreshCallback {
    /**
     * Carries no data; the listener reads the selection itself.
     */
    void onSelectionChanged();
}
