package base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * The base of the app's fragments: it shows getLayoutId()'s layout, calls initViews once it is
 * there, and opens screens.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Throws IllegalStateException while the fragment is not attached.
     */
    protected val mContext: Context
        get() = requireContext()

    protected abstract fun getLayoutId(): Int

    protected open fun initViews() {}

    /**
     * attachToRoot is false: the fragment manager adds the view to container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once the view exists, so initViews can find its child views.
        initViews()
    }

    fun openActivity(cls: Class<*>) {
        openActivity(cls, null)
    }

    fun openActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent(requireContext(), cls)
        bundle?.let { intent.putExtras(it) }
        startActivity(intent)
    }

    /** A permission was refused: names it. */
    fun showDeniedToast(permission: String) {
        Toast.makeText(requireContext(), "未授予${permission}权限，无法使用该功能", Toast.LENGTH_SHORT).show()
    }
}
