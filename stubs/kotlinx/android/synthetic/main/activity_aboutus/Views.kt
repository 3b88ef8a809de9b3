// Replacement for the Kotlin synthetic view properties of layout activity_aboutus (Kotlin Android
// Extensions cannot run here): each finds its view by the R.id of the same name.
package kotlinx.android.synthetic.main.activity_aboutus

import com.syvafen.filecleaner.R
import android.widget.ImageView
import android.widget.TextView

/**
 * Looked up on every read; synthetics cache each view.
 */
val android.app.Activity.tvAboutasVersion: TextView get() = findViewById(R.id.tvAboutasVersion)
val android.app.Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val android.app.Activity.iv_left_icon: ImageView get() = findViewById(R.id.iv_left_icon)
val android.app.Activity.ivAboutasIcon: ImageView get() = findViewById(R.id.ivAboutasIcon)
val android.app.Activity.tvAboutasService: TextView get() = findViewById(R.id.tvAboutasService)
val android.app.Activity.tvAboutasPolicy: TextView get() = findViewById(R.id.tvAboutasPolicy)
