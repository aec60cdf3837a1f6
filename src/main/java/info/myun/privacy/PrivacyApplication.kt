/*
 * Implemented by the Application so PrivacyManager can report the user's consent choice to it.
 */
package info.myun.privacy

interface PrivacyApplication {
    fun onAuthPrivacyGranted()

    fun onAuthPrivacyDenied()
}
