/*
 * Gson target for the remote version descriptor; Gson does not run Kotlin default values, so an
 * absent force arrives as null.
 */
package info.myun.deepaiapp.upgrade

import java.io.Serializable

data class AppVersionInfo(
    val versionCode: Int,
    val versionName: String,
    val packageName: String,
    val downloadUrl: String,
    val message: String? = null,
    val force: Boolean? = false,
) : Serializable
