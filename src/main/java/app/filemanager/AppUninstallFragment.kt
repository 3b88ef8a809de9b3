/*
 * Shows a list of scanned APK entries with a loading animation, lets the user check entries, and
 * deletes the checked files or installs or launches the app behind an entry. Loading runs
 * ApkScanTask once the storage permission is granted, and its callback fills mAppBeen, hands it to
 * the adapter and toggles the empty view. Checking entries keeps selectedCount, selectedBeans and
 * the bottom bar visibility held in AppDataHolder in step, and resetSelection clears all three
 * together. Deletion goes through a confirm step, then a FileOperationTask reporting through
 * uiHandler, then showDeleteResult, which on code 16 drops the deleted beans and resets the
 * selection. Installing may first send the user to the unknown-sources settings screen while a
 * background thread polls until the permission is granted.
 */
package app.filemanager

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.LazyFragment
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.permissionx.guolindev.PermissionX
import com.syvafen.filecleaner.R
import com.syvafen.filecleaner.manager.UserManager
import com.syvafen.filecleaner.mvp.model.AppBean
import com.syvafen.filecleaner.ui.activitys.VipActivity
import com.syvafen.filecleaner.utils.ApkInfoLoader
import data.AppDataHolder
import java.io.File

class AppUninstallFragment : LazyFragment(), View.OnClickListener {
    /**
     * Only cleared, in clearViewCache when the view is destroyed.
     */
    val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Counts the 200 ms polls done by pollThread, which stops after 2000, so one wait lasts at
     * most about 400 seconds.
     */
    private var installPollCount = 0
    private var pollThread: Thread? = null
    var progressDialog: FileOperationDialog? = null
        private set
    var deleteWorker: FileOperationTask? = null
        private set
    private var emptyView: View? = null
    private var recyclerView: RecyclerView? = null
    private var loadingView: SVGAImageView? = null
    private var buttonLayout: View? = null
    private var deleteButton: Button? = null
    private var adapter: UninstallAdapter? = null
    /**
     * Adapter positions are used as indexes into this list, which is the list last passed to
     * setItems.
     */
    private var mAppBeen: ArrayList<AppBean>? = null
    private var loadTask: ApkScanTask? = null
    /**
     * Raised and lowered together with selectedBeans; updateDeleteButton reads it for the button
     * label and the bottom bar.
     */
    private var selectedCount = 0
    private var receiver: FileEventReceiver? = null
    /**
     * Guards unregisterReceiver in onDestroy so it runs at most once.
     */
    private var receiverRegistered = false
    /**
     * APK path to install once the poll thread sees the install permission granted.
     */
    private var pendingPath: String? = null

    companion object {
        /**
         * Held in the companion, so every instance shares it; resetSelection puts it back to the
         * default box drawable.
         */
        private var checkIconRes = R.drawable.check_box_z2_04

        fun newInstance(): AppUninstallFragment = AppUninstallFragment()
    }

    private val selectedBeans = ArrayList<AppBean>()
    var filesToDelete = ArrayList<File>()
        private set
    /**
     * Passed to each FileOperationTask started by runDeleteTask.
     */
    private val uiHandler = OperationHandler(this)

    private fun initPermissionDialog() {
        // Created once and then reused. Hiding the dialog makes the running delete quiet rather
        // than stopping it, while cancelling reports code 15, which dismisses the dialog, cancels
        // the worker and shows the cancelled toast.
        progressDialog = progressDialog ?: FileOperationDialog(
            mContext,
            object : FileOperationDialog.ActionListener {
                override fun onHide() {
                    deleteWorker?.setQuiet(true)
                }

                override fun onCancel() {
                    showDeleteError(15)
                }
            }
        )
    }

    private fun openFolder(position: Int) {
        val filePath = mAppBeen!![position].path
        val files = ArrayList<String>().apply { add(filePath) }
    }

    /**
     * Each grant starts a fresh scan; this runs on first visibility, on every lazyLoad and on each
     * event from the receiver.
     */
    private fun requestStoragePermission() {
        PermissionX.init(this).permissions("android.permission.WRITE_EXTERNAL_STORAGE").request { isGranted, _, _ ->
            if (isGranted) {
                loadApps()
            } else {
                showDeniedToast("存储")
            }
        }
    }

    private fun showLoading() {
        loadingView?.let { it.visibility = View.VISIBLE }
        loadingView?.d()
    }

    private fun hideLoading() {
        loadingView?.f()
        loadingView?.let { it.visibility = View.GONE }
    }

    /**
     * The result arrives through the listener: the animation stops, mAppBeen becomes a new list of
     * the scanned apps and the empty view is updated.
     */
    private fun loadApps() {
        showLoading()
        loadTask = ApkScanTask(requireActivity()).apply {
            setListener { apps ->
                hideLoading()
                mAppBeen = ArrayList<AppBean>()
                mAppBeen!!.addAll(apps)
                adapter!!.setItems(mAppBeen)
                updateEmptyView()
            }
        }
        loadTask?.execute()
    }

    /**
     * The empty layout shows only for a loaded list with no entries; with a null list nothing
     * changes.
     */
    private fun updateEmptyView() {
        mAppBeen?.let {
            emptyView!!.visibility = if (it.size == 0) View.VISIBLE else View.GONE
        } ?: return
    }

    private fun onItemOpen(position: Int) {
        val bean = mAppBeen!![position]
        // Status -2 or 1 sends the entry to installation; every other status launches the
        // installed package.
        if (bean.apkStats == -2 || bean.apkStats == 1) {
            installApkOrRequestPermission(bean)
        } else {
            // 打开
            openApp(bean)
        }

    }

    private fun setItemChecked(position: Int, checked: Boolean) {
        updateSelectedBeans(position, checked)
        updateDeleteButton(position, checked)
    }

    /**
     * selectedBeans is what deleteSelected and refreshAfterDelete later work on.
     */
    private fun updateSelectedBeans(position: Int, checked: Boolean) {
        val bean = mAppBeen!![position]
        if (checked) {
            selectedCount++
            selectedBeans.add(bean)
        } else {
            selectedCount--
            selectedBeans.remove(bean)
        }
    }

    /**
     * The bar is made visible first and, only when the count is zero, set from checked, so
     * unchecking the last entry hides it. Example: one entry checked then unchecked gives count 0
     * and checked false, so the bar and buttonLayout become GONE and the label shows 0.
     */
    private fun updateDeleteButton(position: Int, checked: Boolean) {
        AppDataHolder.setBottomBarVisibility(View.VISIBLE)
        if (selectedCount == 0) {
            AppDataHolder.setBottomBarVisibility(if (checked) View.VISIBLE else View.GONE)
        }
        deleteButton!!.text = getString(R.string.delete, selectedCount)
        buttonLayout!!.visibility = AppDataHolder.getBottomBarVisibility()
    }

    /**
     * Clears the count and the selected list, hides the bar and unticks every bean, then resubmits
     * the list so the adapter redraws the boxes; with no list loaded it stops after hiding the
     * bar.
     */
    private fun resetSelection() {
        selectedCount = 0
        selectedBeans.clear()
        checkIconRes = R.drawable.check_box_z2_04
        AppDataHolder.setBottomBarVisibility(View.GONE)
        buttonLayout!!.visibility = View.GONE
        mAppBeen?.let {
            for (bean in it) {
                bean.setSelect(false)
            }
            adapter!!.setItems(mAppBeen)
        } ?: return
    }


    /**
     * Collects the selected paths into filesToDelete; work starts only after FileUtils reports
     * confirmation, in mode 1 with no second file.
     */
    private fun deleteSelected() {
        filesToDelete.clear()
        for (appBean in selectedBeans) {
            filesToDelete.add(File(appBean.path))
        }
        FileUtils.delete(mContext, object : FileUtils.ConfirmListener {
            override fun onConfirmed() {
                runDeleteTask(filesToDelete, null, 1)
            }
        })
    }

    /**
     * Each call replaces deleteWorker, so showDeleteResult and the dialog's hide action reach only
     * the latest task.
     */
    private fun runDeleteTask(files: MutableList<File>, f: File?, mode: Int) {
        deleteWorker = FileOperationTask(mContext)
        deleteWorker!!.start(uiHandler, files, f, mode)
    }

    /**
     * Routes an error code into showDeleteResult with operation 0.
     */
    fun showDeleteError(error: Int) {
        showDeleteResult(0, error)
    }

    /**
     * Every result first dismisses the dialog and cancels the worker. Code 14 shows the
     * insufficient-space toast, 15 the cancelled toast, 16 the success toast followed by
     * refreshAfterDelete; any other code shows nothing. The operation argument is not read.
     */
    fun showDeleteResult(
        operation: Int, error: Int
    ) {
        progressDialog?.dismiss()
        deleteWorker?.cancel()

        when (error) {
            14 -> {
                Toast.makeText(mContext, R.string.insufficient_space, Toast.LENGTH_SHORT).show()
            }

            15 -> {
                Toast.makeText(mContext, R.string.operation_canceled, Toast.LENGTH_SHORT).show()
            }

            16 -> {
                Toast.makeText(mContext, R.string.operation_succeeded, Toast.LENGTH_SHORT).show()
                refreshAfterDelete()
            }

            else -> {}
        }
    }

    /**
     * From Android O, without the unknown-sources permission the path is saved, the settings
     * screen for this package opens with request code 1024, and polling starts so the install
     * resumes once the user allows it. Below O or with the permission, installation starts at
     * once.
     */
    private fun installApkOrRequestPermission(bean: AppBean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (!mContext.packageManager.canRequestPackageInstalls())) {
            // 没有安装权限
            pendingPath = bean.path
            val pckUri = Uri.parse("package:com.syvafen.filecleaner")
            val intent =
                Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", pckUri)
            requireActivity().startActivityForResult(intent, 1024)
            startInstallPolling()
        } else installApk(bean.path)
    }

    /**
     * The deleted beans must be removed before resetSelection clears selectedBeans; the reverse
     * order would leave them in the list.
     */
    fun refreshAfterDelete() {
        mAppBeen?.removeAll(selectedBeans)
        adapter?.setItems(mAppBeen)
        resetSelection()
        updateEmptyView()
    }

    /**
     * From Android N the file is shared through FileUtils.getFileUri, older versions use a plain
     * file Uri; the package-archive MIME type lets the system installer take the VIEW intent.
     */
    fun installApk(path: String?) {
        val intent = Intent("android.intent.action.VIEW")
        val file = File(path)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileUtils.getFileUri(mContext, file).also { intent.addFlags(1) }
        } else {
            intent.setFlags(268435456)
            Uri.fromFile(file)
        }
        intent.addFlags(67108864)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        startActivity(intent)
    }

    private fun openApp(bean: AppBean) {
        val packageName = bean.getPackageName()
        ApkInfoLoader.launchApp(mContext, packageName)
    }

    /**
     * A second call while the thread runs only restarts its count, giving another full window
     * instead of a second thread.
     */
    private fun startInstallPolling() {
        if (pollThread?.isAlive == true) {
            installPollCount = 0
            return
        }
        // A new thread gets a full window too.
        installPollCount = 0
        pollThread = object : Thread() {
            override fun run() {
                // Below O there is no permission to wait for, so the thread ends at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
                val manager = mContext.packageManager
                while (installPollCount < 2000) {
                    installPollCount++
                    try {
                        sleep(200L)
                    } catch (ignored: InterruptedException) {
                        // onDestroy stops the polling.
                        return
                    }
                    // On grant, the settings screen started with code 1024 is closed and the saved
                    // path is installed.
                    if (manager.canRequestPackageInstalls()) {
                        requireActivity().finishActivity(1024)
                        installApk(pendingPath)
                        break
                    }
                }
            }
        }
        pollThread!!.start()
    }

    /**
     * Deleting requires VIP status; other users are sent to VipActivity and nothing is deleted.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_apps_delete -> {
                if (!UserManager.getInstance().isVip) {
                    openActivity(VipActivity::class.java)
                } else {
                    deleteSelected()
                }
            }
        }
    }

    /**
     * Each lazy load starts from an empty selection and rescans.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        resetSelection()
        requestStoragePermission()
    }

    /**
     * Views are looked up in the hosting activity, not the fragment's own view. The parse callback
     * wraps the result in an SVGADrawable for the loading view; parse errors are ignored.
     */
    override fun initViews() {
        emptyView = requireActivity().findViewById(R.id.empty_layout)
        recyclerView = requireActivity().findViewById<RecyclerView>(R.id.rcv_category_apps_uninstall)
        loadingView = requireActivity().findViewById<SVGAImageView>(R.id.svga_loading_view)

        val parser = SVGAParser(mContext)
        parser.j("demo.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val dr = SVGADrawable(videoItem)
                loadingView?.let {
                    it.setImageDrawable(dr)
                }
                loadingView?.d()
            }

            override fun onError() {
            }
        })

        buttonLayout = requireActivity().findViewById(R.id.button_layout2)
        deleteButton = requireActivity().findViewById<Button>(R.id.btn_apps_delete)
        deleteButton!!.setOnClickListener(this)

        initPermissionDialog()
    }

    /**
     * Setup runs only while isLoaded is false: the list starts from AppDataHolder, the adapter and
     * listeners are attached, the receiver is registered and a scan is requested.
     */
    override fun onVisible() {
        super.onVisible()
        if (!isLoaded) {
            mAppBeen = AppDataHolder.getApkList()
            adapter = UninstallAdapter(mContext)
            recyclerView!!.layoutManager = LinearLayoutManager(mContext)
            recyclerView!!.adapter = adapter

            // On the folder and open buttons a tap on a checked entry only unchecks it, so they
            // act on unchecked rows; a tap on the row toggles its check.
            adapter?.setOnItemClickListener { view, position, checked ->
                when (view.id) {
                    R.id.tv_apk_folder -> {
                        if (checked) {
                            setItemChecked(position, false)
                        } else {
                            openFolder(position)
                        }
                    }

                    R.id.ll_apk_item -> {
                        setItemChecked(position, checked)
                    }

                    R.id.tv_apk_open -> {
                        if (checked) {
                            setItemChecked(position, false)
                        } else {
                            onItemOpen(position)
                        }
                    }
                }
            }
            adapter?.setOnItemLongClickListener { _, position, checked ->
                setItemChecked(position, checked)
            }
            adapter?.setOnItemCheckListener { position, checked -> setItemChecked(position, checked) }

            receiver = FileEventReceiver.register(mContext)
            if (receiver != null) {
                receiver!!.setListener { intent, eventType ->
                    requestStoragePermission()
                }
            }
            receiverRegistered = true
            requestStoragePermission()
        } else {
            // 如果注册界面了则将取消状态改回 false
            if (loadTask != null && !loadTask!!.isCancelled) {
                loadTask!!.setCancelled(false)
            }
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        // 离开界面时清空选中状态
        resetSelection()
    }

    fun onResetState() {}

    /**
     * Interrupting pollThread ends it at its sleep; the scan is flagged and cancelled, and the
     * receiver is unregistered only if registered.
     */
    override fun onDestroy() {
        super.onDestroy()

        // 重置选中状态
        resetSelection()
        pollThread?.interrupt()

        // 离开页面取消异步任务
        if (loadTask != null) {
            loadTask!!.setCancelled(true)
            loadTask!!.cancel(true)
            loadTask = null
        }
        if (receiver != null && receiverRegistered) {
            mContext.unregisterReceiver(receiver)
            receiverRegistered = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_app_uninstall
    }

    fun clearViewCache() {
        viewCache.clear()
    }
}
