/*
 * Collects device details for the server through a single lazily built instance. Each property is
 * read when it is asked for, not cached. Every read falls back to an empty string, false or a
 * fixed address instead of failing.
 */
package app.util.device

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.syvafen.filecleaner.MintsApplication
import java.net.NetworkInterface

/**
 * What the app tells its server about the device.
 */
class DeviceInfo private constructor() {
    /**
     * Read from the application on every use, so the instance holds no Context of its own.
     */
    private val context: Context get() = MintsApplication.getContext()

    /** The Wi-Fi MAC address, or Android's fixed placeholder where the system hides it. */
    val macAddress: String
        get() {
            // getByName can throw SocketException, and the interface or its address can be
            // missing. All of these end in the fallback.
            val bytes = try {
                NetworkInterface.getByName("wlan0")?.hardwareAddress
            } catch (e: Exception) {
                null
            }
            // Each byte becomes two uppercase hex digits, including negative bytes; for example
            // the bytes 0x0A and 0xFF give "0A:FF".
            return bytes?.joinToString(":") { String.format("%02X", it) } ?: "02:00:00:00:00:00"
        }

    /** Apps cannot read the IMEI on current Android versions. */
    val imei: String = ""

    val model: String get() = Build.MODEL ?: ""

    val osVersion: String get() = Build.VERSION.RELEASE ?: ""

    val appVersion: String
        get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * Reflection on a class that exists only on some devices; anywhere else, forName throws and
     * the result is false.
     */
    val isHarmonyOs: Boolean
        get() = try {
            val buildEx = Class.forName("com.huawei.system.BuildEx")
            "harmony".equals(buildEx.getMethod("getOsBrand").invoke(buildEx)?.toString(), ignoreCase = true)
        } catch (e: Exception) {
            false
        }

    /**
     * A null context falls back to the application context. A null setting gives an empty string.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context?): String =
        Settings.Secure.getString((context ?: this.context).contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still build a single
         * instance.
         */
        private val shared by lazy { DeviceInfo() }

        @JvmStatic
        fun getInstance(): DeviceInfo = shared
    }
}
