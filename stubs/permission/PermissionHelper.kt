package permission

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.PermissionMediator

/**
 * The app's name for PermissionX's entry point: hands on to PermissionX 1.7.1.
 */
object PermissionHelper {
    @JvmStatic
    fun init(activity: FragmentActivity): PermissionMediator = PermissionX.init(activity)

    @JvmStatic
    fun init(fragment: Fragment): PermissionMediator = PermissionX.init(fragment)
}
