package info.myun.deepaiapp

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.viewpager2.widget.ViewPager2
import info.myun.AppTest
import info.myun.deepaiapp.env.AppEnv
import info.myun.deepaiapp.hybrid.AppHybridObject
import info.myun.webapp.HybridContainer
import info.myun.webapp.app.bridge.WebActivity
import info.myun.webapp.app.bridge.WebAppFragment
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {
  private lateinit var controller: ActivityController<MainActivity>
  private val activity get() = controller.get()
  private val webView get() = activity.findViewById<WebView>(info.myun.webapp.app.R.id.webView)
  private val bridge get() = shadowOf(webView).getJavascriptInterface("android") as AppHybridObject

  private fun start() {
    controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    idle()
  }

  @Test
  fun loadsWebAppWithBridgeUnderLaunchImage() {
    start()
    assertEquals(AppEnv.webAppUrl, shadowOf(webView).lastLoadedUrl)
    val launcher = activity.findViewById<View>(R.id.launcher)
    assertEquals(View.VISIBLE, launcher.visibility)
    bridge.removeLaunchImage()
    idle()
    assertEquals(View.GONE, launcher.visibility)
    assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
  }

  @Test
  fun appInfoAndVersion() {
    start()
    bridge.getAppInfo()
    val info = JSONObject(JSONObject("{\"v\":${jsArgs("getAppInfoCallback").single()}}").getString("v"))
    assertEquals("1.0.2", info.getString("version"))
    assertEquals(3, info.getInt("build"))
    assertEquals(3L, bridge.getVersionCode())
    assertEquals("1.0.2", bridge.getVersionName())
  }

  @Test
  fun pasteboardRoundTrip() {
    start()
    assertTrue(bridge.savePasteboard("口令123"))
    assertEquals(listOf("\"1\""), jsArgs("savePasteboardCallback"))
    assertEquals("口令123", bridge.getPasteboard())
    assertEquals("口令123", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
    assertTrue(jsArgs("getPasteboardCallback").single().contains("口令123"))
  }

  @Test
  fun callPhoneOpensDialer() {
    start()
    assertTrue(bridge.callPhone("{\"phone\":\"10086\"}"))
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(Intent.ACTION_DIAL, intent.action)
    assertEquals(Uri.parse("tel:10086"), intent.data)
    assertFalse(bridge.callPhone("not json"))
  }

  @Test
  fun openThirdPageAndJumpThirdApp() {
    start()
    bridge.openThirdPage("{\"url\":\"https://news.example/a\"}")
    val web = shadowOf(app).nextStartedActivity
    assertEquals(WebActivity::class.java.name, web.component!!.className)
    assertEquals("https://news.example/a", web.getStringExtra("url"))

    bridge.openThirdPage("{\"url\":\"app://com.luotianai\"}")
    assertEquals(LaunchActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    bridge.openThirdPage("{\"url\":\"app://com.not.installed\"}")
    assertEquals("应用未安装", ShadowToast.getTextOfLatestToast())
    assertNull(shadowOf(app).nextStartedActivity)
    bridge.openThirdPage("{}")
    bridge.openThirdPage("not json")
    assertNull(shadowOf(app).nextStartedActivity)

    assertTrue(bridge.jumpThirdAppData("{\"scheme\":\"weixin://dl/scan\"}"))
    val view = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, view.action)
    assertEquals(Uri.parse("weixin://dl/scan"), view.data)
    assertFalse(bridge.jumpThirdAppData("{\"packageId\":\"com.not.installed\"}"))
  }

  @Test
  fun loginTouchesApplicationOnce() {
    controller = Robolectric.buildActivity(MainActivity::class.java).create()
    val fragment = activity.supportFragmentManager.fragments.single() as WebAppFragment
    var touched = 0
    val container = object : HybridContainer by fragment {
      override fun requireActivity() = activity
      override fun requireApplication() = activity.application.also { touched++ }
    }
    val hybrid = AppHybridObject(container)
    hybrid.login()
    hybrid.login()
    hybrid.flushCookie()
    assertEquals(1, touched)
  }

  @Test
  fun statusBarColour() {
    start()
    bridge.setStatusBarColor("{\"color\":\"#FF0000\",\"isLight\":0}")
    idle()
    assertEquals(Color.RED, activity.window.statusBarColor)
    bridge.setStarusBarColor("{\"color\":\"#0000FF\",\"isLight\":1}")
    idle()
    assertEquals(Color.BLUE, activity.window.statusBarColor)
    bridge.setStatusBarColor("{\"color\":\"blue-ish\",\"isLight\":0}")
    idle()
    assertEquals(Color.BLUE, activity.window.statusBarColor)
  }

  @Test
  fun guidePagesLieOverScreenUntilLastBlankPage() {
    start()
    val images = (1..2).map { index ->
      File(app.cacheDir, "guide$index.png").apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
      }
    }
    bridge.showGuidePage(JSONObject().put("imgs", org.json.JSONArray(images.map { it.path })).toString())
    idle()
    val pager = activity.findViewById<ViewPager2>(info.myun.webapp.app.R.id._webapp_guide_pager)
    assertEquals(3, pager.adapter!!.itemCount)
    // The user swipes past the two guide pages.
    repeat(2) {
      pager.beginFakeDrag()
      pager.fakeDragBy(-pager.width * 0.8f)
      pager.endFakeDrag()
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
      assertEquals(it + 1, pager.currentItem)
    }
    assertNull(activity.findViewById<ViewPager2>(info.myun.webapp.app.R.id._webapp_guide_pager))
  }

  @Test
  fun foregroundAndBackgroundCallbacks() {
    start()
    controller.pause()
    assertTrue(jsArgs("appGoBackgroundCallback").isNotEmpty())
    assertTrue(jsArgs("appGoForegroundCallback").isNotEmpty())
    jsCalls.clear()
    controller.resume()
    assertTrue(jsArgs("appGoForegroundCallback").isNotEmpty())
    assertTrue(jsArgs("appGoBackgroundCallback").isEmpty())
  }
}
