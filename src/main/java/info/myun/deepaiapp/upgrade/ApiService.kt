/*
 * Declares one Retrofit call; its absolute URL takes precedence over the client's base URL.
 */
package info.myun.deepaiapp.upgrade

import retrofit2.Call
import retrofit2.http.GET

internal interface ApiService {
    @GET("https://downloads.example/driver/android/version_info_v2.json")
    fun getVersionInfo(): Call<AppVersionInfo>
}
