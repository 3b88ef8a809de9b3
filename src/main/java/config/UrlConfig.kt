package config

import com.syvafen.filecleaner.MintsApplication

/**
 * The web pages that the app opens, on its server (MintsApplication.getServerUrl()).
 */
class UrlConfig {
    companion object {
        /**
         * The cast needs the application context to be a MintsApplication. "h5/" is added with no
         * separator, so serverUrl has to end with "/".
         */
        private fun page(name: String): String =
            (MintsApplication.getContext() as MintsApplication).serverUrl + "h5/" + name

        /** The user agreement. */
        @JvmStatic
        fun registerUrl(): String = page("agreement.html")

        @JvmStatic
        fun privacyUrl(): String = page("privacy.html")

        /** The membership (payment) agreement. */
        @JvmStatic
        fun getMemberAgreementUrl(): String = page("member.html")
    }
}
