/*
 * Holds one scanned media entry. The scanner puts formatted duration text into time and the size
 * in bytes into size.
 */
package com.syvafen.filecleaner.mvp.model

data class FileBean(
    val image: Any,
    val path: String,
    var time: String,
    val name: String,
    val size: Long
)
