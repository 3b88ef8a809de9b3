// Replacement for the Kotlin synthetic view properties of layout fragment_main_first (Kotlin Android
// Extensions cannot run here): each finds its view by the R.id of the same name.
package kotlinx.android.synthetic.main.fragment_main_first

import com.syvafen.filecleaner.R
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.rd.PageIndicatorView

/**
 * Each property calls requireView(), which throws when the fragment has no view; Kotlin Android
 * Extensions gives null there instead, and it also caches the views it finds, which these
 * properties do not.
 */
val androidx.fragment.app.Fragment.appBarLayout: AppBarLayout get() = requireView().findViewById(R.id.appBarLayout)
val androidx.fragment.app.Fragment.ctl: View get() = requireView().findViewById(R.id.ctl)
val androidx.fragment.app.Fragment.header: View get() = requireView().findViewById(R.id.header)
val androidx.fragment.app.Fragment.top_container: View get() = requireView().findViewById(R.id.top_container)
val androidx.fragment.app.Fragment.vp_container: View get() = requireView().findViewById(R.id.vp_container)
val androidx.fragment.app.Fragment.vp_guide_viewpager: ViewPager get() = requireView().findViewById(R.id.vp_guide_viewpager)
val androidx.fragment.app.Fragment.pageIndicatorView: PageIndicatorView get() = requireView().findViewById(R.id.pageIndicatorView)
val androidx.fragment.app.Fragment.ll_main_bigfile: LinearLayout get() = requireView().findViewById(R.id.ll_main_bigfile)
val androidx.fragment.app.Fragment.ll_main_downclean: LinearLayout get() = requireView().findViewById(R.id.ll_main_downclean)
val androidx.fragment.app.Fragment.ll_main_img: LinearLayout get() = requireView().findViewById(R.id.ll_main_img)
val androidx.fragment.app.Fragment.ll_main_repeatfile: LinearLayout get() = requireView().findViewById(R.id.ll_main_repeatfile)
val androidx.fragment.app.Fragment.ll_main_repeatfile2: LinearLayout get() = requireView().findViewById(R.id.ll_main_repeatfile2)
val androidx.fragment.app.Fragment.ll_main_unused: LinearLayout get() = requireView().findViewById(R.id.ll_main_unused)
val androidx.fragment.app.Fragment.ll_main_vediocompress: LinearLayout get() = requireView().findViewById(R.id.ll_main_vediocompress)
val androidx.fragment.app.Fragment.ll_main_vediocompress2: LinearLayout get() = requireView().findViewById(R.id.ll_main_vediocompress2)
val androidx.fragment.app.Fragment.ll_main_virus: LinearLayout get() = requireView().findViewById(R.id.ll_main_virus)
val androidx.fragment.app.Fragment.ll_main_weixin: LinearLayout get() = requireView().findViewById(R.id.ll_main_weixin)
val androidx.fragment.app.Fragment.ll_main_weixin2: LinearLayout get() = requireView().findViewById(R.id.ll_main_weixin2)
