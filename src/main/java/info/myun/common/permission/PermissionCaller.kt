/*
 * Wraps a launcher for multiple permissions. The launcher is registered when the object is built,
 * so it must be built before the activity reaches STARTED. requestPermissions counts the request
 * and posts to the main thread. There it keeps only the permissions the package declares, shows a
 * description dialog if any of them is denied, and launches. Each result lowers the count,
 * dismisses the dialog at zero and passes non-empty results to the callback.
 */
package info.myun.common.permission

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import info.myun.common.activity.ActivityManager
import java.util.UUID

/**
 * 권한 런처
 */
class PermissionCaller(internal val caller: FragmentActivity) {

    /**
     * A random value per instance, used as the dialog's fragment tag.
     */
    internal val tag: String = UUID.randomUUID().toString()

    /**
     * The number of requests that have no result yet. For example, two requests give 2; the first
     * result lowers it to 1 and keeps the dialog, and the second lowers it to 0 and dismisses it.
     */
    private var count: Int = 0

    var callback: PermissionResultCallback? = null

    var descDialog: DialogFragment? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 권한 요청 런처
     */
    var permissionLauncher: ActivityResultLauncher<Array<String>> =
        caller.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            count--
            if (count == 0) {
                descDialog?.dismiss()
                descDialog = null
            }
            // An empty map, such as from an empty filtered list, does not reach the callback.
            if (it.isNotEmpty())
                callback?.onCallback(it)
        }

    /**
     * 권한 요청
     * @param permissions 권한 배열
     * @param description 권한에 대한 부가 설명
     * @param callback 권한 응답 처리
     */
    fun requestPermissions(
        permissions: Array<String>,
        description: String,
        callback: PermissionResultCallback
    ) {
        count++
        mainHandler.post {
            val requestedPermissions =
                ActivityManager.application.packageManager.getPackageInfo(
                    ActivityManager.application.packageName,
                    PackageManager.GET_PERMISSIONS
                ).requestedPermissions
            val permissionList = permissions.filter { requestedPermissions.contains(it) }
            val hasNotPermission =
                permissionList.any {
                    ActivityCompat.checkSelfPermission(
                        caller,
                        it
                    ) == PackageManager.PERMISSION_DENIED
                }
            descDialog?.dismiss()

            if (hasNotPermission)
                descDialog = PermissionDescDialog.show(
                    caller.supportFragmentManager,
                    tag,
                    description
                )

            // Each request replaces the callback, so the latest caller receives every pending
            // result.
            this.callback = callback
            permissionLauncher.launch(permissionList.toTypedArray())
        }
    }
}
