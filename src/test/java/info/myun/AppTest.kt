package info.myun

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.core.content.FileProvider
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Base of the app's tests. Android creates the manifest's content providers (ActivityInit among
 * them) as the app starts; Robolectric leaves that to the test, so it is done here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppTest.PageWebView::class])
abstract class AppTest {
  val app = RuntimeEnvironment.getApplication()

  @Before
  fun installProviders() {
    // FileProvider keeps its paths, made from the last test's data folder, in a static cache.
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
    for (provider in info.providers!!) {
      @Suppress("UNCHECKED_CAST")
      Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
    }
  }

  /** Runs what is due on the main looper. */
  fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /** Runs the main looper until [done] holds, while other threads work; gives up after 5 s. */
  fun await(done: () -> Boolean) {
    repeat(250) {
      idle()
      if (done()) return
      Thread.sleep(20)
    }
  }

  /** The JavaScript calls that reached the page, e.g. "getAppInfoCallback(...)"; reset for each test. */
  val jsCalls: MutableList<String> get() = PageWebView.calls

  /** The argument lists of the page's calls of [function]. */
  fun jsArgs(function: String): List<String> {
    idle()
    return jsCalls.filter { it.startsWith("$function(") }.map { it.substring(function.length + 1, it.length - 1) }
  }

  @Before
  fun clearJsCalls() = jsCalls.clear()

  /**
   * WebView whose page defines every function that the app probes for with typeof, and records
   * the calls that follow.
   */
  @Implements(WebView::class)
  class PageWebView : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
      super.evaluateJavascript(script, callback)
      if (script.contains("typeof(")) callback?.onReceiveValue("true")
      else calls.add(script.removePrefix("javaScript:"))
    }

    companion object {
      val calls = mutableListOf<String>()
    }
  }
}
