package app.clean

/**
 * A group of the one-tap clean list and the entries found for it.
 */
class CleanGroup {
    var name: String = ""
    var totalSize: Long = 0
    /**
     * Starts true, as an entry's checked does: a new group begins ticked.
     */
    var checked: Boolean = true
    var children: ArrayList<CleanChild> = ArrayList()

    /** One entry: an app or a file that the clean removes. */
    class CleanChild {
        var name: String = ""
        var title: String = ""
        var size: Long = 0
        var path: String = ""
        var packageName: String = ""
        var desc: String = ""
        var checked: Boolean = true
        /** A hidden entry shows no check box. */
        var hidden: Boolean = false
    }
}
