/*
 * doInBackground runs off the main thread and picks one of four scans by type, using the
 * application context and the external storage root. onPreExecute and onPostExecute wrap it with
 * the callback's onStart and onResult. Any other type returns null, which onResult receives as it
 * is.
 */
package scanner

import android.content.pm.ApplicationInfo
import android.os.AsyncTask
import android.os.Environment
import com.syvafen.filecleaner.MintsApplication
import java.io.File

/**
 * One group of the one-tap scan: 0 the apps that can run in the background (user apps, sized by
 * their install), 1 app caches, 2 temporary and log files, 3 files in ad folders. onStart and
 * onResult come on the main thread.
 */
@Suppress("DEPRECATION")
class CacheScanTask(private val type: Int, private val callback: ScanCallback) : AsyncTask<Void, Void, List<ScanResult>?>() {

    interface ScanCallback {
        fun onStart()

        fun onResult(list: List<ScanResult>?)
    }

    override fun onPreExecute() {
        callback.onStart()
    }

    override fun doInBackground(vararg params: Void?): List<ScanResult>? {
        val context = MintsApplication.getContext()
        val root = Environment.getExternalStorageDirectory()
        return when (type) {
            0 -> {
                val pm = context.packageManager
                // System apps and this app itself are dropped. Title and appName are both the
                // label, and a missing sourceDir becomes File(""), whose length is 0.
                pm.getInstalledApplications(0)
                    .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != context.packageName }
                    .map {
                        val label = pm.getApplicationLabel(it).toString()
                        ScanResult(label, label, File(it.sourceDir ?: "").length(), it.sourceDir ?: "", it.packageName)
                    }
            }
            // Each folder under Android/data counts as a package name. A null from listFiles gives
            // an empty result, and an app without a cache folder adds nothing, because the walk's
            // start is not a file.
            1 -> File(root, "Android/data").listFiles()?.flatMap { app ->
                files(File(app, "cache")).map { ScanResult(app.name, it.name, it.length(), it.path, app.name) }
            } ?: emptyList()
            // Lowercasing first makes Crash.LOG match as well.
            2 -> files(root).filter { it.name.lowercase().let { n -> n.endsWith(".tmp") || n.endsWith(".temp") || n.endsWith(".log") } }
                .map { ScanResult(it.name, it.name, it.length(), it.path, "") }
            // Only the direct parent folder counts: ads/x.png and AdCache2/y.jpg match, but
            // ad/sub/z.png does not.
            3 -> files(root).filter { it.parentFile?.name?.lowercase()?.let { n -> n == "ad" || n == "ads" || n.startsWith("adcache") } == true }
                .map { ScanResult(it.name, it.name, it.length(), it.path, "") }
            else -> null
        }
    }

    override fun onPostExecute(result: List<ScanResult>?) {
        callback.onResult(result)
    }

    private fun files(dir: File): List<File> = dir.walkTopDown().filter { it.isFile }.toList()
}
