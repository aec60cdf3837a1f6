/*
 * A functional interface, so a lambda can supply its single no-argument result method.
 */
package info.myun.webapp.app.module.media.impl

fun interface MediaInsertCallback {
    fun onInsertResult()
}
