/*
 * Serves DelegatingRandom's calls from the java.util.Random that implStorage.get() returns on each
 * access.
 */
package app.random

internal class ThreadLocalRandomSource : DelegatingRandom() {
    private val implStorage = ImplStorage()

    override val random: java.util.Random
        get() = implStorage.get()
}
