/*
 * Tests the camera and code-scanning paths of the app's JavaScript bridge under Robolectric. A
 * bridge call starts an activity. runStarted builds that activity from the recorded intent, feeds
 * it a photo or a preview frame through CameraDevice, and hands its result back to MainActivity,
 * after which the page callback is checked. frameOf draws a ZXing code as a luminance byte array,
 * which scan pushes in as a camera preview frame.
 */
package info.myun.deepaiapp.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.webkit.WebView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.otaliastudios.cameraview.CameraDevice
import com.otaliastudios.cameraview.CameraView
import info.myun.AppTest
import info.myun.deepaiapp.MainActivity
import info.myun.deepaiapp.R
import info.myun.deepaiapp.hybrid.AppHybridObject
import info.myun.webapp.qrcode.zxing.activity.CaptureActivity
import java.io.ByteArrayOutputStream
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraAndScanTest : AppTest() {
  private val main: MainActivity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() } }
  /**
   * Looked up again on every access, as the WebView's interface registered under the name android.
   * The first access also creates main.
   */
  private val bridge get() = shadowOf(main.findViewById<WebView>(info.myun.webapp.app.R.id.webView))
    .getJavascriptInterface("android") as AppHybridObject

  /** Starts the activity that the bridge asked for, and hands its result back to MainActivity. */
  private fun <T : Activity> runStarted(type: Class<T>, use: (T) -> Unit): Intent? {
    // Must follow a bridge call that started an activity, since the shadow hands out each started
    // intent once, in order.
    val request = shadowOf(main).nextStartedActivity
    assertEquals(type.name, request.component!!.className)
    val started = Robolectric.buildActivity(type, request).setup().get()
    use(started)
    idle()
    val result = shadowOf(started)
    // Delivers the started activity's result to MainActivity under the original request, so
    // MainActivity's result handling, and the page callback that follows from it, runs here.
    shadowOf(main).receiveResult(request, result.resultCode, result.resultIntent)
    return result.resultIntent
  }

  @Test
  fun cameraPhotoIsScaledAndSentAsBase64() {
    val photo = ByteArrayOutputStream().also {
      Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()
    bridge.camera("")
    val result = runStarted(CameraActivity::class.java) { camera ->
      CameraDevice.takePicture(camera.findViewById<CameraView>(R.id.camera), photo)
    }
    // The photo file named in the result no longer exists once MainActivity has handled it.
    assertFalse(File(result!!.getStringExtra("result")!!).exists())
    val base64 = JSONObject(jsArgs("cameraCallback").single()).getString("base64")
    val sent = Base64.decode(base64, Base64.DEFAULT)
    val bitmap = BitmapFactory.decodeByteArray(sent, 0, sent.size)
    // A 3000 x 1500 photo comes back as 1920 x 960. Both sides are scaled by 0.64, which makes the
    // long side 1920 and keeps the 2:1 ratio.
    assertEquals(1920, bitmap.width)
    assertEquals(960, bitmap.height)
  }

  /** A frame whose luminance shows [format] encoding [text]. */
  private fun frameOf(format: BarcodeFormat, text: String, width: Int, height: Int): ByteArray {
    val matrix = MultiFormatWriter().encode(text, format, width, height)
    // One luminance byte per pixel, row by row. Index i is column i % width and row i / width, so
    // at width 240 index 481 is column 1, row 2. Dark modules are 0 and light ones are -1, which
    // is 255 unsigned.
    return ByteArray(width * height) { if (matrix.get(it % width, it / width)) 0 else -1 }
  }

  /**
   * With a null frame the capture activity receives no frame. The result is the intent
   * CaptureActivity finished with, or null.
   */
  private fun scan(frame: ByteArray?, width: Int, height: Int, sensorOffset: Int = 0): Intent? =
    runStarted(CaptureActivity::class.java) { capture ->
      if (frame != null) CameraDevice.previewFrame(capture.findViewById(info.myun.webapp.app.R.id.preview), frame, width, height, sensorOffset)
    }

  @Test
  fun scannedQrCodeReachesScanCallback() {
    bridge.scanQRCode("7")
    val result = scan(frameOf(BarcodeFormat.QR_CODE, "https://pay.example/q/1", 240, 240), 240, 240)!!
    assertEquals("QR_CODE", result.getStringExtra("scan_type"))
    val json = JSONObject(jsArgs("scanQRCodeCallback").single())
    assertEquals("7", json.getString("type"))
    assertEquals("https://pay.example/q/1", json.getString("code"))
    // The scan argument comes back as type. scanType is 2 for this QR code and 1 for the CODE_128
    // case below.
    assertEquals("2", json.getString("scanType"))
  }

  @Test
  fun barcodeReachesQrCodeCallbackAsOtherType() {
    bridge.getQRCode()
    // Level as the user sees it, in the 80 x 320 frame of a back camera turned 90° from the screen.
    val level = frameOf(BarcodeFormat.CODE_128, "6901234567892", 320, 80)
    // Builds a rotated frame 80 wide and 320 tall. Index i takes the level pixel at row i % 80,
    // column 319 - i / 80, so i = 0 reads level[319]. With sensorOffset 90 the scanner must turn
    // the frame back to read the bars.
    scan(ByteArray(80 * 320) { level[it % 80 * 320 + 319 - it / 80] }, 80, 320, sensorOffset = 90)
    val json = JSONObject(jsArgs("getQRCodeCallback").single())
    // getQRCode passes no type, so the callback JSON has none.
    assertFalse(json.has("type"))
    assertEquals("6901234567892", json.getString("code"))
    assertEquals("1", json.getString("scanType"))
  }

  @Test
  fun frameWithoutCodeGivesNothing() {
    bridge.scanQRCode()
    // An all-white frame decodes to nothing. CaptureActivity finishes without a result intent, and
    // the page gets no callback.
    assertNull(scan(ByteArray(160 * 120) { -1 }, 160, 120))
    assertTrue(jsArgs("scanQRCodeCallback").isEmpty())
  }
}
