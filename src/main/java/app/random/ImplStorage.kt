package app.random

/**
 * One java.util.Random per thread, for ThreadLocalRandomSource.
 */
internal class ImplStorage : ThreadLocal<java.util.Random>() {
    /**
     * Each thread's first get() makes its own Random, so no two threads share one.
     */
    override fun initialValue(): java.util.Random = java.util.Random()
}
