/*
 * Shows one web page full-screen in a WebView, with an optional toolbar and back button,
 * configured entirely from Intent extras. Callers go through startWebActivity, which packs the
 * URL, two visibility flags and an optional InjectScript into the Intent. onCreate reads these
 * lazily, wires both close controls to finish() and calls initWebView. The progress bar follows
 * the chrome client's progress and is hidden when a page finishes; at that point the injected
 * script, if there is one, runs in the page.
 */
package info.myun.webapp.app.bridge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import info.myun.webapp.app.R

class WebActivity : AppCompatActivity(R.layout.activity_web) {

    private val progressView by lazy { findViewById<ProgressBar>(R.id.progress) }
    private val webView by lazy { findViewById<WebView>(R.id.webView) }

    private val backView by lazy { findViewById<ImageView>(R.id.back) }

    private val toolBar by lazy { findViewById<Toolbar>(R.id.tool_bar) }

    /**
     * A missing extra gives an empty string, which is passed straight to loadUrl.
     */
    private val webUrl by lazy { intent.getStringExtra("url") ?: "" }

    private val hideBack by lazy { intent.getBooleanExtra("hideBack", false) }
    private val showNav by lazy { intent.getBooleanExtra("showNav", true) }
    /**
     * The safe cast gives null when the extra is absent or of another type, and then no script
     * runs after page loads.
     */
    private val injectScript by lazy {
        intent.getSerializableExtra("injectScript") as? InjectScript
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backView.setOnClickListener {
            finish()
        }
        toolBar.setNavigationOnClickListener {
            finish()
        }
        // showNav defaults to true and hideBack to false, so with no extras both the toolbar and
        // the back image are shown.
        toolBar.visibility = if (showNav) View.VISIBLE else View.GONE
        backView.visibility = if (hideBack) View.GONE else View.VISIBLE
        initWebView()
    }

    /**
     * The hardware back key first walks back through the WebView's history, and only when there is
     * nothing to go back to does the default handling close the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val webView = findViewById<WebView>(R.id.webView)
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView.loadUrl(webUrl)
        // Remote debugging of page content is turned on only in debuggable builds.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        webView.clearHistory()
        webView.setSaveEnabled(true)
        webView.settings.textZoom = 100
        webView.settings.setDatabaseEnabled(true)
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        // Pages get JavaScript, DOM storage and geolocation, but HTTP subresources on an HTTPS
        // page are blocked.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(false)
        webView.settings.domStorageEnabled = true
        webView.settings.setGeolocationEnabled(true)
        // Any exception from the scrollbar styling is swallowed so that setup continues.
        try {
            webView.setScrollbarFadingEnabled(false)
            webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        } catch (e: Exception) {

        }
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                progressView.visibility = View.GONE
                // This runs on every page finish, including later navigations, so the script
                // executes once per loaded page and its return value is discarded.
                injectScript?.let { script ->
                    view.evaluateJavascript(script.onCreateScript(), object : ValueCallback<String> {
                        override fun onReceiveValue(value: String?) {
                        }
                    })
                }
            }

            // Returning true for a URL not beginning with "http" stops the WebView from loading
            // it, and nothing here handles it instead; http and https URLs return false and load
            // normally.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // 如果不是链接加载那么不做任何处理
                return !url.startsWith("http")
            }
        }
        webView.webChromeClient = object : BridgeWebChromeClient(this) {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // From API 24 on, the progress change is animated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressView.setProgress(newProgress, true)
                } else {
                    progressView.progress = newProgress
                }
            }
        }
        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookies are accepted for this view, and flush writes the cookie store to
        // persistent storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }
        CookieManager.getInstance().flush()
    }

    companion object {
        fun startWebActivity(
            context: Context,
            url: String,
            hideBack: Boolean = false,
            showNav: Boolean = true,
            script: InjectScript? = null
        ) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("hideBack", hideBack)
            intent.putExtra("showNav", showNav)
            // A query value of "1" or "true" forces hideBack on regardless of the argument; for
            // example, ".../page?hideBack=1" with hideBack = false still hides the back button,
            // while any other value leaves the argument as given.
            if (
                Uri.parse(url).getQueryParameter("hideBack") == "1" ||
                Uri.parse(url).getQueryParameter("hideBack") == "true"
            ) {
                intent.putExtra("hideBack", true)
            }
            // The matching check for showNav can only set it to true, so no query value ever hides
            // the toolbar.
            if (
                Uri.parse(url).getQueryParameter("showNav") == "1" ||
                Uri.parse(url).getQueryParameter("showNav") == "true"
            ) {
                intent.putExtra("showNav", true)
            }
            intent.putExtra("url", url)
            intent.putExtra("injectScript", script)
            // Starting an activity from a non-Activity context, such as an Application, requires a
            // new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
