/*
 * Saves images to device storage for a web page, from either a URL or base64 data, and reports the
 * outcome back to the page's JavaScript. On Android below Q, onRegisterForActivityResult registers
 * two permission launchers, but only if write-storage permission is denied at that moment. When
 * permission is still missing, each save method stores its request in a companion field, launches
 * the request and returns; the launcher callback then replays the save if permission was granted.
 * saveImage reports 1 or 0 through a method callback, while saveImage2 sends a JSON object with an
 * optional type and a "1" or "0" result.
 */
package info.myun.webapp.app.module.media

import android.Manifest
import android.os.Build
import android.widget.Toast
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.PermissionChecker
import info.myun.webapp.HybridContainer
import info.myun.webapp.HybridLifecycleObject
import info.myun.webapp.helper.toJsonObject
import info.myun.webapp.app.module.media.impl.MediaManager
import org.json.JSONObject

class MediaModule(container: HybridContainer) : HybridLifecycleObject(container), MediaObjectInterface {
    companion object {
        private const val PARAM_SAVE_IMAGE_2_TYPE = "type"
        private const val PARAM_SAVE_IMAGE_2_IMG = "img"

        private const val VALUE_SAVE_IMAGE_2_TYPE_URL = 1
        private const val VALUE_SAVE_IMAGE_2_TYPE_BASE64 = 2

        private const val RESULT_SAVE_IMAGE_2_TYPE = "type"
        private const val RESULT_SAVE_IMAGE_2_RESULT = "result"

        /**
         * These hold one request while the permission dialog is open. They are companion-level, so
         * all instances share them, and a second request made before the result arrives replaces
         * the first.
         */
        private var pendingSaveImageUrl: String? = null
        private var pendingSaveImage2Params: JSONObject? = null
    }

    /**
     * This stays null on Q and newer, or when permission was already granted at registration. The
     * save methods then go straight to saving.
     */
    private var writePermissionLauncher: ActivityResultLauncher<String>? = null
    private var writePermission2Launcher: ActivityResultLauncher<String>? = null

    override fun onRegisterForActivityResult(caller: ActivityResultCaller) {
        // Both launchers are created here, so this must run before any save call for the
        // permission path to be taken.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PermissionChecker.PERMISSION_DENIED
            ) {
                writePermissionLauncher =
                    caller.registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                        if (it) {
                            val url = pendingSaveImageUrl
                            if (url != null) {
                                saveImage(url)
                            }
                        } else {
                            Toast.makeText(
                                requireActivity(),
                                "未获取存储权限，保存图片失败",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        // This is cleared whether permission was granted or refused, so a later
                        // result cannot replay an old URL.
                        pendingSaveImageUrl = null
                    }
                writePermission2Launcher =
                    caller.registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                        if (it) {
                            val params = pendingSaveImage2Params
                            if (params != null) {
                                saveImage2(params)
                            }
                        } else {
                            Toast.makeText(
                                requireActivity(),
                                "未获取存储权限，保存图片失败",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        pendingSaveImage2Params = null
                    }
            }
        }
    }

    override fun saveImage(url: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (writePermissionLauncher != null) {
                if (PermissionChecker.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PermissionChecker.PERMISSION_DENIED
                ) {
                    pendingSaveImageUrl = url
                    writePermissionLauncher?.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    // The launcher callback calls saveImage again with the stored URL. Because
                    // permission is now granted, that second pass skips this branch.
                    return
                }
            }
        }
        MediaManager.saveImageFromUrl(requireContext(), url) {
            // The Boolean result reaches the page as 1 or 0.
            callJsFunctionCallback(MediaObjectInterface.METHOD_SAVE_IMAGE, if (it) 1 else 0)
        }
    }

    /**
     * {"type":2, "img":"the_base64_data"} 1=URL 2=BASE64
     */
    override fun saveImage2(paramsJson: String) {
        val params: JSONObject
        try {
            params = paramsJson.toJsonObject()
        } catch (e: Exception) {
            // Input that is not valid JSON is reported as failure with no type field.
            callSaveImage2Callback(null, false)
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // This checks the first launcher but launches the second. Both are assigned together,
            // so they are either both null or both set.
            if (writePermissionLauncher != null) {
                if (PermissionChecker.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PermissionChecker.PERMISSION_DENIED
                ) {
                    pendingSaveImage2Params = params
                    writePermission2Launcher?.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    return
                }
            }
        }
        // This calls the private JSONObject overload, not itself, because the argument type
        // differs.
        saveImage2(params)
    }

    private fun saveImage2(params: JSONObject) {
        try {
            // getInt throws when type is missing or not numeric, which lands in the catch with a
            // null type. For example, {"type":2,"img":"..."} takes the base64 branch.
            val type = params.getInt(PARAM_SAVE_IMAGE_2_TYPE)
            when (type) {
                VALUE_SAVE_IMAGE_2_TYPE_URL -> {
                    // optString does not throw on a missing img, so that case reaches MediaManager
                    // instead of the catch.
                    val url = params.optString(PARAM_SAVE_IMAGE_2_IMG)
                    MediaManager.saveImageFromUrl(requireContext(), url) {
                        callSaveImage2Callback(type, it)
                    }
                }
                VALUE_SAVE_IMAGE_2_TYPE_BASE64 -> {
                    val img = params.optString(PARAM_SAVE_IMAGE_2_IMG)
                    MediaManager.saveImageFromBase64(requireContext(), img) {
                        callSaveImage2Callback(type, it)
                    }
                }
                else -> {
                    // An unknown type such as 3 is echoed back with result "0".
                    callSaveImage2Callback(type, false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callSaveImage2Callback(null, false)
        }
    }

    /**
     * Type 1 with success gives {"type":1,"result":"1"}, while a parse failure gives
     * {"result":"0"}. Unlike saveImage's integer, the result here is a string.
     */
    private fun callSaveImage2Callback(type: Int?, success: Boolean) {
        val json = JSONObject()
        if (type != null) {
            json.put(RESULT_SAVE_IMAGE_2_TYPE, type)
        }
        json.put(RESULT_SAVE_IMAGE_2_RESULT, if (success) "1" else "0")
        callJsFunction(MediaObjectInterface.CALLBACK_SAVE_IMAGE_2, json)
    }

}
