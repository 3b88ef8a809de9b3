// Replacement for the Kotlin synthetic view properties of layout activity_virusclean (Kotlin Android
// Extensions cannot run here): each finds its view by the R.id of the same name.
package kotlinx.android.synthetic.main.activity_virusclean

import com.syvafen.filecleaner.R
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvafen.filecleaner.ui.widgets.GifView

/**
 * Searched each read; synthetic properties cache it.
 */
val android.app.Activity.gv_virus: GifView get() = findViewById(R.id.gv_virus)
val android.app.Activity.iv_left_icon: ImageView get() = findViewById(R.id.iv_left_icon)
val android.app.Activity.line: View get() = findViewById(R.id.line)
val android.app.Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val android.app.Activity.tv_progress: TextView get() = findViewById(R.id.tv_progress)
