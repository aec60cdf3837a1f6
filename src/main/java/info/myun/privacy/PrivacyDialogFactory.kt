/*
 * Lets PrivacyManager create a fresh consent dialog each time it must show one.
 */
package info.myun.privacy

interface PrivacyDialogFactory {
    fun create(): PrivacyDialog
}
