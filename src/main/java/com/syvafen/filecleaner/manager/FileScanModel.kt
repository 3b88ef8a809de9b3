package com.syvafen.filecleaner.manager

import android.os.Environment

import java.io.File

/**
 * Walks external storage recursively on a new thread per call.
 */
object FileScanModel {

    interface ScanCallback {
        fun onScanFinished(result: ArrayList<String>?)
    }

    /**
     * One list lives for the whole process and is cleared at the start of each scan, under its
     * lock.
     */
    private val bigFilesLazy = lazy { arrayListOf<String>() }
    private val bigFiles get() = bigFilesLazy.value

    private val eligibleFilesLazy = lazy { arrayListOf<String>() }
    private val eligibleFiles get() = eligibleFilesLazy.value

    private fun collectFilesBySuffix(files: Array<File>, vararg suffixes: String) {
        for (file in files) {
            if (file.isDirectory) {
                // unreadable directories return null
                file.listFiles()?.let { collectFilesBySuffix(it, *suffixes) }
            } else {
                val name = file.name
                for (suffix in suffixes) {
                    // Suffixes are given without the dot. A name can match more than one:
                    // "a.tar.gz" with "gz" and "tar.gz" is added twice.
                    if (name.endsWith(".$suffix")) {
                        eligibleFiles.add(file.absolutePath)
                    }
                }
            }
        }
    }

    private fun collectBigFiles(files: Array<File>) {
        for (file in files) {
            if (file.isDirectory) {
                // unreadable directories return null
                file.listFiles()?.let { collectBigFiles(it) }
            } else if (file.length() > 1024L * 1024L * 10L) {
                // larger than 10 MB
                bigFiles.add(file.absolutePath)
            }
        }
    }

    fun scanOtherFiles(callback: ScanCallback) {
        Thread {
            // One scan at a time fills the shared list, and the caller gets a copy of it, which
            // the next scan leaves alone.
            synchronized(bigFiles) {
                bigFiles.clear()
                val root = Environment.getExternalStorageDirectory()
                root.listFiles()?.let { collectBigFiles(it) }
                callback.onScanFinished(ArrayList(bigFiles))
            }
        }.start()
    }

    fun scanFilesBySuffix(callback: ScanCallback, vararg suffixes: String) {
        Thread {
            synchronized(eligibleFiles) {
                eligibleFiles.clear()
                val root = Environment.getExternalStorageDirectory()
                root.listFiles()?.let { collectFilesBySuffix(it, *suffixes) }
                callback.onScanFinished(ArrayList(eligibleFiles))
            }
        }.start()
    }
}
