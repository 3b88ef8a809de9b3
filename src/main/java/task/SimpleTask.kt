package task

/**
 * Work for ThreadUtils: doInBackground runs on a worker thread, then onSuccess on the main thread.
 */
abstract class SimpleTask<T>(val data: T) {
    /**
     * Runs off the main thread, so it must not touch views.
     */
    abstract fun doInBackground()

    open fun onSuccess() {}
}
