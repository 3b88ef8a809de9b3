package com.lzf.easyfloat.enums

/**
 * Replacement for EasyFloat's side patterns (EasyFloat is not served): where a dragged float
 * settles.
 */
enum class SidePattern {
    /** Moves freely. */
    DEFAULT,

    /** Settles at the nearer of the left and right edges when a drag ends. */
    RESULT_HORIZONTAL
}
