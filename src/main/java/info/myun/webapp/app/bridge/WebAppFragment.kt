/*
 * Hosts a web app in a WebView inside a fragment and lets native code call JavaScript functions in
 * it through the HybridContainer contract. createAppFragment stores the URL and a serializable
 * JavascriptInterfaceFactory in the arguments. onViewCreated configures the WebView, registers
 * every object the factory returns under its name, and only then loads the URL. callJsFunction is
 * the path from native code to the page: it turns Kotlin values into JavaScript literals, checks
 * on the WebView's thread that the named function exists, and reports the result, or null, through
 * a callback.
 */
package info.myun.webapp.app.bridge

import android.annotation.SuppressLint
import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import info.myun.webapp.HybridContainer
import info.myun.webapp.app.R
import org.json.JSONObject

class WebAppFragment : Fragment(R.layout.fmt_web_app), HybridContainer {

    private val jsonHandler = Gson()

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_FACTORY = "factory"
        // The factory has to be Serializable to go into the Bundle, and paramFactory reads it
        // back.
        fun createAppFragment(appUrl: String, factory: JavascriptInterfaceFactory): WebAppFragment {
            return WebAppFragment().apply {
                arguments = bundleOf(
                    ARG_URL to appUrl,
                    ARG_FACTORY to factory
                )
            }
        }
    }

    private val paramUrl by lazy { requireArguments().getString(ARG_URL, "") }
    /**
     * This cast is unchecked, so the fragment must be built through createAppFragment; a missing
     * or wrong-typed argument makes it throw on first use.
     */
    private val paramFactory by lazy {
        requireArguments().getSerializable(ARG_FACTORY) as JavascriptInterfaceFactory
    }

    /**
     * This is assigned in onViewCreated, and calling callJsFunction before that throws because the
     * property is not yet initialized.
     */
    private lateinit var webView: WebView

    /**
     * requireActivity throws when the fragment is not attached to an activity.
     */
    override fun requireApplication(): Application {
        return requireActivity().application
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(R.id.webView)
        // Interfaces are added before loadUrl so that the first page already sees them.
        initWebView(webView)
        injectWebViewJavaScriptObject(webView)
        loadWebApp(webView)
    }

    override fun callJsFunction(function: String, params: Array<out Any?>?, resultCallback: ((result: String?) -> Unit)?) {
        Log.i("WebAppFragment", "============= callJsFunction =============")
        Log.i("WebAppFragment", "============= callJsFunction  $function  ${params?.firstOrNull()} ")
        Log.i("WebAppFragment", "============= callJsFunction =============")
        // Convert each argument into a JavaScript literal
        val list = params?.mapNotNull {
            when {
                it == null -> "null"
                it is Number -> it.toString()
                it is CharSequence -> jsonHandler.toJson(it.toString())
                it is Boolean -> it.toString()
                it is JSONObject -> it.toString()
                else -> jsonHandler.toJson(it)
            }
        } ?: emptyList()
        // WebView calls must run on its UI thread, so the evaluation is posted there.
        webView.post {
            Log.i("WebAppFragment", "============= callJsFunction =============")
            Log.i("WebAppFragment", "============= callJsFunction  javaScript:$function(${list.joinToString(",")})")
            Log.i("WebAppFragment", "============= callJsFunction =============")
            // The function name is inserted unquoted, so it must be an expression that resolves in
            // the page; this first evaluation returns the JSON text true only when typeof reports
            // a function.
            webView.evaluateJavascript(
                "javaScript:(function(){return typeof($function) === 'function'})()",
                object : ValueCallback<String> {
                    override fun onReceiveValue(value: String?) {
                        // Only then is the real call made, and the callback receives its
                        // JSON-encoded return value; when no function is found, the callback gets
                        // null instead.
                        if (value == "true") {
                            webView.evaluateJavascript(
                                "javaScript:$function(${list.joinToString(",")})",
                                object : ValueCallback<String> {
                                    override fun onReceiveValue(value: String?) {
                                        Log.i("WebAppFragment", "============= callJsFunction result:${value} =============")
                                        resultCallback?.invoke(value)
                                    }
                                }
                            )
                        } else {
                            Log.i("WebAppFragment", "============= callJsFunction result:function not found =============")
                            resultCallback?.invoke(null)
                        }
                    }
                }
            )
        }
    }

    private fun initWebView(view: WebView) {
        // Content debugging is turned on only for debuggable builds.
        if (view.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        view.clearHistory()
        // The cache is cleared and LOAD_NO_CACHE is set, so each load fetches from the network
        // rather than from stored copies.
        view.clearCache(true)
        view.setSaveEnabled(true)
        view.settings.setAppCacheEnabled(false)
        view.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        view.settings.textZoom = 100
        view.settings.setDatabaseEnabled(true)
        view.settings.allowFileAccess = true
        // Beyond plain file and content access, pages loaded from file URLs may also read other
        // file URLs.
        view.settings.allowFileAccessFromFileURLs = true
        view.settings.allowContentAccess = true
        view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        view.settings.javaScriptEnabled = true
        view.settings.setSupportZoom(false)
        view.settings.domStorageEnabled = true
        view.settings.setGeolocationEnabled(true)
        try {
            view.setScrollbarFadingEnabled(false)
            view.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        } catch (e: Exception) {
        }
        view.isHorizontalScrollBarEnabled = false
        view.isVerticalScrollBarEnabled = false
        // Both clients receive this fragment, and the chrome client also gets the factory.
        view.webChromeClient = BridgeWebChromeClient(this, paramFactory)
        view.webViewClient = WebAppViewClient(this, this, view)
        // Cookies are accepted, including third-party ones for this view, and the store is flushed
        // to persistent storage.
        CookieManager.getInstance().setAcceptCookie(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(view, true)
        }
        CookieManager.getInstance().flush()
    }

    @SuppressLint("JavascriptInterface")
    private fun injectWebViewJavaScriptObject(view: WebView) {
        // Each pair is (name, object), and the object is exposed to page scripts under that name.
        val objects = paramFactory.onCreateInterfaces(this)
        for (item in objects) {
            view.addJavascriptInterface(item.second, item.first)
        }
    }

    /**
     * Loads the URL from the arguments; an absent argument gives an empty string.
     */
    private fun loadWebApp(view: WebView) {
        view.loadUrl(paramUrl)
    }
}
