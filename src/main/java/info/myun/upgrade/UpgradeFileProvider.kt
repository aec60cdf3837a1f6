/*
 * Empty FileProvider subclass; all behaviour comes from androidx FileProvider.
 */
package info.myun.upgrade

import androidx.core.content.FileProvider

class UpgradeFileProvider : FileProvider() {

}
