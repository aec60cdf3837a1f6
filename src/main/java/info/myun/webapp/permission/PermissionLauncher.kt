/*
 * Wraps a multiple-permission request. The constructor registers the launcher with the caller,
 * launch stores a payload and asks for the fixed permission list, and the callback reports one
 * granted flag plus that payload, then clears it. AndroidX requires registration before the caller
 * is started, so instances must be created early.
 */
package info.myun.webapp.permission

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

class PermissionLauncher<T> constructor(
    caller: ActivityResultCaller,
    handler: PermissionHandler<T>,
    private vararg val permissions: String,
) {

    private val launcher: ActivityResultLauncher<Array<String>> = caller.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        // 权限接口返回值处理
        ActivityResultCallback { result: Map<String, Boolean> ->
            // 返回为空(请求被打断或取消)时未授权，除非本来就没有要申请的权限
            var flag = result.isNotEmpty() || permissions.isEmpty()
            // 如果长度不为空
            if (result.isNotEmpty()) {
                // 循环遍历 有拒绝的就是不通过的
                for (item in result) {
                    // A single denial, e.g. {CAMERA=true, STORAGE=false}, makes the whole result
                    // false.
                    if (!item.value) {
                        flag = false
                        break
                    }
                }
            }
            // 执行后续操作
            handler.onPermissionResult(flag, data)
            // 释放资源
            data = null
        }
    )

    /**
     * Held only between launch and the callback; a second launch before the result arrives
     * replaces the first payload.
     */
    var data: T? = null

    fun launch(data: T) {
        this.data = data
        // 申请权限
        @Suppress("UNCHECKED_CAST")
        launcher.launch(permissions as Array<String>)
    }

}
