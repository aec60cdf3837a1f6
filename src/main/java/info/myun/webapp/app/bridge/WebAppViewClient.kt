/*
 * Routes a fragment-hosted WebView's navigation: URLs carrying an opentype query parameter go to
 * the sign launcher, a separate web activity or an external browser instead of loading in place.
 * Sign results return through the launcher callback and are forwarded to JavaScript via the
 * container. Load errors schedule a delayed reload on the main thread, and the back button walks
 * WebView history while the page can go back. The constructor reads the fragment's view lifecycle
 * owner, so the client must be created after the fragment's view exists.
 */
package info.myun.webapp.app.bridge

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import info.myun.webapp.HybridContainer
import org.json.JSONObject

class WebAppViewClient(
    private val fragment: Fragment,
    private val container: HybridContainer,
    private val webView: WebView,
) : WebViewClient() {
    companion object {
        private const val OPEN_TYPE_BROWSER = "brower"
        private const val URL_PARAM_OPEN_TYPE = "opentype"
        private const val OPEN_TYPE_IN_SIGN_WINDOW = "inwk2"
        private const val OPEN_TYPE_IN_WEB_WINDOW = "inwk"

    }


    private val mainHandler = Handler(Looper.getMainLooper())

    private val signLauncher = SignActivity.registerSignLauncher(fragment.requireActivity(), fragment, object :
        SignCallback {
        // Sends the code to JavaScript as {"cId": code}; when code is null, org.json's put removes
        // the key, so the page receives an empty object.
        override fun onSignResult(code: String?) {
            val json = JSONObject()
            json.put("cId", code)
            container.callJsFunction("ssqSignFinishedCallback", arrayOf(json))
        }

        override fun onSignCancel() {
            container.callJsFunction("closeWebViewCallback", arrayOf())
        }
    })

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log.d("WebAppViewClient", "AppPageStarted:$url")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Writes cookies set during this load to persistent storage so they outlive the process.
        CookieManager.getInstance().flush()
        Log.d("WebAppViewClient", "AppPageFinished:$url")
    }

    /**
     * Starts disabled so back presses reach other handlers until the WebView reports history it
     * can return to.
     */
    private val onBackPressedCallback = object: OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            webView.goBack()
        }
    }

    override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
        // The enabled state is refreshed only here, on key events passing through the WebView, so
        // it reflects canGoBack as of the last such event.
        onBackPressedCallback.isEnabled = webView.canGoBack()
        return super.shouldOverrideKeyEvent(view, event)
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // Removing first keeps at most one reload pending: errors at 0 s and 1 s produce a single
        // reload at 4 s.
        mainHandler.removeCallbacks(reloadTask)
        mainHandler.postDelayed(reloadTask, 3000)
    }
    
    private val reloadTask = object : Runnable {
        override fun run() {
            Log.w("WebAppViewClient", "应用尝试重新加载")
            webView.reload()
        }
    }

    init {
        // Must follow the onBackPressedCallback declaration, since initializers and init blocks
        // run in order; binding to the view lifecycle owner removes the callback when the view is
        // destroyed.
        fragment.requireActivity().onBackPressedDispatcher.addCallback(fragment.viewLifecycleOwner, onBackPressedCallback)
    }



    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        // Returning true stops the WebView from loading the URL itself; a missing or unmatched
        // opentype falls through to false and the page loads normally.
        val openType = uri.getQueryParameter(URL_PARAM_OPEN_TYPE)
        when (openType) {
            OPEN_TYPE_IN_SIGN_WINDOW -> {
                signLauncher.launch(url)
                return true
            }
            OPEN_TYPE_IN_WEB_WINDOW -> {
                // A return_url query parameter sends the URL to the sign launcher even under this
                // open type; otherwise it opens in a separate web activity.
                val parsedUri = try {
                    Uri.parse(url)
                } catch (e: Exception) {
                    Log.e("SignActivity", "解析签名服务的Url失败")
                    e.printStackTrace()
                    null
                }

                //判断是否是签名的服务
                if (parsedUri?.getQueryParameter("return_url") != null) {
                    signLauncher.launch(url)
                } else {
                    WebActivity.startWebActivity(fragment.requireContext(), url)
                }
                return true
            }
            OPEN_TYPE_BROWSER -> {
                // A failure to start the view intent, such as no app handling it, is only logged;
                // the URL still counts as handled.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    fragment.startActivity(intent)
                } catch (e: Exception) {
                    Log.e("WebAppViewClient", "没有可用的Web浏览器", e)
                }
                return true
            }
        }
        return false
    }

}
