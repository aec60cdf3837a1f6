/*
 * Supplies the dialog factory and policy version that PrivacyManager.auth passes to setup.
 */
package info.myun.privacy

interface PrivacyStrategy {
    fun createPrivacyDialogFactory(): PrivacyDialogFactory
    val privacyVersion: String
}
