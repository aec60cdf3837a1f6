/*
 * Base object exposed to the page's JavaScript; its annotated methods read the app version, use
 * the clipboard, dial numbers and open other apps or pages through AppModule helpers and the
 * context supplied by HybridLifecycleObject. Several methods both return a value to the
 * synchronous caller and send the same result to a named JavaScript callback.
 */
package info.myun.webapp.app.hybrid

import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.widget.Toast
import info.myun.webapp.HybridContainer
import info.myun.webapp.HybridLifecycleObject
import info.myun.webapp.helper.toJsonObject
import info.myun.webapp.app.bridge.WebActivity
import info.myun.webapp.app.module.app.AppModule
import org.json.JSONObject

open class AndroidObject(private val webApp: HybridContainer): HybridLifecycleObject(webApp) {

    /**
     * 显示状态栏
     */
    fun showStatusBar() {

    }
    
    //更新Cookie
    @JavascriptInterface
    fun flushCookie() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.flush()
    }

    @JavascriptInterface
    fun getVersionCode(): Long {
        return AppModule.getAppVersionCode(requireContext())
    }
    
    @JavascriptInterface
    fun getVersionName(): String {
        return AppModule.getAppVersionName(requireContext())
    }

    
    @JavascriptInterface
    fun savePasteboard(data: String?): Boolean {
        val result = AppModule.setClipboardText(requireContext(), data)
        // The page sees the outcome twice: as the returned Boolean and as "1" or "0" passed to the
        // savePasteboard callback.
        if (result) {
            callJsFunctionCallback("savePasteboard", "1")
        } else {
            callJsFunctionCallback("savePasteboard", "0")
        }
        return result
    }
    
    @JavascriptInterface
    fun getPasteboard(): String {
        val clipText = AppModule.getClipboardText(requireContext())
        val json = JSONObject()
        // A null clipboard result becomes an empty string both in the callback JSON and in the
        // return value.
        json.put("value", clipText ?: "")
        this.callJsFunctionCallback("getPasteboard", json.toString())
        return clipText ?: ""
    }
    
    @JavascriptInterface
    fun callPhone(phoneJson: String): Boolean {
        return try {
            // Expects JSON like {"phone": "..."}; malformed JSON or a missing phone key throws and
            // becomes false.
            val json = JSONObject(phoneJson)
            val phone = json.getString("phone")
            AppModule.callPhone(requireContext(), phone)
        } catch (e: Exception) {
            false
        }
    }

    @JavascriptInterface
    open fun openThirdPage(paramJson: String) {
        val param = paramJson.toJsonObject()
        // A missing or empty url ends the call without doing anything.
        val url = param.optString("url").ifEmpty { return }
        if (url.startsWith("app://")) {
            val packageManager = requireContext().packageManager
            val intent = packageManager.getLaunchIntentForPackage(url.substring(6))
            if (intent != null) {
                // NEW_TASK lets the start succeed even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                requireContext().startActivity(intent)
            } else {
                Toast.makeText(requireContext(), "应用未安装", Toast.LENGTH_SHORT).show()
            }
        } else {
            WebActivity.startWebActivity(requireContext(), url, true, true)
        }
    }

    @JavascriptInterface
    fun jumpThirdAppData(paramJson: String): Boolean {
        // packageId takes priority over scheme: a package with no launch intent returns false
        // without trying the scheme. Missing keys read as empty strings, while malformed JSON
        // throws here and is not caught in this method.
        val param = JSONObject(paramJson)
        val packageId = param.optString("packageId")
        val schemeName = param.optString("scheme")
        if (packageId.length > 0) {
            val pm = requireActivity().packageManager
            val intent = pm.getLaunchIntentForPackage(packageId)
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                requireActivity().startActivity(intent)
                return true
            } else {
                return false
            }
        } else if (schemeName.length > 0) {
            try {
                val uri = Uri.parse(schemeName)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                requireActivity().startActivity(intent)
                return true
            } catch (ex: Exception) {
                // A failed start, such as no app handling the scheme, is logged and falls through
                // to false.
                ex.printStackTrace()
            }
        }
        return false
    }
}
