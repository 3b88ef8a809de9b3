// Replacement for the Kotlin synthetic view properties of layout activity_vedio_compress (Kotlin Android
// Extensions cannot run here): each finds its view by the R.id of the same name.
package kotlinx.android.synthetic.main.activity_vedio_compress

import com.syvafen.filecleaner.R
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/**
 * Found anew on each read; synthetic properties cache it.
 */
val android.app.Activity.headerContainer: View get() = findViewById(R.id.headerContainer)
val android.app.Activity.iv_left_icon: ImageView get() = findViewById(R.id.iv_left_icon)
val android.app.Activity.line: View get() = findViewById(R.id.line)
val android.app.Activity.tab_vediocom: TabLayout get() = findViewById(R.id.tab_vediocom)
val android.app.Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val android.app.Activity.vp_vediocom: ViewPager get() = findViewById(R.id.vp_vediocom)
