/*
 * Receives the result of a sign flow: a code, or cancellation.
 */
package info.myun.webapp.app.bridge

interface SignCallback {
    /** 签名完成 */
    fun onSignResult(code: String?)

    /** 签名取消 */
    fun onSignCancel()
}
