// Replacement for the Kotlin synthetic view properties of layout activity_multi_clean (Kotlin Android
// Extensions cannot run here): each finds its view by the R.id of the same name.
package kotlinx.android.synthetic.main.activity_multi_clean

import com.syvafen.filecleaner.R
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvafen.filecleaner.ui.widgets.CleanLoadingView

/**
 * Searched on every read; the synthetic property caches the view.
 */
val android.app.Activity.iv_left_icon: ImageView get() = findViewById(R.id.iv_left_icon)
val android.app.Activity.tv_right: TextView get() = findViewById(R.id.tv_right)
val android.app.Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val android.app.Activity.clv_loading: CleanLoadingView get() = findViewById(R.id.clv_loading)
val android.app.Activity.btn_clean: Button get() = findViewById(R.id.btn_clean)
val android.app.Activity.recyclerview_multi: RecyclerView get() = findViewById(R.id.recyclerview_multi)
