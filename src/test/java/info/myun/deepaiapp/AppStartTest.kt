package info.myun.deepaiapp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import info.myun.AppTest
import info.myun.webapp.app.bridge.WebActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppTest() {
  private val prefs = app.getSharedPreferences("AppPrivacy", Context.MODE_PRIVATE)

  /** Starts the app as the launcher does and lets the main looper settle. */
  private fun launch(): AppCompatActivity {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activity = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
    idle()
    return activity
  }

  private fun consentDialog(activity: AppCompatActivity) =
    activity.supportFragmentManager.findFragmentByTag("Privacy") as DialogFragment?

  @Test
  fun launcherShowsConsentDialogAndAgreeOpensMain() {
    val activity = launch()
    val view = consentDialog(activity)!!.requireView()
    assertEquals("用户协议和隐私政策", view.findViewById<TextView>(R.id.title).text.toString())
    assertTrue(view.findViewById<TextView>(R.id.content).text.contains("《隐私政策》"))
    System.getProperty("screenshot")?.let { writeScreenshot(activity, consentDialog(activity)!!, File(it)) }

    view.findViewById<TextView>(R.id.agree).performClick()
    idle()
    assertTrue(prefs.getBoolean("user_privacy_agreed", false))
    assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    assertTrue(activity.isFinishing)
    // INIT started NetworkManager, which watches the default network.
    val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    assertFalse(shadowOf(connectivity).networkCallbacks.isEmpty())

    // A later start skips the dialog.
    val again = launch()
    assertNull(consentDialog(again))
    assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
  }

  @Test
  fun changedPrivacyVersionAsksAgain() {
    prefs.edit().putString("user_privacy_version", "20200101").putBoolean("user_privacy_agreed", true).commit()
    val activity = launch()
    assertTrue(consentDialog(activity) != null)
    assertNull(shadowOf(activity).nextStartedActivity)
  }

  @Test
  fun refuseStoresRefusalAndClosesEveryActivity() {
    val other = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val activity = launch()
    consentDialog(activity)!!.requireView().findViewById<TextView>(R.id.refuse).performClick()
    idle()
    assertFalse(prefs.getBoolean("user_privacy_agreed", true))
    assertTrue(activity.isFinishing)
    assertTrue(other.isFinishing)
    assertNull(shadowOf(activity).nextStartedActivity)
  }

  @Test
  fun consentLinksOpenWebActivity() {
    val activity = launch()
    val content = consentDialog(activity)!!.requireView().findViewById<TextView>(R.id.content)
    val text = content.text as Spanned
    for ((link, url) in listOf(
      "《用户协议》" to "https://h5.app-site.example/yhxy.html",
      "《隐私政策》" to "https://cdn.app-site.example/driver/app/yszc.html"
    )) {
      val start = text.indexOf(link)
      text.getSpans(start, start + link.length, ClickableSpan::class.java).single().onClick(content)
      val started = shadowOf(activity).nextStartedActivity
      assertEquals(WebActivity::class.java.name, started.component!!.className)
      assertEquals(url, started.getStringExtra("url"))
    }
  }

  /** Draws the activity's window with the dialog's window over it, centred, as the screen shows them. */
  private fun writeScreenshot(activity: AppCompatActivity, dialog: DialogFragment, file: File) {
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    root.draw(canvas)
    val dialogRoot = dialog.requireDialog().window!!.decorView
    canvas.translate((root.width - dialogRoot.width) / 2f, (root.height - dialogRoot.height) / 2f)
    dialogRoot.draw(canvas)
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
  }
}
