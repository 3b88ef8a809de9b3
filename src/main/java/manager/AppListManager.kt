/*
 * Lists every package installed on the device as an AppBean with its package name, version name
 * and version code.
 */
package manager

import com.syvafen.filecleaner.MintsApplication
import com.syvafen.filecleaner.mvp.model.AppBean

/**
 * The apps installed on the device, as AppBeans.
 */
object AppListManager {

    fun getInstalledApps(): List<AppBean> {
        val pm = MintsApplication.getContext().packageManager
        // Flags 0 asks for no extra package details, only the basic fields read below.
        return pm.getInstalledPackages(0).map { info ->
            AppBean().apply {
                packageName = info.packageName
                versionName = info.versionName
                @Suppress("DEPRECATION")
                versionCode = info.versionCode
            }
        }
    }
}
