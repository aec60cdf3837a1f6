/*
 * Saves images into the device gallery and opens the PictureSelector gallery so the user can pick
 * one image or several. Image data from a download or a Base64 string is decoded to a Bitmap.
 * saveImageBitmap then passes it to insertPictureRecord, which writes a JPEG through MediaStore;
 * if that throws, it writes the file into the app's own external pictures folder instead, and the
 * outcome is reported through the callback. The register functions wrap SelectSinglePicture or
 * SelectMultiplePicture as activity result contracts. Their createIntent sets up the selector and
 * chooses which screen to open, and their parseResult turns the chosen items' paths into Uris.
 */
package info.myun.webapp.app.module.media.impl

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import com.luck.picture.lib.PictureCustomCameraActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.PictureSelectionConfig
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

object MediaManager {

    /**
     * Reads the whole response body into memory and returns it as one array. Any exception (bad
     * URL, timeout, HTTP error stream) is logged and turned into an empty array instead of being
     * thrown.
     */
    private fun loadImageDataByte(imageUrl: String): ByteArray {
        try {
            val conn = URL(imageUrl).openConnection() as HttpURLConnection
            // Only the connect phase is limited to 6000 ms; reads have no timeout set here.
            conn.connectTimeout = 6000
            conn.doInput = true
            conn.useCaches = false
            //得到输入流
            val input = conn.inputStream
            //获取字节数组
            val baos = ByteArrayOutputStream()
            // Copies 1024 bytes at a time until read returns -1 at end of stream; for example, a
            // 2500-byte body takes three reads of 1024, 1024 and 452 bytes.
            val buf = ByteArray(1024)
            var len: Int
            len = input.read(buf)
            while (len != -1) {
                baos.write(buf, 0, len)
                len = input.read(buf)
            }
            baos.flush()
            val result = baos.toByteArray()
            input.close()
            return result
        } catch (e: Exception) {
            Log.e("getShareImageBitmap", imageUrl)
            e.printStackTrace()
            // An empty array decodes to a null Bitmap, so saveImageBitmap reports false for a
            // failed download.
            return ByteArray(0)
        }
    }

    /**
     * Both the download and the save run on a new background thread, so callback is invoked on
     * that thread, not on the caller's.
     */
    fun saveImageFromUrl(context: Context, url: String, callback: (Boolean)->Unit){
        thread {
            val data = loadImageDataByte(url)
            val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
            saveImageBitmap(context, bitmap, callback)
        }
    }

    fun saveImageFromBase64(context: Context, base64: String, callback: (Boolean)->Unit){
        var _imageBase64 = base64
        // Drops a data-URL header such as "data:image/png;base64," and keeps only what follows it.
        // With more than one comma, only the segment between the first and second comma is kept.
        if (_imageBase64.contains(",")) {
            _imageBase64 = _imageBase64.split(",")[1]
        }
        // Decoding runs on the caller's thread; only the save step moves to a background thread.
        val imgData = Base64.decode(_imageBase64, Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.size)
        thread {
            saveImageBitmap(context, bitmap, callback)
        }
    }

    private fun saveImageBitmap(context: Context, bitmap: Bitmap?, callback: (Boolean)->Unit){
        // No picture could be decoded (a failed download or data that is no image).
        if (bitmap == null) return callback(false)
        // The display name is the current epoch milliseconds plus ".jpg", so two saves in the same
        // millisecond get the same name.
        insertPictureRecord(context, "${System.currentTimeMillis()}.jpg", bitmap, callback)
    }

    /**
     * 为一张图片生成一条媒体库记录，失败时改存到应用的外部图片目录
     *
     * @param context  上下文
     * @param name     文件名字
     * @param bitmap   要插入的图片
     * @param callback 保存结果回调
     */
    private fun insertPictureRecord(context: Context, name: String, bitmap: Bitmap, callback: (Boolean)->Unit) {
        // This one timestamp supplies both the MediaStore dates and the fallback file name.
        val millis = System.currentTimeMillis()
        try {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // MediaStore date columns hold seconds, so 1700000000123 ms is stored as 1700000000.
            values.put(MediaStore.Images.Media.DATE_ADDED, millis / 1000)
            values.put(MediaStore.Images.Media.DATE_MODIFIED, millis / 1000)
            values.put(MediaStore.Images.Media.DESCRIPTION, "image")
            // byteCount is the size of the decoded pixel buffer, not of the JPEG; for example, a
            // 100×100 ARGB_8888 bitmap reports 40000.
            values.put(MediaStore.Images.Media.SIZE, bitmap.byteCount)
            // From Android Q on, the file goes under Pictures/<packageName>. IS_PENDING=1 keeps
            // the entry hidden from other apps until it is cleared after writing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + File.separator + context.packageName
                )
                values.put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            // A null uri ends with false right away; only a thrown exception leads to the fallback
            // below.
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (null == uri) {
                Log.i("", "error: insertUri = NULL!")
                callback(false)
                return
            }

            // A write error removes the record and reports false.
            try {
                context.contentResolver.openOutputStream(uri)?.use {
                    bitmap.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        it
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                context.contentResolver.delete(uri, null, null)
                return callback(false)
            }
            // Clearing IS_PENDING publishes the finished image; without this step it would stay
            // hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                context.contentResolver.update(uri, values, null, null)
            }
            callback(true)
        }catch (e: Exception){
            // Fallback when the MediaStore path throws. It writes into the app-specific external
            // directory, which needs no storage permission, and names the file with the same
            // millis as the record would have used.
            try {
                val saveImgFile = File(
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES + File.separator + context.packageName),
                    "${millis}.jpg"
                )
                FileOutputStream(saveImgFile).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                }

                // Asks the media scanner to index the new file so gallery apps can list it.
                context.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(saveImgFile)
                    )
                )
                callback(true)
            } catch (e: Exception) {
                e.printStackTrace()
                callback(false)
            }
        }
    }

    /**
     * registerForActivityResult has to run before the activity or fragment reaches STARTED, so
     * call these during creation and keep the returned launcher for later.
     */
    fun registerSingleImageResult(activity: ComponentActivity, activityResultCallback: ActivityResultCallback<Uri?>): ActivityResultLauncher<PictureSingleConfig?> {
        return registerSingleImageResult(activity, PictureSelector.create(activity), activityResultCallback)
    }

    fun registerSingleImageResult(fragment: Fragment, activityResultCallback: ActivityResultCallback<Uri?>): ActivityResultLauncher<PictureSingleConfig?> {
        return registerSingleImageResult(fragment, PictureSelector.create(fragment), activityResultCallback)
    }

    fun registerChooseImageResult(activity: ComponentActivity, activityResultCallback: ActivityResultCallback<List<Uri>?>): ActivityResultLauncher<PictureMultipleConfig?> {
        return registerChooseImageResult(activity, PictureSelector.create(activity), activityResultCallback)
    }

    fun registerChooseImageResult(fragment: Fragment, activityResultCallback: ActivityResultCallback<List<Uri>?>): ActivityResultLauncher<PictureMultipleConfig?> {
        return registerChooseImageResult(fragment, PictureSelector.create(fragment), activityResultCallback)
    }

    /**
     * The public overloads only create a PictureSelector bound to the activity or fragment, then
     * delegate here.
     */
    private fun registerSingleImageResult(activityResultCaller: ActivityResultCaller, pictureSelector: PictureSelector, activityResultCallback: ActivityResultCallback<Uri?>): ActivityResultLauncher<PictureSingleConfig?> {
        return activityResultCaller.registerForActivityResult(SelectSinglePicture(pictureSelector), activityResultCallback)
    }

    private fun registerChooseImageResult(activityResultCaller: ActivityResultCaller, pictureSelector: PictureSelector, activityResultCallback: ActivityResultCallback<List<Uri>?>): ActivityResultLauncher<PictureMultipleConfig?> {
        return activityResultCaller.registerForActivityResult(SelectMultiplePicture(pictureSelector), activityResultCallback)
    }

    private class SelectSinglePicture(private val pictureSelector: PictureSelector): ActivityResultContract<PictureSingleConfig?, Uri?>() {
        override fun createIntent(context: Context, input: PictureSingleConfig?): Intent {
            // The builder chain fixes the single-image options: one pick, images only, no crop, no
            // GIFs, camera tile enabled. The input carries no fields and is not read.
            pictureSelector.openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isPreviewImage(true)
                .isEnableCrop(false)
                .isCamera(true)
                .isGif(false)
                .freeStyleCropEnabled(false)// 裁剪框支持拖动
                .circleDimmedLayer(false)
                .showCropFrame(false)// 是否显示裁剪框
                .showCropGrid(false)// 是否显示裁剪框网格
                .isOpenClickSound(false)
                .isPreviewEggs(false)


            // Reads back the shared selection config to choose the screen: camera with custom
            // camera opens PictureCustomCameraActivity, camera alone opens
            // PictureSelectorCameraEmptyActivity, and otherwise the WeChat-style or standard
            // selector opens.
            val config = PictureSelectionConfig.getInstance()
            val intent = when {
                config.camera && config.isUseCustomCamera -> {
                    Intent(context, PictureCustomCameraActivity::class.java)
                }
                config.camera -> {
                    Intent(context, PictureSelectorCameraEmptyActivity::class.java)
                }
                else -> {
                    if (config.isWeChatStyle) {
                        Intent(context, PictureSelectorWeChatStyleActivity::class.java)
                    } else {
                        Intent(context, PictureSelectorActivity::class.java)
                    }
                }
            }
            config.isCallbackMode = false

            return intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            val result = when(resultCode){
                Activity.RESULT_OK -> {
                    val list = PictureSelector.obtainMultipleResult(intent)
                    // Only the first selected item is used. An OK result with an empty list yields
                    // null, the same as a cancel.
                    list.firstOrNull()?.run {
                        Uri.parse(this.path)
                    }
                }
                else -> {
                    null
                }
            }

            return result
        }
    }

    private class SelectMultiplePicture(private val pictureSelector: PictureSelector): ActivityResultContract<PictureMultipleConfig?, List<Uri>?>() {
        override fun createIntent(context: Context, input: PictureMultipleConfig?): Intent {
            // A null input allows 9 picks, but a default PictureMultipleConfig() allows only 1,
            // because maxCount starts at 1.
            pictureSelector.openGallery(PictureMimeType.ofImage())
                .maxSelectNum(input?.maxCount ?: 9)
                .selectionMode(PictureConfig.MULTIPLE)
                .isPreviewImage(true)
                .isEnableCrop(false)
                .isCamera(true)
                .isGif(false)
                .freeStyleCropEnabled(false)// 裁剪框支持拖动
                .circleDimmedLayer(false)
                .showCropFrame(false)// 是否显示裁剪框
                .showCropGrid(false)// 是否显示裁剪框网格
                .isOpenClickSound(false)
                .isPreviewEggs(false)

            val config = PictureSelectionConfig.getInstance()
            val intent = when {
                config.camera && config.isUseCustomCamera -> {
                    Intent(context, PictureCustomCameraActivity::class.java)
                }
                config.camera -> {
                    Intent(context, PictureSelectorCameraEmptyActivity::class.java)
                }
                else -> {
                    if (config.isWeChatStyle) {
                        Intent(context, PictureSelectorWeChatStyleActivity::class.java)
                    } else {
                        Intent(context, PictureSelectorActivity::class.java)
                    }
                }
            }
            config.isCallbackMode = false

            return intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): List<Uri>? {
            val result = when(resultCode){
                Activity.RESULT_OK -> {
                    val list = PictureSelector.obtainMultipleResult(intent)
                    // Each item's path string becomes a Uri in selection order. An OK result with
                    // no items gives an empty list, while any other result code gives null.
                    list.map { Uri.parse(it.path) }
                }
                else -> {
                    null
                }
            }

            return result
        }
    }
}
