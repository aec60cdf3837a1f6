/*
 * Supplies the newest version details, returned synchronously as a VersionInfo.
 */
package info.myun.upgrade

interface UpgradeStrategy {

    /**
     * 加载新版本信息
     */
    fun loadNewestVersionInfo(): VersionInfo
}
