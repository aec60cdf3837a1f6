/*
 * Builds Retrofit instances that share one OkHttp client and one Gson converter. Callers pass a
 * block that adjusts a copy of the shared Retrofit builder, usually to set the base URL. The build
 * is rejected when the base URL is still the one set on baseClient.
 */
package info.myun.deepaiapp.upgrade

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ApiHttpClient {
    /**
     * All four timeouts are 360 seconds, and BODY-level logging prints full request and response
     * bodies.
     */
    private val baseHttpClient =
        OkHttpClient.Builder().connectTimeout(360, TimeUnit.SECONDS).callTimeout(360, TimeUnit.SECONDS)
            .readTimeout(360, TimeUnit.SECONDS).writeTimeout(360, TimeUnit.SECONDS).addInterceptor(
            HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }).build()

    private val baseClient =
        Retrofit.Builder().baseUrl("https://www.localhost.com").client(baseHttpClient).addConverterFactory(
            GsonConverterFactory.create(GsonBuilder().serializeSpecialFloatingPointValues().create())
        ).build()

    fun createClient(handle: (builder: Retrofit.Builder) -> Unit): Retrofit {
        val builder = baseClient.newBuilder()
        handle(builder)
        return builder.build().also {
            // Throws when the caller's block did not replace the base URL set on baseClient.
            if (it.baseUrl().toString() == "https://www.localhost.com") {
                throw RuntimeException("请设置接口url")
            }
        }
    }
}
