/*
 * Callbacks for a version check that finds no update or is cancelled.
 */
package info.myun.upgrade

interface VersionCheckCallback {
    /**
     * 无版本更新.
     */
    fun onUpgradeNone()

    /**
     * 检查，用户取消.
     */
    fun onUpgradeCancel()
}
