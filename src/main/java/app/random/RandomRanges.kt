/*
 * Holds helpers for range checks and bit arithmetic. Each checkRange function throws
 * IllegalArgumentException with a half-open range message unless until is above from.
 */
package app.random

internal fun rangeIsEmptyMessage(
    from: Any,
    until: Any
): String = "Random range is empty: [$from, $until)."

internal fun checkRangeDouble(
    from: Double,
    until: Double
) = require(until > from) { rangeIsEmptyMessage(from, until) }

internal fun checkRangeInt(
    from: Int,
    until: Int
) = require(until > from) { rangeIsEmptyMessage(from, until) }

internal fun checkRangeLong(
    from: Long,
    until: Long
) = require(until > from) { rangeIsEmptyMessage(from, until) }

/**
 * Index of the highest set bit: 8 gives 31 - 28 = 3, 9 also gives 3, and 0 gives 31 - 32 = -1.
 */
internal fun floorLog2(value: Int): Int = 31 - value.countLeadingZeroBits()

// Keeps the upper bitCount bits of value; yields 0 when bitCount is 0.
internal fun takeUpperBits(
    value: Int,
    bitCount: Int
): Int = (value ushr (32 - bitCount)) and (-bitCount shr 31)
