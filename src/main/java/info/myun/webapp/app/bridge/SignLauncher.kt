/*
 * Opens the sign page for a url through a registered result launcher.
 */
package info.myun.webapp.app.bridge

interface SignLauncher {
    /** 启动签名服务 */
    fun launch(url: String)
}
