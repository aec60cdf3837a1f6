package info.myun.webapp.app.bridge

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.ActivityResultCaller

/**
 * WebChromeClient of the web pages; the [factory]'s WebChromeClientProxy, if any, gets the page's
 * file chooser, and [caller] is where that proxy registers its ActivityResultContracts.
 */
open class BridgeWebChromeClient(
    caller: ActivityResultCaller,
    factory: JavascriptInterfaceFactory? = null
) : WebChromeClient() {

    private val proxy = factory?.onCreateWebChromeClientProxy(caller)

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        return proxy?.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            ?: super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }
}
