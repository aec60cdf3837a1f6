/*
 * Serializable description of one app version with its download URL; message and packageHash
 * default to null, force defaults to false, and only packageHash can be reassigned.
 */
package info.myun.upgrade

import java.io.Serializable

data class VersionInfo (
        // 是否是最新的版本
        val newVersion:Boolean,
        // 版本号序列
        val versionCode:Int,
        // 版本名称
        val versionName:String,
        // 应用包名
        val packageName:String,
        // 应用下载地址
        val downloadUrl:String,
        // 应用版本描述
        val message:String? = null,
        // 是否强制更新
        val force:Boolean? = false,
        // 安装包哈希
        var packageHash: String? = null) : Serializable
