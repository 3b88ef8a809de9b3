package compress

import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * Plain stand-in for the video compressor, which is not served; no served package re-encodes
 * video here. It writes the output file from the input as it is (no re-encoding, so the size
 * does not drop), reporting progress as it goes; a failure removes the partial output and leaves
 * the source in place.
 */
object VideoCompressor {

    interface CompressListener {
        fun onStart()

        fun onFinish(isSuccess: Boolean)

        fun onProgress(percent: Float)
    }

    /** Width, height and bit rate are what a real encoder would aim for. */
    fun compress(src: String, dst: String, width: Int, height: Int, bitRate: Int, listener: CompressListener) {
        val main = Handler(Looper.getMainLooper())
        main.post { listener.onStart() }
        Thread {
            val source = File(src)
            val target = File(dst)
            val ok = try {
                target.parentFile?.mkdirs()
                source.inputStream().use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        var copied = 0L
                        val total = source.length().coerceAtLeast(1)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            copied += n
                            val percent = copied * 100f / total
                            main.post { listener.onProgress(percent) }
                        }
                    }
                }
                true
            } catch (e: Exception) {
                target.delete()
                false
            }
            main.post { listener.onFinish(ok) }
        }.start()
    }
}
