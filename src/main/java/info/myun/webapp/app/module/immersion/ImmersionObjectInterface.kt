package info.myun.webapp.app.module.immersion

import android.webkit.JavascriptInterface

/**
 * 全面屏沉浸式
 */
interface ImmersionObjectInterface {

    /**
     * 设置状态栏颜色
     * @param paramsJson.color 图标颜色  #XXXXXX
     * @param paramsJson.isLight 是否是浅色(0:浅色，黑字; 1:深色，白字; )
     *
     * 保留的旧接口，功能与setStatusBarColor相同
     */
    @JavascriptInterface
    fun setStarusBarColor(paramsJson: String)

    /**
     * 设置状态栏颜色
     * @param paramsJson.color 图标颜色  #XXXXXX
     * @param paramsJson.isLight 是否是浅色(0:浅色，黑字; 1:深色，白字; )
     */
    @JavascriptInterface
    fun setStatusBarColor(paramsJson: String)
}
