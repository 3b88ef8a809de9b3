package config

/**
 * What the screens share while the app runs: the current tab, the last runs of each task, and
 * the figures that their result pages show.
 */
object AppStats {
    var currentTab = 0
    var splashRandomDelay = 0

    var boostTime = 0L
    var cleanTime = 0L
    var coolTime = 0L
    var saveElectricityTime = 0L

    var showBoostAnim = false
    var showCleanAnim = false
    var showCoolAnim = false
    var showSaveElectricityAnim = false
    var lastScanBoostFinishTime = false
    var lastScanCleanFinishTime = false

    var boostPercent = 0
    var cleanedAppCount = 0
    var cooledDegrees = 0
    var electricityAppCount = 0
    var extendedStandbyMinutes = 0
    var appRunNum = 0

    var cleanedJunkSize = 0
    /** The junk result page reads the cleaned size under this name: one value. */
    var fileJunkSize: Int
        get() = cleanedJunkSize
        set(value) {
            cleanedJunkSize = value
        }
    var wechatJunkSize = 0

    var junkResultClosed = false
    var wechatResultClosed = false
    var safeResultClosed = false
}
