package scanner

/**
 * One entry that the one-tap scan found: an app, or a file with its size.
 */
class ScanResult(
    val appName: String,
    val title: String,
    val fileSize: Long,
    val fileName: String,
    val packageName: String
)
