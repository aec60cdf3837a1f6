/*
 * JavaScript bridge for the hybrid web container. It reports the app version, marks login once and
 * forwards QR code calls to QRCodeModule. It also launches CameraActivity and returns the photo as
 * base64 through the "camera" JS callback. onRegisterForActivityResult must run before camera is
 * called, because it sets cameraLauncher; otherwise the exception is caught and only printed.
 */
package info.myun.deepaiapp.hybrid

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.webkit.JavascriptInterface
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import info.myun.deepaiapp.camera.CameraActivity
import info.myun.webapp.HybridContainer
import info.myun.webapp.app.hybrid.AndroidExtensionObject
import info.myun.webapp.qrcode.QRCodeModule
import info.myun.webapp.qrcode.QRCodeObjectInterface
import java.io.File
import org.json.JSONObject

class AppHybridObject(hybridContainer: HybridContainer) : AndroidExtensionObject(hybridContainer), QRCodeObjectInterface {
  private lateinit var cameraLauncher: ActivityResultLauncher<Intent>
  private val qrCodeModule = QRCodeModule(hybridContainer)
  /**
   * Makes login call requireApplication at most once for each bridge instance.
   */
  private var isInit = false

  override fun onRegisterForActivityResult(caller: ActivityResultCaller) {
    super.onRegisterForActivityResult(caller)
    // A cancelled result or a missing path ends quietly. Otherwise the photo is read and
    // base64-encoded, the file is deleted, and {"base64": ...} goes to the JS camera callback.
    cameraLauncher = caller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
      if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
      val path = it.data?.getStringExtra("result")
      val base64 = path?.let {
        val data = File(path).readBytes()
        Base64.encodeToString(data, Base64.DEFAULT)
      }
      path?.let { File(path).delete() }
      base64?.let {
        val data = JSONObject()
        data.put("base64", base64)
        callJsFunctionCallback("camera", data)
      }
    }
  }

  /** 获取app版本信息 */
  @JavascriptInterface
  override fun getAppInfo() {
    try {
      val data = JSONObject()
        .put("version", getVersionName())
        .put("build", getVersionCode())
      println("app信息")
      // The version data is sent as a JSON string; any failure sends "{}" instead.
      callJsFunctionCallback("getAppInfo", data.toString())
    } catch (e: Exception) {
      callJsFunctionCallback("getAppInfo", "{}")
    }
  }

  @JavascriptInterface
  fun login() {
    // Repeat calls after the first return at once.
    if (isInit) return
    println("登录成功")
    webAppContainer.requireApplication()
    isInit = true
  }

  /** 开始拍照 */
  @JavascriptInterface
  fun camera(params: String) {
    try {
      // The photo comes back asynchronously through the cameraLauncher callback, not from this
      // method.
      cameraLauncher.launch(Intent(requireActivity(), CameraActivity::class.java))
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  @JavascriptInterface
  @Deprecated("语义不清淅")
  override fun getQRCode() {
    qrCodeModule.getQRCode()
  }

  @JavascriptInterface
  @Deprecated("语义不清淅")
  override fun getQRCode(type: String) {
    qrCodeModule.getQRCode(type)
  }

  @JavascriptInterface
  override fun scanQRCode() {
    qrCodeModule.scanQRCode()
  }

  @JavascriptInterface
  override fun scanQRCode(type: String) {
    qrCodeModule.scanQRCode(type)
  }
}
