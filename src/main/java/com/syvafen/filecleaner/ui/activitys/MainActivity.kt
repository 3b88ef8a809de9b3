/*
 * Hosts a two-tab screen that swaps a home fragment and a "my" fragment inside
 * R.id.content_layout, and shows a draggable floating button that opens a phone dialog. initView
 * must run first: it creates and adds the home fragment and sets currentFragment, which
 * switchFragment later hides when a tab click, routed through onClick, selects the other fragment.
 * Each tab selection also records its index in AppStats.currentTab and flips the selected state of
 * the two tab icons. Every key press is consumed in onKeyDown, which handles the double-back exit
 * and volume changes itself.
 */
package com.syvafen.filecleaner.ui.activitys

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.SidePattern
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.ui.activitys.base.BaseActivity
import com.syvafen.filecleaner.ui.fragment.FirstFragment
import com.syvafen.filecleaner.ui.fragment.MyFragment
import com.syvafen.filecleaner.ui.widgets.DialogListener
import com.syvafen.filecleaner.ui.widgets.PhoneDialog
import f6.c_2
import f6.e_2
import config.AppStats

class MainActivity : BaseActivity(), View.OnClickListener {

    private var contentLayout: LinearLayout? = null

    private var homeIcon: ImageView? = null

    private var myIcon: ImageView? = null

    /**
     * Created lazily by the tab selectors and kept for reuse, so switching tabs shows or hides the
     * same instance instead of rebuilding it.
     */
    private var firstFragment: Fragment? = null

    private var myFragment: Fragment? = null

    /**
     * The fragment now visible; switchFragment hides it before showing another, so it must be
     * non-null once any switch happens.
     */
    private var currentFragment: Fragment? = null

    private var audioManager: AudioManager? = null

    //电话窗口
    private var phoneDialog: PhoneDialog? = null

    private fun onFloatClick(view: View?) {
        showPhoneDialog()
    }

    /**
     * Called by EasyFloat with the inflated float layout; tapping its text view opens the phone
     * dialog.
     */
    private fun bindFloatView(view: View) {
        view.findViewById<TextView>(R.id.tv_float).setOnClickListener(::onFloatClick)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        //初始化tab与fragment
        contentLayout = findViewById(R.id.content_layout)
        homeIcon = findViewById(R.id.tab_iv_loan)
        myIcon = findViewById(R.id.tab_iv_my)
        findViewById<View>(R.id.tab_rl_loan).setOnClickListener(this)
        findViewById<View>(R.id.tab_rl_my).setOnClickListener(this)
        // Home is tab 0 here; selectMyTab stores 2 for the other tab.
        AppStats.currentTab = 0
        if (firstFragment == null) {
            firstFragment = FirstFragment()
        }
        // currentFragment is assigned only inside this branch, together with the add.
        if (!firstFragment!!.isAdded) {
            supportFragmentManager.beginTransaction().add(R.id.content_layout, firstFragment!!).commitAllowingStateLoss()
            currentFragment = firstFragment
        }
        homeIcon?.isSelected = true
        initEasyFloat()
    }

    /**
     * Builds the floating button: after a drag it snaps to the nearer horizontal edge, it starts
     * at the right edge centred vertically with a y offset of 200, it wraps its content, and its
     * label and background are reset each time a drag ends.
     */
    private fun initEasyFloat() {
        EasyFloat.with(this)
            .setLayout(R.layout.float_app, invokeView = { view -> bindFloatView(view) })
            .setSidePattern(SidePattern.RESULT_HORIZONTAL)
            .setDragEnable(true)
            .hasEditText(false)
            .setGravity(Gravity.END or Gravity.CENTER_VERTICAL, 0, 200)
            .setMatchParent(heightMatch = false, widthMatch = false)
            .setAnimator(e_2())
            .setDisplayHeight(c_2())
            .registerCallback {
                // These callbacks are left empty; only dragEnd does work.
                this.createResult { isCreated, msg, view -> }
                this.show { }
                this.hide { }
                this.dismiss { }
                this.touchEvent { view, motionEvent -> }
                this.dragEnd {
                    //根据悬浮窗停靠的一侧设置背景
                    val textView = it.findViewById<TextView>(R.id.tv_float)
                    textView.text = "联系\n客服"
                    val location = IntArray(2)
                    textView.getLocationOnScreen(location)
                    // Screen x of the label: above 10 means it has not settled at the left edge,
                    // so x = 980 picks shape_phone_left while x = 0 picks shape_phone_right.
                    if (location[0] > 10) {
                        textView.setBackgroundResource(R.drawable.shape_phone_left)
                    } else {
                        textView.setBackgroundResource(R.drawable.shape_phone_right)
                    }
                }
            }
            .show()
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_rl_loan -> {
                selectHomeTab()
            }
            R.id.tab_rl_my -> {
                selectMyTab()
            }
        }
    }

    /**
     * Empty override with no super call, so no view or fragment state is written into outState.
     */
    override fun onSaveInstanceState(outState: Bundle) {}

    /**
     * Dismisses the last phone dialog shown and drops references held by the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        phoneDialog?.dismiss()
        currentFragment = null
        audioManager = null
    }

    /**
     * Time in ms of the last back press that showed the exit toast; 0 means none yet.
     */
    private var lastBackPressTime = 0L

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentTimeMillis = System.currentTimeMillis()
            // A second press within 2 s exits: a press at 10000 stores that time, one at 11500
            // (gap 1500) exits, one at 12500 (gap 2500) shows the toast again and restarts the
            // window.
            if (currentTimeMillis - lastBackPressTime < 2000) {
                getApp().exitApp()
            } else {
                showToast("再次点击退出" + getString(R.string.app_name))
                lastBackPressTime = currentTimeMillis
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys are changed by hand on the music stream with the system volume UI,
            // because this method returns true for every key and the default handling does not
            // run.
            audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
        }
        return true
    }

    fun selectHomeTab() {
        AppStats.currentTab = 0
        if (firstFragment == null) {
            firstFragment = FirstFragment()
        }
        val beginTransaction = supportFragmentManager.beginTransaction()
        switchFragment(beginTransaction, firstFragment!!)
        homeIcon!!.isSelected = true
        myIcon!!.isSelected = false
    }

    fun selectMyTab() {
        AppStats.currentTab = 2
        if (myFragment == null) {
            myFragment = MyFragment()
        }
        val beginTransaction = supportFragmentManager.beginTransaction()
        switchFragment(beginTransaction, myFragment!!)
        homeIcon!!.isSelected = false
        myIcon!!.isSelected = true
    }

    /**
     * Builds a new PhoneDialog on each call, replacing the stored one; any click in it first
     * dismisses it if it is still showing and the activity is not finishing.
     */
    fun showPhoneDialog() {
        val context: Context = this.context
        phoneDialog = PhoneDialog(context, object : DialogListener() {
            override fun onClick(view: View) {
                if (!isFinishing && phoneDialog != null && phoneDialog!!.isShowing) {
                    phoneDialog!!.dismiss()
                }
                when (view.id) {
                    R.id.tv_phone_dialog_phone, R.id.tv_phone_dialog_phone2 -> {
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user.
                        val phoneIntent = Intent(Intent.ACTION_DIAL)
                        phoneIntent.data = Uri.parse("tel:4000000000")
                        this@MainActivity.context.startActivity(phoneIntent)
                    }
                }
            }
        })
        phoneDialog!!.show()
    }

    /**
     * Does nothing when the target already shows; otherwise hides currentFragment and either adds
     * the target the first time or shows the existing one, then commits allowing state loss so the
     * commit does not throw after state is saved.
     */
    private fun switchFragment(transaction: FragmentTransaction, target: Fragment) {
        if (currentFragment === target) {
            return
        }
        if (!target.isAdded) {
            transaction.hide(currentFragment!!).add(R.id.content_layout, target)
        } else {
            transaction.hide(currentFragment!!).show(target)
        }
        transaction.commitAllowingStateLoss()
        currentFragment = target
    }
}
