// Replacement for the Kotlin synthetic view properties of layout fragment_main_my (Kotlin Android
// Extensions cannot run here): each finds its view by the R.id of the same name.
package kotlinx.android.synthetic.main.fragment_main_my

import com.syvafen.filecleaner.R
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * As in the other fragment layouts, requireView() throws where Kotlin Android Extensions would
 * give null without a fragment view, and no view that is found is cached.
 */
val androidx.fragment.app.Fragment.civ_my: ImageView get() = requireView().findViewById(R.id.civ_my)
val androidx.fragment.app.Fragment.fl_my_vip: FrameLayout get() = requireView().findViewById(R.id.fl_my_vip)
val androidx.fragment.app.Fragment.iv_my_hint: ImageView get() = requireView().findViewById(R.id.iv_my_hint)
val androidx.fragment.app.Fragment.iv_my_set: ImageView get() = requireView().findViewById(R.id.iv_my_set)
val androidx.fragment.app.Fragment.tv_contact: TextView get() = requireView().findViewById(R.id.tv_contact)
val androidx.fragment.app.Fragment.tv_my_account: TextView get() = requireView().findViewById(R.id.tv_my_account)
val androidx.fragment.app.Fragment.tv_my_btn: TextView get() = requireView().findViewById(R.id.tv_my_btn)
val androidx.fragment.app.Fragment.tv_my_status: TextView get() = requireView().findViewById(R.id.tv_my_status)
val androidx.fragment.app.Fragment.ll_backcash: LinearLayout get() = requireView().findViewById(R.id.ll_backcash)
val androidx.fragment.app.Fragment.ll_contactus: LinearLayout get() = requireView().findViewById(R.id.ll_contactus)
val androidx.fragment.app.Fragment.ll_contactus2: LinearLayout get() = requireView().findViewById(R.id.ll_contactus2)
val androidx.fragment.app.Fragment.ll_feedback: LinearLayout get() = requireView().findViewById(R.id.ll_feedback)
val androidx.fragment.app.Fragment.ll_my_vip: LinearLayout get() = requireView().findViewById(R.id.ll_my_vip)
val androidx.fragment.app.Fragment.ll_record: LinearLayout get() = requireView().findViewById(R.id.ll_record)
val androidx.fragment.app.Fragment.ll_vip_agree: LinearLayout get() = requireView().findViewById(R.id.ll_vip_agree)
