/*
 * Extends the base JavaScript bridge with data, immersion, launch and media calls, each forwarded
 * unchanged to a module built from the same container, plus an app-info query answered through a
 * JavaScript callback.
 */
package info.myun.webapp.app.hybrid

import android.webkit.JavascriptInterface
import info.myun.webapp.HybridContainer
import info.myun.webapp.app.module.data.DataModule
import info.myun.webapp.app.module.data.DataObjectInterface
import info.myun.webapp.app.module.immersion.ImmersionModule
import info.myun.webapp.app.module.immersion.ImmersionObjectInterface
import info.myun.webapp.app.module.launch.LaunchModule
import info.myun.webapp.app.module.launch.LaunchObjectInterface
import info.myun.webapp.app.module.media.MediaModule
import info.myun.webapp.app.module.media.MediaObjectInterface
import org.json.JSONObject

open class AndroidExtensionObject(container: HybridContainer) : AndroidObject(container), DataObjectInterface, ImmersionObjectInterface, LaunchObjectInterface, MediaObjectInterface {

    /**
     * Each module is created once per bridge object and reused for every call from the page.
     */
    private val dataModule = DataModule(container)
    private val immersionModule = ImmersionModule(container)
    private val launchModule = LaunchModule(container)
    private val mediaModule = MediaModule(container)

    @JavascriptInterface
    override fun removeLaunchImage() {
        launchModule.removeLaunchImage()
    }

    @JavascriptInterface
    override fun saveImage(url: String) {
        mediaModule.saveImage(url)
    }

    @JavascriptInterface
    override fun saveImage2(paramsJson: String) {
        mediaModule.saveImage2(paramsJson)
    }

    /**
     * setStarusBarColor and setStatusBarColor remain separate JavaScript entry points, each
     * delegating to the module method of the same name.
     */
    @JavascriptInterface
    override fun setStarusBarColor(paramsJson: String) {
        immersionModule.setStarusBarColor(paramsJson)
    }

    @JavascriptInterface
    override fun setStatusBarColor(paramsJson: String) {
        immersionModule.setStatusBarColor(paramsJson)
    }

    @JavascriptInterface
    override fun showGuidePage(paramsJson: String) {
        launchModule.showGuidePage(paramsJson)
    }

    @JavascriptInterface
    open fun getAppInfo() {
        try {
            val json = JSONObject()
            json.put("version", getVersionName())
            json.put("build", getVersionCode())
            callJsFunctionCallback("getAppInfo", json.toString())
        }catch (e: Exception) {
            callJsFunctionCallback("getAppInfo", "{}")
        }
    }
}
