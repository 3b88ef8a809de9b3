package config

/**
 * What the screens share while the app runs: the current tab, the last runs of each task, and
 * the figures that their result pages show.
 */
object AppStats {
    /**
     * Held in memory only, so every field is back at its start value when the process restarts.
     */
    var currentTab = 0
    /** The junk figure that the Home page shows, in MB; the splash stores it. */
    var junkSize = 0

    /**
     * Start at 0, which isTimeOver counts as long past.
     */
    var boostTime = 0L
    var cleanTime = 0L
    var coolTime = 0L
    var saveElectricityTime = 0L

    /** Whether a task's result page runs the task first. */
    var showBoostAnim = true
    var showCleanAnim = true
    var showCoolAnim = true
    var showSaveElectricityAnim = true

    var boostPercent = 0
    var cleanedAppCount = 0
    var cooledDegrees = 0
    var electricityAppCount = 0
    var extendedStandbyMinutes = 0
    var appRunNum = 0

    var cleanedJunkSize = 0
    var wechatJunkSize = 0

    /**
     * Start false on every launch.
     */
    var junkResultClosed = false
    var wechatResultClosed = false
    var safeResultClosed = false
}
