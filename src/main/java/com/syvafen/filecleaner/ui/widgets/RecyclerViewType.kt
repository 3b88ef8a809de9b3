package com.syvafen.filecleaner.ui.widgets

/**
 * How a list lays out its rows.
 */
enum class RecyclerViewType {
    /**
     * The only value, so a list laid out any other way needs a new constant.
     */
    LINEAR_VERTICAL
}
