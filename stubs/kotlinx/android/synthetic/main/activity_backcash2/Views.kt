// Replacement for the Kotlin synthetic view properties of layout activity_backcash2 (Kotlin Android
// Extensions cannot run here): each finds its view by the R.id of the same name.
package kotlinx.android.synthetic.main.activity_backcash2

import com.syvafen.filecleaner.R
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

/**
 * Each access runs findViewById again, where Kotlin Android Extensions caches each view per
 * activity after the first lookup.
 */
val android.app.Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val android.app.Activity.iv_left_icon: ImageView get() = findViewById(R.id.iv_left_icon)
val android.app.Activity.tv_order_nickname: TextView get() = findViewById(R.id.tv_order_nickname)
val android.app.Activity.tv_order_mobile: TextView get() = findViewById(R.id.tv_order_mobile)
val android.app.Activity.tv_order_cause: TextView get() = findViewById(R.id.tv_order_cause)
val android.app.Activity.tv_order_suggest: TextView get() = findViewById(R.id.tv_order_suggest)
val android.app.Activity.rb_1: RadioButton get() = findViewById(R.id.rb_1)
val android.app.Activity.rb_2: RadioButton get() = findViewById(R.id.rb_2)
val android.app.Activity.rb_3: RadioButton get() = findViewById(R.id.rb_3)
val android.app.Activity.rb_4: RadioButton get() = findViewById(R.id.rb_4)
val android.app.Activity.btn_submit: Button get() = findViewById(R.id.btn_submit)
val android.app.Activity.et_order_mobile: EditText get() = findViewById(R.id.et_order_mobile)
val android.app.Activity.et_order_suggest: EditText get() = findViewById(R.id.et_order_suggest)
val android.app.Activity.et_order_nickname: EditText get() = findViewById(R.id.et_order_nickname)
