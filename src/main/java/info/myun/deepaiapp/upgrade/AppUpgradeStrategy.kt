/*
 * Gives the upgrade library the newest version. It fetches the remote descriptor synchronously
 * through ApiService, compares its versionCode with this build's, and maps it to VersionInfo. Any
 * failure returns a no-update result for the current build instead of an exception.
 */
package info.myun.deepaiapp.upgrade

import info.myun.deepaiapp.BuildConfig
import info.myun.deepaiapp.env.AppEnv
import info.myun.upgrade.UpgradeStrategy
import info.myun.upgrade.VersionInfo

object AppUpgradeStrategy : UpgradeStrategy {

    /**
     * Built on first access, with a slash appended because Retrofit requires a base URL whose path
     * ends in one. A createClient failure therefore surfaces inside loadNewestVersionInfo and is
     * caught there.
     */
    private val api: ApiService by lazy {
        ApiHttpClient.createClient {
            it.baseUrl(AppEnv.webAppUrl + "/")
        }.create(ApiService::class.java)
    }

    override fun loadNewestVersionInfo(): VersionInfo {
        try {
            // execute blocks the calling thread until a response arrives or the 360-second timeout
            // ends.
            val res = api.getVersionInfo().execute()
            println(res)
            if (!res.isSuccessful) {
                throw RuntimeException(res.message())
            }
            // A successful response with an empty body is treated as a failure and falls into the
            // catch block.
            val version = res.body() ?: throw RuntimeException("没有版本信息")
            // Only a versionCode above this build's counts as an update.
            return VersionInfo(
                version.versionCode > BuildConfig.VERSION_CODE,
                version.versionCode,
                version.versionName,
                version.packageName,
                version.downloadUrl,
                version.message,
                version.force,
                "",
            )
        } catch (e: Exception) {
            // Any failure reports this build's version with no update, so errors never reach the
            // upgrade flow.
            e.printStackTrace()
            return VersionInfo(
                false,
                BuildConfig.VERSION_CODE,
                "1.0.2",
                "com.luotianai",
                "",
                "已经是最新版本了",
                false,
                "",
            )
        }
    }
}
