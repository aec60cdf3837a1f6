/*
 * Receives a permission request's outcome plus the data passed at launch.
 */
package info.myun.webapp.permission

interface PermissionHandler<T> {

    fun onPermissionResult(granted: Boolean, data: T?)
}
