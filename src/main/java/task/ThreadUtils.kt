package task

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Runs SimpleTasks on a shared pool of worker threads.
 */
object ThreadUtils {
    private val executor = Executors.newCachedThreadPool()
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun execute(task: SimpleTask<*>) {
        executor.execute(TaskRunnable {
            task.doInBackground()
            // If doInBackground throws, this post never happens, so onSuccess is skipped.
            main.post { task.onSuccess() }
        })
    }
}
