/*
 * JavaScript-callable scan entry points, each with and without a type; the getQRCode pair is
 * marked deprecated.
 */
package info.myun.webapp.qrcode

import android.webkit.JavascriptInterface

interface QRCodeObjectInterface {

    @JavascriptInterface
    fun scanQRCode(type: String)

    @JavascriptInterface
    fun scanQRCode()

    @JavascriptInterface
    @Deprecated("语义不清淅")
    fun getQRCode(type: String)

    @JavascriptInterface
    @Deprecated("语义不清淅")
    fun getQRCode()
}
