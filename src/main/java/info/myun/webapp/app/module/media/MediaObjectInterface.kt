/*
 * Declares the two image-saving calls a WebView page can make through JavascriptInterface, plus
 * the names the module uses to report results.
 */
package info.myun.webapp.app.module.media

import android.webkit.JavascriptInterface

interface MediaObjectInterface {
    companion object {
        const val METHOD_SAVE_IMAGE = "saveImage"
        const val METHOD_SAVE_IMAGE_2 = "saveImage2"
        const val CALLBACK_SAVE_IMAGE_2 = "saveImageCallback2"
    }

    @JavascriptInterface
    fun saveImage(url: String)

    /**
     * {"type":2, "img":"the_base64_data"} 1=URL 2=BASE64
     */
    @JavascriptInterface
    fun saveImage2(paramsJson: String)
}
