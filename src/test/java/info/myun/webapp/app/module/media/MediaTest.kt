/*
 * Tests the media bridge and the picture pickers. The bridge saves images into MediaStore from a
 * URL or a base64 data URI and reports each outcome to the page. MediaManager registers pickers
 * for single and multiple choice on top of PictureSelector. A plain HTTP server on a free local
 * port serves the sample JPEG, and awaitJs polls until asynchronous save callbacks arrive. The
 * picker test delivers hand-built PictureSelector results and checks how they are parsed into
 * URIs.
 */
package info.myun.webapp.app.module.media

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.sun.net.httpserver.HttpServer
import info.myun.AppTest
import info.myun.deepaiapp.MainActivity
import info.myun.webapp.app.R
import info.myun.webapp.app.hybrid.AndroidExtensionObject
import info.myun.webapp.app.module.media.impl.MediaManager
import info.myun.webapp.app.module.media.impl.PictureMultipleConfig
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaTest : AppTest() {
  /**
   * A 40 x 30 JPEG, so the stored copy can be recognised by its width.
   */
  private val jpeg = ByteArrayOutputStream().also {
    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
  }.toByteArray()

  /** A picture server on this machine. */
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    // Only /a.jpg has a context, so other paths such as /missing.jpg get the server's own 404.
    createContext("/a.jpg") { it.sendResponseHeaders(200, jpeg.size.toLong()); it.responseBody.use { body -> body.write(jpeg) } }
    start()
  }
  /**
   * Port 0 lets the system choose a free port, and the URL uses the port actually bound.
   */
  private val imageUrl = "http://127.0.0.1:${server.address.port}/a.jpg"

  @After
  fun stopServer() = server.stop(0)

  private lateinit var main: MainActivity
  private val bridge get() = shadowOf(main.findViewById<WebView>(R.id.webView)).getJavascriptInterface("android") as AndroidExtensionObject

  private fun start() {
    main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
  }

  /** Waits for the save thread's callbacks to reach the page. */
  private fun awaitJs(function: String, count: Int = 1): List<String> {
    // count is a minimum, and any callbacks beyond it are returned too.
    await { jsArgs(function).size >= count }
    return jsArgs(function)
  }

  /**
   * The IDs of every image row in the provider, in cursor order. The first one is read back below.
   */
  private fun savedImages() = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!
    .use { cursor -> List(cursor.count) { cursor.moveToPosition(it); cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)) } }

  @Test
  fun saveImageByUrlAndBase64IntoMediaStore() {
    start()
    bridge.saveImage(imageUrl)
    assertEquals(listOf("1"), awaitJs("saveImageCallback"))
    // The same result also reaches a second callback spelled with a capital B. It is read without
    // waiting because it arrives with the first.
    assertEquals(listOf("1"), jsArgs("saveImageCallBack"))
    bridge.saveImage("http://127.0.0.1:${server.address.port}/missing.jpg")
    // A 404 download reports 0 and saves nothing.
    assertEquals(listOf("1", "0"), awaitJs("saveImageCallback", 2))

    val base64 = Base64.encodeToString(jpeg, Base64.NO_WRAP)
    bridge.saveImage2("{\"type\":1,\"img\":\"$imageUrl\"}")
    // Type 1 takes a URL, and type 2 takes a base64 data URI.
    bridge.saveImage2("{\"type\":2,\"img\":\"data:image/jpeg;base64,$base64\"}")
    val results = awaitJs("saveImageCallback2", 2).map { org.json.JSONObject(it) }
    // The two saves may finish in either order, so their types are compared as a set.
    assertEquals(setOf(1, 2), results.map { it.getInt("type") }.toSet())
    assertTrue(results.all { it.getString("result") == "1" })

    val saved = savedImages()
    // Three saves succeeded: saveImage by URL, saveImage2 by URL and saveImage2 from base64. The
    // failed save added no row.
    assertEquals(3, saved.size)
    val stored = app.contentResolver.openInputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved[0]))!!
      .use { BitmapFactory.decodeStream(it) }
    assertEquals(40, stored.width)
  }

  @Test
  fun saveImage2RejectsUnknownTypeAndMissingType() {
    start()
    bridge.saveImage2("{\"type\":9,\"img\":\"x\"}")
    bridge.saveImage2("{\"img\":\"x\"}")
    // These rejections are read at once, without awaiting. An unknown type is echoed back, and a
    // missing type leaves type out.
    assertEquals(listOf("{\"type\":9,\"result\":\"0\"}", "{\"result\":\"0\"}"), jsArgs("saveImageCallback2"))
    assertTrue(savedImages().isEmpty())
  }

  @Test
  fun pickersOpenPictureSelectorAndParseItsResult() {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java).create()
    val activity = controller.get()
    // Starts as EMPTY, so the null at the end proves the cancel reached the callback.
    var single: Uri? = Uri.EMPTY
    var chosen: List<Uri>? = null
    val singleLauncher = MediaManager.registerSingleImageResult(activity) { single = it }
    val chooseLauncher = MediaManager.registerChooseImageResult(activity) { chosen = it }
    // Both launchers are registered before start, because activity result registration must happen
    // before the activity is STARTED.
    controller.start().resume()

    chooseLauncher.launch(PictureMultipleConfig().apply { maxCount = 3 })
    val picker = shadowOf(activity).nextStartedActivity
    assertEquals(PictureSelectorActivity::class.java.name, picker.component!!.className)
    // Launching writes maxCount into PictureSelector's shared config.
    assertEquals(3, PictureSelectionConfig.getInstance().maxSelectNum)
    val media = listOf("content://media/external/images/media/5", "content://media/external/images/media/6")
      .mapTo(ArrayList()) { path -> LocalMedia().apply { this.path = path } }
    // The result is built with PictureSelector's own helper, and each LocalMedia path comes back
    // as a Uri, in order.
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(media))
    assertEquals(media.map { Uri.parse(it.path) }, chosen)

    singleLauncher.launch(null)
    val singlePicker = shadowOf(activity).nextStartedActivity
    // Single choice sets the limit to 1.
    assertEquals(1, PictureSelectionConfig.getInstance().maxSelectNum)
    shadowOf(activity).receiveResult(singlePicker, Activity.RESULT_OK, PictureSelector.putIntentResult(ArrayList(media.take(1))))
    assertEquals(Uri.parse(media[0].path), single)
    singleLauncher.launch(null)
    shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_CANCELED, null)
    // A cancelled pick gives null.
    assertNull(single)
  }
}
