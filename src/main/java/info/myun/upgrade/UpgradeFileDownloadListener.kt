/*
 * Callbacks for one download: byte progress, a content URI on success, or a failure message.
 */
package info.myun.upgrade

import android.net.Uri

interface UpgradeFileDownloadListener{

    // 下载进度
    fun onProgress(currentByteSize: Long, totalByteSize: Long)

    // 下载成功
    fun onSuccess(uri:Uri)

    // 下载失败
    fun onFailure(msg: String)
}
