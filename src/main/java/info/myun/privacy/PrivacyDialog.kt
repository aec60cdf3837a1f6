/*
 * Base for consent dialogs. Subclasses call notifyUserAgree or notifyUserRefuse, which store the
 * choice through PrivacyManager and notify the Application; both need an attached activity, since
 * requireActivity throws otherwise.
 */
package info.myun.privacy

import androidx.appcompat.app.AppCompatDialogFragment

abstract class PrivacyDialog : AppCompatDialogFragment() {
    protected fun notifyUserAgree() {
        PrivacyManager.setupUserAgree(requireActivity())
    }

    protected fun notifyUserRefuse() {
        PrivacyManager.setupUserRefuse(requireActivity())
    }
}
