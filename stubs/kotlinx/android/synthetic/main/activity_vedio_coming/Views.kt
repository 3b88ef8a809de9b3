// Replacement for the Kotlin synthetic view properties of layout activity_vedio_coming (Kotlin Android
// Extensions cannot run here): each finds its view by the R.id of the same name.
package kotlinx.android.synthetic.main.activity_vedio_coming

import com.syvafen.filecleaner.R
import android.widget.ImageView
import android.widget.TextView
import cn.jzvd.JzvdStd

/**
 * Searched on every read; the synthetic property caches it.
 */
val android.app.Activity.iv_left_icon: ImageView get() = findViewById(R.id.iv_left_icon)
val android.app.Activity.jzvdStd: JzvdStd get() = findViewById(R.id.jzvdStd)
val android.app.Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val android.app.Activity.tv_vedio_coming_left: TextView get() = findViewById(R.id.tv_vedio_coming_left)
val android.app.Activity.tv_vedio_coming_right: TextView get() = findViewById(R.id.tv_vedio_coming_right)
val android.app.Activity.tv_vedio_coming_title: TextView get() = findViewById(R.id.tv_vedio_coming_title)
