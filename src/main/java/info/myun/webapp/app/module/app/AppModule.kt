/*
 * Stateless helpers that each take a Context and work against the app's own package info, the
 * system clipboard or the phone dialer. Nothing is cached, so every call queries the system again.
 */
package info.myun.webapp.app.module.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.pm.PackageInfoCompat

/**
 * 应用模块
 */
object AppModule {

    /**
     * 获取应用版本名称
     */
    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    /**
     * 获取应用版本号
     */
    fun getAppVersionCode(context: Context) =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    /**
     * 获取剪贴板内容
     */
    fun getClipboardText(context: Context): String? {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // A missing clip, or one with no items, gives null.
        return clipboard?.primaryClip?.let { clip ->
            if (clip.itemCount == 0) {
                null
            } else {
                val item = clip.getItemAt(0)
                // An item that holds only a URI or an intent, with no text, also gives null.
                item?.text?.toString()
            }
        }
    }

    /**
     * 设置剪贴板内容
     */
    fun setClipboardText(context: Context, text: String?): Boolean {
        // If the service is not a ClipboardManager, nothing is written and false is returned.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            ?: return false
        // The label is null, and the text itself may be null.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
        return true
    }

    /**
     * 呼叫电话
     */
    fun callPhone(context: Context, phoneNumber: String): Boolean {
        return try {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
            // NEW_TASK is required when the context is not an Activity, such as an application
            // context.
            callIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(callIntent)
            true
        } catch (ex: Exception) {
            // Any failure gives false, for example when no app handles the tel: URI.
            false
        }
    }
}
