// Replacement for the Kotlin synthetic view properties of layout activity_oneclean (Kotlin Android
// Extensions cannot run here): each finds its view by the R.id of the same name.
package kotlinx.android.synthetic.main.activity_oneclean

import com.syvafen.filecleaner.R
import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import com.syvafen.filecleaner.ui.widgets.InterceptLayout
import com.syvafen.filecleaner.ui.widgets.ProgressButton

/**
 * Found again on every read; synthetic properties cache the view.
 */
val android.app.Activity.btnClean: ProgressButton get() = findViewById(R.id.btnClean)
val android.app.Activity.container: InterceptLayout get() = findViewById(R.id.container)
val android.app.Activity.elv_clean: ExpandableListView get() = findViewById(R.id.elv_clean)
val android.app.Activity.headerContainer: View get() = findViewById(R.id.headerContainer)
val android.app.Activity.iv_left_icon: ImageView get() = findViewById(R.id.iv_left_icon)
val android.app.Activity.line: View get() = findViewById(R.id.line)
val android.app.Activity.tvClean: TextView get() = findViewById(R.id.tvClean)
val android.app.Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
