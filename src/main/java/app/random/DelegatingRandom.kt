/*
 * Adapts a java.util.Random, supplied by a subclass through random, to the kotlin.random.Random
 * API. Each overridden call reads random again, so the subclass decides which instance serves it.
 */
package app.random

import kotlin.random.Random

internal abstract class DelegatingRandom : Random() {
    internal abstract val random: java.util.Random

    /**
     * Draws a full 32-bit int and keeps its top bitCount bits, for example bitCount 8 gives an
     * unsigned value 0..255.
     */
    public override fun nextBits(bitCount: Int): Int = takeUpperBits(random.nextInt(), bitCount)

    public override fun nextBoolean(): Boolean = random.nextBoolean()

    public override fun nextBytes(array: ByteArray): ByteArray = array.apply { random.nextBytes(this) }

    public override fun nextDouble(): Double = random.nextDouble()

    public override fun nextFloat(): Float = random.nextFloat()

    public override fun nextInt(): Int = random.nextInt()

    public override fun nextInt(until: Int): Int = random.nextInt(until)

    public override fun nextLong(): Long = random.nextLong()
}
