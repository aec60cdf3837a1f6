/*
 * Declares a contract with separate launch and relaunch operations.
 */
package info.myun.webapp.app

interface WebAppLauncher {
    fun launch()
    fun relaunch()
}
