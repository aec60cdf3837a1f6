package info.myun

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import info.myun.common.activity.ActivityManager
import info.myun.common.network.NetworkManager
import info.myun.common.permission.PermissionManager
import info.myun.deepaiapp.AppContext
import info.myun.deepaiapp.LaunchActivity
import info.myun.privacy.PrivacyManager
import info.myun.privacy.PrivacyStrategyBuilder
import info.myun.privacy.ui.SplashPrivacyDialogFragment
import info.myun.webapp.HybridContainer
import info.myun.webapp.HybridObject
import info.myun.webapp.app.R
import info.myun.webapp.app.bridge.WebActivity
import info.myun.webapp.app.bridge.WebAppFragment
import info.myun.webapp.app.launchApp
import info.myun.webapp.app.launchWeb
import info.myun.webapp.helper.fromJson
import info.myun.webapp.helper.logError
import info.myun.webapp.helper.toJsonObject
import info.myun.webapp.helper.toParams
import info.myun.webapp.permission.PermissionHandler
import info.myun.webapp.permission.PermissionLauncher
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LibraryTest : AppTest() {
  private fun created() = Robolectric.buildActivity(AppCompatActivity::class.java).create()

  /** A fragment with a view, shown in its own activity. */
  class HostFragment : Fragment() {
    var onView: (HostFragment.() -> Unit)? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
      FrameLayout(inflater.context).apply { id = R.id.container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      onView?.invoke(this)
    }
  }

  private fun host(fragment: HostFragment): FragmentActivity {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    idle()
    return activity
  }

  private fun splash(fragments: androidx.fragment.app.FragmentManager) =
    fragments.findFragmentByTag("Privacy") as SplashPrivacyDialogFragment?

  @Test
  fun privacyBuilderSplashDialogOnActivityAndFragment() {
    var clicked = false
    val builder = PrivacyStrategyBuilder().setVersion("2").setTitle("隐私提示").setContent("请阅读《服务条款》后使用")
      .addContentClickableText("《服务条款》") { clicked = true }
    val controller = created()
    var agreed = 0
    PrivacyManager.auth(controller.get(), builder.build()) { agreed++ }
    controller.start().resume()
    idle()
    val view = splash(controller.get().supportFragmentManager)!!.requireView()
    assertEquals("隐私提示", view.findViewById<TextView>(info.myun.privacy.R.id.title).text.toString())
    val content = view.findViewById<TextView>(info.myun.privacy.R.id.content)
    val text = content.text as Spanned
    text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(content)
    assertTrue(clicked)
    view.findViewById<View>(info.myun.privacy.R.id.agree).performClick()
    idle()
    assertEquals(1, agreed)
    assertNull(splash(controller.get().supportFragmentManager))
    controller.pause().stop().start().resume()
    idle()
    assertEquals(1, agreed)

    // From a fragment: the agreed version passes at once, a new version asks again.
    val fragment = HostFragment()
    host(fragment)
    var passed = 0
    PrivacyManager.auth(fragment, builder.build()) { passed++ }
    assertEquals(1, passed)
    PrivacyManager.auth(fragment, builder.setVersion("3").build()) { passed++ }
    idle()
    splash(fragment.childFragmentManager)!!.requireView().findViewById<View>(info.myun.privacy.R.id.agree).performClick()
    idle()
    assertEquals(2, passed)
  }

  @Test
  fun permissionCallerAsksDeclaredPermissionsWithDescription() {
    val controller = created()
    val caller = PermissionManager(controller.get()).createPermissionCaller()
    val activity = controller.start().resume().get()
    var answer: Map<String, Boolean>? = null
    caller.requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS), "拍照需要相机权限") { answer = it }
    idle()
    val dialog = activity.supportFragmentManager.findFragmentByTag(caller.tag) as DialogFragment
    assertEquals("拍照需要相机权限", (dialog.requireDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
    val request = shadowOf(activity).lastRequestedPermission
    assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    idle()
    assertEquals(mapOf(Manifest.permission.CAMERA to true), answer)
    assertNull(activity.supportFragmentManager.findFragmentByTag(caller.tag))
  }

  @Test
  fun permissionLauncherGrantsOnlyWhenAllGranted() {
    val results = listOf("photo" to intArrayOf(0, -1), "scan" to intArrayOf(0, 0), "cut" to intArrayOf()).map { (data, grants) ->
      val controller = created()
      var result: Pair<Boolean, String?>? = null
      val launcher = PermissionLauncher(controller.get(), object : PermissionHandler<String> {
        override fun onPermissionResult(granted: Boolean, data: String?) { result = granted to data }
      }, Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE)
      val activity = controller.start().resume().get()
      launcher.launch(data)
      val request = shadowOf(activity).lastRequestedPermission
      // An interrupted request answers with empty arrays.
      activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions.take(grants.size).toTypedArray(), grants)
      result
    }
    assertEquals(listOf(false to "photo", true to "scan", false to "cut"), results)
  }

  @Test
  fun activityManagerFinishesAllAndGivesLaunchIntents() {
    val first = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val second = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    ActivityManager.finishAllActivity()
    assertTrue(first.isFinishing && second.isFinishing)
    assertEquals(LaunchActivity::class.java.name, ActivityManager.getSelfLaunchIntent()!!.component!!.className)
    assertNull(ActivityManager.getAppLaunchIntent("com.not.installed"))
  }

  @Test
  fun networkManagerFollowsDefaultNetworkAfterInit() {
    (app as AppContext).onAuthPrivacyGranted()
    val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    val network = connectivity.activeNetwork!!
    val seen = mutableListOf<Boolean>()
    NetworkManager.isNetworkConnectedSource.observeForever { seen.add(it) }
    shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
    idle()
    assertFalse(NetworkManager.isNetworkConnected)
    shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
    idle()
    assertTrue(NetworkManager.isNetworkConnected)
    assertEquals(listOf(false, true), seen.takeLast(2))
  }

  @Test
  fun launchAppInFragmentAndLaunchWeb() {
    val fragment = HostFragment().apply { onView = { launchApp("https://h5.release.example/") } }
    val activity = host(fragment)
    val app = fragment.childFragmentManager.findFragmentById(R.id.container) as WebAppFragment
    assertEquals("https://h5.release.example/", app.requireArguments().getString("url"))
    assertTrue(runCatching { fragment.launchApp("https://h5.release.example/") }.exceptionOrNull() is IllegalStateException)

    fragment.launchWeb("https://news.example/a")
    activity.launchWeb("https://news.example/b")
    for (url in listOf("https://news.example/b", "https://news.example/a")) {
      val started = shadowOf(this.app).nextStartedActivity
      assertEquals(WebActivity::class.java.name, started.component!!.className)
      assertEquals(url, started.getStringExtra("url"))
    }
  }

  class LogObject(container: HybridContainer) : HybridObject(container)

  data class Item(val name: String, val count: Int)

  @Test
  fun hybridsJsonHelpersAndErrorLog() {
    val hybrid = LogObject(object : HybridContainer {
      override fun requireContext(): Context = app
      override fun requireActivity(): FragmentActivity = throw UnsupportedOperationException()
      override fun requireApplication(): Application = app
      override fun callJsFunction(function: String, params: Array<out Any?>?, resultCallback: ((String?) -> Unit)?) {}
    })
    val items: List<Item> = hybrid.fromJson("""[{"name":"a","count":2}]""")
    assertEquals(listOf(Item("a", 2)), items)
    val counts: Map<String, List<Int>> = """{"a":[1,2]}""".toParams()
    assertEquals(listOf(1, 2), counts["a"])
    assertEquals(0, "not json".toJsonObject().length())
    assertEquals(1, """{"a":1}""".toJsonObject().getInt("a"))

    val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    val logs = File(app.externalCacheDir, "WebAppLog").apply { mkdirs() }
    fun daysAgo(days: Int) = File(logs, day.format(Date(System.currentTimeMillis() - days * 86_400_000L)) + ".log").apply { writeText("old\n") }
    val expired = daysAgo(30)
    val kept = daysAgo(29)
    hybrid.logError("加载失败", RuntimeException("timeout"))
    hybrid.logError("再次失败")
    val today = File(logs, day.format(Date()) + ".log").readText()
    assertTrue(today.contains("[LogObject]: 加载失败\nthrowable: timeout\n"))
    assertTrue(today.contains("[LogObject]: 再次失败"))
    assertFalse(expired.exists())
    assertTrue(kept.exists())
    // Each entry closes its file.
    val openFiles = { File("/proc/self/fd").list()!!.size }
    val before = openFiles()
    repeat(20) { hybrid.logError("再次失败") }
    assertTrue(openFiles() < before + 10)
  }
}
