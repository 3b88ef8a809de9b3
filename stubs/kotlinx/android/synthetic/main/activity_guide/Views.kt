// Replacement for the Kotlin synthetic view properties of layout activity_guide (Kotlin Android
// Extensions cannot run here): each finds its view by the R.id of the same name.
package kotlinx.android.synthetic.main.activity_guide

import com.syvafen.filecleaner.R
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView

/**
 * Looked up on every read, unlike the synthetic property, which caches the view.
 */
val android.app.Activity.btn_guide_start: TextView get() = findViewById(R.id.btn_guide_start)
val android.app.Activity.pageIndicatorView: PageIndicatorView get() = findViewById(R.id.pageIndicatorView)
val android.app.Activity.vp_guide_viewpager: ViewPager get() = findViewById(R.id.vp_guide_viewpager)
