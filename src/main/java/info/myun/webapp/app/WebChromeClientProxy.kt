package info.myun.webapp.app

import android.webkit.WebChromeClient

/**
 * WebChromeClient that a JavascriptInterfaceFactory supplies; BridgeWebChromeClient hands it the
 * page's file chooser.
 */
open class WebChromeClientProxy : WebChromeClient()
