/*
 * Signals that consent handling has finished so the waiting caller can continue.
 */
package info.myun.privacy

interface PrivacyApplicationCallback {
    fun complete()
}
