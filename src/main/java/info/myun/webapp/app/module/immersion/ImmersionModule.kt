/*
 * Takes JSON from the page, turns it into a status bar color and a font-darkness flag, and applies
 * both through ImmersionBar on the UI thread. Both bridge methods share the private worker, so
 * they behave the same.
 */
package info.myun.webapp.app.module.immersion

import android.app.Activity
import android.os.Looper
import android.util.Log

import com.gyf.immersionbar.ImmersionBar

import info.myun.webapp.HybridContainer
import info.myun.webapp.HybridObject
import info.myun.webapp.helper.toJsonObject

/**
 * 全面屏沉浸式
 */
class ImmersionModule(container: HybridContainer) : HybridObject(container),
    ImmersionObjectInterface {

    /**
     * 设置状态栏颜色
     * @param color 格式：#xxxxxx，为null时不修改颜色
     */
    private fun setStatusBarColor(activity: Activity, color: String?, isDark: Boolean) {
        Log.i("ImmersionModule", "状态栏变化 color:$color isDark:$isDark")
        // Every ImmersionBar call is wrapped in one Runnable so that it can run in place or be
        // posted as a whole.
        val runnable = Runnable {
            val immersionBar = ImmersionBar.with(activity)
            if (color != null) {
                // A string that is no color leaves the current color, as null does.
                try {
                    immersionBar.statusBarColor(color)
                } catch (_: IllegalArgumentException) {
                }
            }
            // init() applies the settings gathered on the builder, so it has to be the last call
            // in the chain.
            immersionBar
                .fitsSystemWindows(true)
                .statusBarDarkFont(isDark, 0.2f)
                .init()
        }
        // Bridge calls from a WebView arrive off the main thread. In that case the work is posted
        // through mainHandler rather than touching views directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    /**
     * 设置状态栏的颜色
     * @param paramsJson.color 图标颜色  #XXXXXX
     * @param isLight 是否是浅色(0:浅色，黑字; 1:深色，白字; )
     *
     * 保留的旧接口，转调setStatusBarColor
     */
    override fun setStarusBarColor(paramsJson: String) {
        // The misspelled name is kept as a separate entry point for pages that still call it.
        setStatusBarColor(paramsJson)
    }

    /**
     * 设置状态栏的颜色
     * @param paramsJson.color 图标颜色  #XXXXXX
     * @param isLight 是否是浅色(0:浅色，黑字; 1:深色，白字; )
     */
    override fun setStatusBarColor(paramsJson: String) {
        val jsonObject = paramsJson.toJsonObject()
        // optString gives an empty string for a missing key, and that empty string becomes null,
        // so the current color is kept.
        val colorString = jsonObject.optString(SetStatusBarColorParams.COLOR).run {
            return@run if (isEmpty()) null else this
        }
        // Only isLight 0 selects dark font. A value of 1, a missing key (default -1) or any other
        // number gives light text. For example, {"color":"#FFFFFF","isLight":0} gives color
        // "#FFFFFF" with isDark true.
        val dark = jsonObject.optInt(SetStatusBarColorParams.IS_LIGHT, -1) == 0
        setStatusBarColor(requireActivity(), colorString, dark)
    }

    /**
     * setStatusBarColor参数结构
     */
    private object SetStatusBarColorParams {

        /**
         * 设置状态栏颜色
         * 例: #FFFFFF
         */
        const val COLOR = "color"

        /**
         * 是否是浅色(0:浅色，黑字; 1:深色，白字; )
         */
        const val IS_LIGHT = "isLight"
    }
}
