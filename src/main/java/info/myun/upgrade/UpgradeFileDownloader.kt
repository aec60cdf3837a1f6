/*
 * Downloads a file over HTTP or HTTPS into the app's private files directory and reports progress,
 * success or failure to a listener on the main thread. download enqueues an asynchronous OkHttp
 * call. Its callback streams the body to disk and then hands out a content URI from FileProvider.
 * Every report goes through a wrapper that posts to the main looper and drops reports once the
 * returned Cancelable is cancelled. Cancelling also sets a flag that the read loop checks after
 * each chunk.
 */
package info.myun.upgrade

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.FileProvider
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class UpgradeFileDownloader {

    companion object {
        private const val DEFAULT_DOWNLOAD_FILE_NAME = "upgrade.apk"
        /**
         * The package name fills %s, so package "a.b" gives the authority
         * "a.b.upgradeFileProvider".
         */
        private const val PROVIDER_NAME = "%s.upgradeFileProvider"

        private const val SCHEME_HTTP = "http"
        private const val SCHEME_HTTPS = "https"

        /**
         * Compared case-sensitively with Uri.scheme, so a null scheme or one such as "ftp" is
         * rejected.
         */
        private val URL_SCHEME = arrayOf(
            SCHEME_HTTP,
            SCHEME_HTTPS
        )
    }

    /**
     * One client per downloader instance, shared by every download it starts.
     */
    private val okHttpClient = OkHttpClient()

    /**
     * Returns at once and the result arrives later through the listener; the handle is returned
     * even when the URL is rejected.
     */
    fun download(context: Context, url: String, listener: UpgradeFileDownloadListener):Cancelable {
        val wrap = UpgradeFileDownloadListenerWrap(listener)
        val interrupt = AtomicBoolean(false)
        // Setting the flag and clearing the wrapper's listener means reports already posted may
        // still run, but no later report is posted, including the cancel failure raised by the
        // loop.
        val cancelable = object :Cancelable{
            override fun cancel() {
                interrupt.set(true)
                wrap.release()
            }
        }
        try {
            val uri = Uri.parse(url)

            if (URL_SCHEME.contains(uri.scheme)) {
                val request = Request.Builder().url(url).build()
                // These callbacks run on an OkHttp worker thread, which is why every report goes
                // through the wrapper.
                okHttpClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // 下载失败
                        wrap.onFailure("网络异常")
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val responseBody = response.body()
                        if (response.isSuccessful && responseBody != null) {
                            // 下载成功
                            var total: Long = 0 // 文件总大小
                            var fileOutputStream: FileOutputStream? = null
                            try {
                                // contentLength is -1 when the server sends no length, and that -1
                                // is passed on as the total in progress reports.
                                total = responseBody.contentLength()
                                //写入到文件
                                fileOutputStream = context.openFileOutput(DEFAULT_DOWNLOAD_FILE_NAME, Context.MODE_PRIVATE)//不需要权限
                                val inputStream = responseBody.byteStream()
                                val buffer = ByteArray(1024)
                                var cur: Int    //本次读取的大小
                                var downloaded = 0L      //当前读取大小
                                // Reads up to 1024 bytes per pass; a 2048-byte body read in full
                                // chunks reports (1024, 2048) and then (2048, 2048).
                                while (true){
                                    cur = inputStream.read(buffer)
                                    if(cur == -1)break
                                    // The flag is checked after a chunk is read but before it is
                                    // written, so cancelling leaves a partial file on disk.
                                    if (interrupt.get()) {
                                        wrap.onFailure("下载取消")
                                        return
                                    }
                                    downloaded += cur
                                    fileOutputStream.write(buffer, 0, cur)
                                    wrap.onProgress(downloaded, total)
                                }
                                // The stream is closed again in finally; a second close on
                                // FileOutputStream has no effect.
                                fileOutputStream.flush()
                                fileOutputStream.close()
                                // 转成content uri
                                val path = String.format(PROVIDER_NAME, context.packageName)
                                // getUriForFile throws if no provider with this authority covers
                                // the files directory; the catch below turns that into a failure
                                // report.
                                val url = FileProvider.getUriForFile(context, path, context.getFileStreamPath(
                                    DEFAULT_DOWNLOAD_FILE_NAME))
                                Log.d("UpgradeFileDownloader", "download url = $url")
                                wrap.onSuccess(url)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                wrap.onFailure("下载失败")
                            } finally {
                                fileOutputStream?.close()
                                // Runs on every path, including the return taken on cancel, so the
                                // response is always released.
                                response.close()
                            }
                        } else {
                            // Reached on a non-2xx status or a missing body.
                            response.close()
                            wrap.onFailure("服务响应异常")
                        }
                    }
                })
            }else{
                wrap.onFailure("不支持的下载协议")
            }
        } catch (e: Exception) {
            Log.e("UpgradeFileDownloader", "下载异常")
            e.printStackTrace()
            // This handles errors raised while parsing the URL or building the request, and it
            // calls the raw listener on the caller's thread instead of going through the wrapper.
            listener.onFailure("下载失败")
        }
        return cancelable
    }

    /**
     * Forwards each callback to the main thread; after release the listener is null and every call
     * does nothing.
     */
    private class UpgradeFileDownloadListenerWrap(listener: UpgradeFileDownloadListener)
        :UpgradeFileDownloadListener {

        private val handler = Handler(Looper.getMainLooper())
        private var _listener:UpgradeFileDownloadListener? = listener

        override fun onProgress(currentByteSize: Long, totalByteSize: Long) {
            _listener?.let {
                handler.post { it.onProgress(currentByteSize, totalByteSize) }
            }
        }

        override fun onSuccess(uri: Uri) {
            _listener?.let {
                handler.post { it.onSuccess(uri) }
            }
        }

        override fun onFailure(msg: String) {
            _listener?.let {
                handler.post { it.onFailure(msg) }
            }
        }

        fun release(){
            this._listener = null
        }
    }

    interface Cancelable{
        fun cancel()
    }
}
