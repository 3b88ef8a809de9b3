/*
 * A Serializable grid item pairing an image source with an Int title and a mutable checked flag.
 */
package com.syvafen.filecleaner.mvp.model

import java.io.Serializable

data class GridBean(
    val imgSrc: Any?,
    val title: Int,
    var isChecked: Boolean = false // 是否选中，默认未选中
) : Serializable
