package info.myun.webapp.app.module.launch

import android.webkit.JavascriptInterface

/**
 * 启动模块
 */
interface LaunchObjectInterface {

    /**
     * 移除启动蒙层（启动图）
     */
    @JavascriptInterface
    fun removeLaunchImage()

    /**
     * 展示引导页
     */
    @JavascriptInterface
    fun showGuidePage(paramsJson: String)
}
