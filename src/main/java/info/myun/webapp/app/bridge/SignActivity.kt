/*
 * Hosts a sign page in a WebView and returns the code it produces to the caller. The page url
 * comes from the "url" extra, and its return_url query parameter must contain "signfinish", or the
 * activity closes at once. Each navigation passes through interceptUrl. The first url whose host
 * contains the flag and whose host, scheme and port equal those of return_url finishes the
 * activity with RESULT_OK and the cCode value. registerSignLauncher ties this result to a
 * SignCallback and must run before the caller is started, as registerForActivityResult requires.
 */
package info.myun.webapp.app.bridge

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.autofill.AutofillManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import info.myun.webapp.app.R

/** 签名服务的启动页面 */
class SignActivity : AppCompatActivity(R.layout.activity_web) {

    /**
     * The lazy views resolve on first use, which must come after super.onCreate has inflated
     * activity_web.
     */
    private val progressView: ProgressBar by lazy { findViewById(R.id.progress) }
    private val webView: WebView by lazy { findViewById(R.id.webView) }
    private val backView: ImageView by lazy { findViewById(R.id.back) }
    private val toolBar: Toolbar by lazy { findViewById(R.id.tool_bar) }
    /**
     * A missing extra gives an empty url, which then fails the return_url check in onCreate.
     */
    private val webUrl: String by lazy { intent.getStringExtra("url") ?: "" }
    private val hideBack: Boolean by lazy { intent.getBooleanExtra("hideBack", false) }
    /**
     * By default the toolbar is shown and the back button is visible.
     */
    private val showNav: Boolean by lazy { intent.getBooleanExtra("showNav", true) }
    private val returnUrl: String? by lazy {
        val uri = try {
            Uri.parse(webUrl)
        } catch (e: Exception) {
            Log.e("SignActivity", "解析签名服务的Url失败")
            e.printStackTrace()
            null
        }
        uri?.getQueryParameter(SIGN_URL_RETURN_URL)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Copying to a local lets the nullable delegated property be smart-cast below.
        val returnUrl = returnUrl
        // The flag may appear anywhere in return_url. finish does not stop execution, so the toast
        // still shows, and the return skips the WebView setup.
        if (returnUrl.isNullOrEmpty() || !returnUrl.contains(SIGN_URL_FLAG)) {
            finish()
            Toast.makeText(this, "无效的签名服务路径", Toast.LENGTH_SHORT).show()
            return
        }

        // Closing here sets no result, so the caller receives RESULT_CANCELED and reaches
        // onSignCancel.
        backView.setOnClickListener {
            finish()
        }
        toolBar.setNavigationOnClickListener {
            finish()
        }
        toolBar.visibility = if (showNav) View.VISIBLE else View.GONE
        backView.visibility = if (hideBack) View.GONE else View.VISIBLE

        initWebView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key walks the WebView history first and only falls through to default handling
        // when there is none.
        val webView: WebView? = findViewById(R.id.webView)
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // post runs the request once the view is attached, and autofill exists only from API 26.
        webView.post {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val autofillManager: AutofillManager = getSystemService(AutofillManager::class.java)
                autofillManager.requestAutofill(webView)
            }
        }

        webView.loadUrl(webUrl)
        // Remote inspection of WebView content is turned on only in debuggable builds.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        webView.clearHistory()

        webView.setSaveEnabled(true)
        webView.settings.setTextZoom(100)
        webView.settings.setDatabaseEnabled(true)
        webView.settings.setAllowFileAccess(true)
        webView.settings.setAllowContentAccess(true)
        // Pages loaded over HTTPS may not load HTTP subresources.
        webView.settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        webView.settings.setJavaScriptEnabled(true)
        webView.settings.setSupportZoom(false)
        webView.settings.setDomStorageEnabled(true)
        webView.settings.setGeolocationEnabled(true)
        // Any exception from the scrollbar setup is swallowed, so the remaining configuration
        // still runs.
        try {
            webView.setScrollbarFadingEnabled(false)
            webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        } catch (_: Exception) {
        }
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false

        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                progressView.visibility = View.GONE
            }

            // Every navigation is checked for the return url first. Urls starting with "http",
            // which includes https, keep loading in the WebView, and all others are blocked.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                interceptUrl(url)
                return !url.startsWith("http")
            }
        }
        webView.webChromeClient = object : BridgeWebChromeClient(this) {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API 24 the bar animates to the new value.
                    progressView.setProgress(newProgress, true)
                } else {
                    progressView.progress = newProgress
                }
            }
        }
        val cookieManager = CookieManager.getInstance()
        // Third-party cookies are accepted too, and flush writes the cookie store to disk.
        cookieManager.setAcceptCookie(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }
        cookieManager.flush()
    }

    private fun interceptUrl(url: String) {
        val uri = try {
            Uri.parse(url)
        } catch (_: Exception) {
            null
        }
        if (uri?.host?.contains(SIGN_URL_FLAG) == true && matchesReturnUrl(uri)) {
            // If cCode is missing, a null code is stored, and the launcher reports that as
            // onSignCancel.
            val code = uri.getQueryParameter(SIGN_URL_PARAM_CODE)
            val data = Intent().apply {
                putExtra("code", code)
            }
            setResult(RESULT_OK, data)
            finish()
        }
    }

    private fun matchesReturnUrl(uri: Uri): Boolean {
        val expected = try {
            returnUrl?.let { Uri.parse(it) }
        } catch (_: Exception) {
            null
        } ?: return false
        val expectedHost = expected.host ?: return false
        return expectedHost.equals(uri.host, ignoreCase = true) &&
            expected.scheme.equals(uri.scheme, ignoreCase = true) &&
            expected.port == uri.port
    }

    companion object {

        fun getReturnCode(intent: Intent): String? {
            return intent.getStringExtra("code")
        }

        /**
         * The result callback maps RESULT_OK with a code to onSignResult, and any other outcome to
         * onSignCancel.
         */
        fun registerSignLauncher(
            context: Context,
            resultCallback: ActivityResultCaller,
            callback: SignCallback
        ): SignLauncher {
            val launcher = resultCallback.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
            ) {
                if (it.resultCode == RESULT_OK) {
                    // Missing result data is replaced by an empty Intent, so getReturnCode returns
                    // null rather than failing.
                    val code = SignActivity.getReturnCode(it.data ?: Intent())
                    if (code != null) {
                        callback.onSignResult(code)
                    } else {
                        callback.onSignCancel()
                    }
                } else {
                    callback.onSignCancel()
                }
            }
            // One Intent is shared by all launches, and each launch overwrites its url extra
            // before starting.
            val intent = Intent(context, SignActivity::class.java)
            return object : SignLauncher {
                override fun launch(url: String) {
                    intent.putExtra("url", url)
                    launcher.launch(intent)
                }
            }
        }

        /**
         * Host flag, code parameter and return-url parameter used to recognise the finish url.
         */
        private const val SIGN_URL_FLAG = "signfinish"
        private const val SIGN_URL_PARAM_CODE = "cCode"
        private const val SIGN_URL_RETURN_URL = "return_url"
    }
}
