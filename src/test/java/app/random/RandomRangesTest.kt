/*
 * Samples ThreadLocalRandomSource a thousand times and checks the range helpers on fixed inputs.
 */
package app.random

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Runs in Robolectric's sandbox, as every test here does: android.os.Build is only usable there.
@RunWith(RobolectricTestRunner::class)
class RandomRangesTest {

    @Test
    fun valuesStayInsideTheirBounds() {
        val random = ThreadLocalRandomSource()
        repeat(1000) {
            assertTrue(random.nextBits(8) in 0..255)
            // Upper bounds are exclusive: nextInt(5, 10) gives 5 to 9, and nextDouble stays below
            // 2.0.
            assertTrue(random.nextInt(5, 10) in 5 until 10)
            val d = random.nextDouble(1.5, 2.0)
            assertTrue(d >= 1.5 && d < 2.0)
        }
        assertEquals(0, takeUpperBits(-1, 0))
        // Since 8 ≤ 10 < 16, the floor of log2 is 3; checkRangeInt must reject equal bounds.
        assertEquals(3, floorLog2(10))
        assertThrows(IllegalArgumentException::class.java) { checkRangeInt(3, 3) }
    }
}
