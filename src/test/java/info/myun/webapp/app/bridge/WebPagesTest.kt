/*
 * Tests the WebView side of the hybrid container. It covers how MainActivity's WebViewClient
 * routes URLs by their opentype parameter to SignActivity, WebActivity or an outside viewer, and
 * how it recovers from load errors and handles back. It also covers how SignActivity returns a
 * signing code that MainActivity forwards to the page, and how WebActivity and loadApp set up
 * their views. Each test drives the clients taken from the Robolectric WebView shadow, then checks
 * started intents, delivered results and the JavaScript the page receives.
 */
package info.myun.webapp.app.bridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultCaller
import androidx.appcompat.app.AppCompatActivity
import info.myun.AppTest
import info.myun.deepaiapp.MainActivity
import info.myun.webapp.HybridContainer
import info.myun.webapp.app.R
import info.myun.webapp.app.WebChromeClientProxy
import info.myun.webapp.app.loadApp
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WebPagesTest : AppTest() {
  /**
   * opentype=inwk2 with an encoded return_url. The finish URL used later in the sign test is on
   * this return host.
   */
  private val signUrl = "https://sign.example/s?opentype=inwk2&return_url=" + Uri.encode("https://signfinish.example/done")

  private fun main(): Pair<MainActivity, WebView> {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return activity to activity.findViewById(R.id.webView)
  }

  private fun WebView.client() = shadowOf(this).webViewClient

  @Test
  fun webAppOpensPagesByOpenType() {
    val (activity, webView) = main()
    val client = webView.client()
    // inwk2, and inwk with a return_url, open SignActivity, while inwk without one opens
    // WebActivity. Each URL is handled in-app (true) and passed whole as the url extra.
    for ((url, target) in listOf(
      signUrl to SignActivity::class.java,
      "https://sign.example/s?opentype=inwk&return_url=x" to SignActivity::class.java,
      "https://news.example/a?opentype=inwk" to WebActivity::class.java
    )) {
      assertTrue(client.shouldOverrideUrlLoading(webView, url))
      val started = shadowOf(activity).nextStartedActivity
      assertEquals(target.name, started.component!!.className)
      assertEquals(url, started.getStringExtra("url"))
    }
    // opentype=brower sends the URL to an outside viewer through ACTION_VIEW.
    assertTrue(client.shouldOverrideUrlLoading(webView, "https://news.example/a?opentype=brower"))
    val browser = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, browser.action)
    assertEquals("https://news.example/a?opentype=brower", browser.dataString)
    // Without opentype the WebView loads the URL itself, and nothing is started.
    assertFalse(client.shouldOverrideUrlLoading(webView, "https://news.example/b"))
    assertNull(shadowOf(activity).nextStartedActivity)
  }

  @Test
  fun webAppReloadsAfterLoadErrorAndGoesBack() {
    val (activity, webView) = main()
    @Suppress("DEPRECATION")
    webView.client().onReceivedError(webView, -2, "offline", "https://h5.release.example/")
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
    assertEquals(0, shadowOf(webView).reloadInvocations)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    // The reload is delayed: none after 2.9 s, exactly one by 3.1 s.
    assertEquals(1, shadowOf(webView).reloadInvocations)

    shadowOf(webView).setCanGoBack(true)
    // The back key is offered to the client and then handled by the dispatcher. With history
    // present the WebView goes back once instead of the activity finishing.
    webView.client().shouldOverrideKeyEvent(webView, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    activity.onBackPressedDispatcher.onBackPressed()
    assertEquals(1, shadowOf(webView).goBackInvocations)
    assertFalse(activity.isFinishing)
  }

  @Test
  fun signPageReturnsCodeToWebApp() {
    val (activity, webView) = main()
    webView.client().shouldOverrideUrlLoading(webView, signUrl)
    val request = shadowOf(activity).nextStartedActivity
    val sign = Robolectric.buildActivity(SignActivity::class.java, request).setup().get()
    val signView = sign.findViewById<WebView>(R.id.webView)
    assertEquals(signUrl, shadowOf(signView).lastLoadedUrl)
    // SignActivity never allows mixed content.
    assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, signView.settings.mixedContentMode)
    // A page elsewhere goes on; the return host ends signing with its code.
    assertFalse(signView.client().shouldOverrideUrlLoading(signView, "https://sign.example/step2"))
    assertFalse(sign.isFinishing)
    // The finish URL on the return host ends signing and sets RESULT_OK.
    signView.client().shouldOverrideUrlLoading(signView, "https://signfinish.example/done?cCode=C42")
    assertTrue(sign.isFinishing)
    val result = shadowOf(sign)
    assertEquals(Activity.RESULT_OK, result.resultCode)

    // The same request intent is reused for both results, and each result is handled on its own.
    shadowOf(activity).receiveResult(request, result.resultCode, result.resultIntent)
    // MainActivity forwards cCode to the page as cId.
    assertEquals("C42", JSONObject(jsArgs("ssqSignFinishedCallback").single()).getString("cId"))
    shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
    // A cancelled signing with no data closes the page side instead, with an empty argument.
    assertEquals(listOf(""), jsArgs("closeWebViewCallback"))
  }

  @Test
  fun signPageRefusesReturnUrlWithoutSignFinish() {
    val intent = Intent(app, SignActivity::class.java)
      .putExtra("url", "https://sign.example/s?return_url=" + Uri.encode("https://evil.example/done"))
    val sign = Robolectric.buildActivity(SignActivity::class.java, intent).setup().get()
    // This return_url is refused. SignActivity finishes during setup and shows a toast instead of
    // loading the page.
    assertTrue(sign.isFinishing)
    assertEquals("无效的签名服务路径", ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun webActivityShowsPageAndRunsInjectedScript() {
    val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    // With showNav false both the back button and the tool bar are hidden, and TitleScript
    // supplies the script to run after load.
    WebActivity.startWebActivity(host, "https://news.example/a?hideBack=1", showNav = false, script = TitleScript())
    val page = Robolectric.buildActivity(WebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    assertEquals(View.GONE, page.findViewById<View>(R.id.back).visibility)
    assertEquals(View.GONE, page.findViewById<View>(R.id.tool_bar).visibility)
    val webView = page.findViewById<WebView>(R.id.webView)
    assertEquals("https://news.example/a?hideBack=1", shadowOf(webView).lastLoadedUrl)
    assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)

    webView.client().onPageFinished(webView, "https://news.example/a")
    assertEquals(View.GONE, page.findViewById<View>(R.id.progress).visibility)
    // When the page finishes, the progress view is hidden and the injected script is evaluated
    // exactly once.
    assertEquals(listOf("document.title='app'"), jsCalls)

    shadowOf(webView).setCanGoBack(true)
    // onKeyDown consumes back while the WebView has history.
    assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
    assertEquals(1, shadowOf(webView).goBackInvocations)

    WebActivity.startWebActivity(host, "https://news.example/b")
    val plain = Robolectric.buildActivity(WebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    // With the defaults, navigation is shown.
    assertEquals(View.VISIBLE, plain.findViewById<View>(R.id.back).visibility)
    assertEquals(View.VISIBLE, plain.findViewById<View>(R.id.tool_bar).visibility)
  }

  @Test
  fun factoryProxyGetsFileChooser() {
    // The activity is only created here, so the container view exists before loadApp adds its
    // fragment. Start and resume come afterwards.
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java).create()
    val activity = controller.get()
    activity.setContentView(FrameLayout(activity).apply { id = R.id.container })
    activity.loadApp("https://h5.release.example/", ChooserFactory())
    controller.start().resume()
    idle()
    // A view made again, as on return from the back stack, is set up and loads the app too.
    val fragment = activity.supportFragmentManager.fragments.single()
    // commitNow runs each step at once, so the detach drops the fragment's view and the attach
    // builds a new one before the lookups below.
    activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
    activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
    val webView = activity.findViewById<WebView>(R.id.webView)
    // The rebuilt view has loaded the app URL again.
    assertEquals("https://h5.release.example/", shadowOf(webView).lastLoadedUrl)
    val callback = ValueCallback<Array<Uri>> {}
    // The chrome client hands onShowFileChooser to the factory's proxy, which keeps the callback
    // and claims the request.
    assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, callback, null))
    assertSame(callback, ChooserFactory.chosen)
  }

  class TitleScript : InjectScript {
    override fun onCreateScript() = "document.title='app'"
  }

  class ChooserFactory : JavascriptInterfaceFactory {
    /**
     * No JavaScript objects are exposed, since only the chrome client proxy matters here.
     */
    override fun onCreateInterfaces(container: HybridContainer): List<Pair<String, Any>> = emptyList()

    override fun onCreateWebChromeClientProxy(resultCaller: ActivityResultCaller) = object : WebChromeClientProxy() {
      override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
      ): Boolean {
        chosen = filePathCallback
        return true
      }
    }

    companion object {
      /**
       * Static so the test can read what the proxy received. It keeps the last callback until it
       * is overwritten.
       */
      var chosen: ValueCallback<Array<Uri>>? = null
    }
  }
}
