// Replacement for the Kotlin synthetic view properties of layout activity_vip (Kotlin Android
// Extensions cannot run here): each finds its view by the R.id of the same name.
package kotlinx.android.synthetic.main.activity_vip

import com.syvafen.filecleaner.R
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout

/**
 * Each property calls findViewById again on every read, whereas Kotlin Android Extensions keeps
 * the views it finds in a per-activity cache.
 */
val android.app.Activity.cbVipAgreement: CheckBox get() = findViewById(R.id.cbVipAgreement)
val android.app.Activity.iv_left_icon: ImageView get() = findViewById(R.id.iv_left_icon)
val android.app.Activity.iv_vip_alipay: ImageView get() = findViewById(R.id.iv_vip_alipay)
val android.app.Activity.iv_vip_wx: ImageView get() = findViewById(R.id.iv_vip_wx)
val android.app.Activity.ll_vip_alipay: LinearLayout get() = findViewById(R.id.ll_vip_alipay)
val android.app.Activity.ll_vip_wx: LinearLayout get() = findViewById(R.id.ll_vip_wx)
val android.app.Activity.rvVip: RecyclerView get() = findViewById(R.id.rvVip)
val android.app.Activity.shimmer_bottom: ShimmerFrameLayout get() = findViewById(R.id.shimmer_bottom)
val android.app.Activity.shimmer_text: ShimmerFrameLayout get() = findViewById(R.id.shimmer_text)
val android.app.Activity.tvVipAgreement: TextView get() = findViewById(R.id.tvVipAgreement)
val android.app.Activity.tvVipBottom: TextView get() = findViewById(R.id.tvVipBottom)
val android.app.Activity.tvVipPay: TextView get() = findViewById(R.id.tvVipPay)
val android.app.Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val android.app.Activity.tv_vip_hint: TextView get() = findViewById(R.id.tv_vip_hint)
