package info.myun.deepaiapp

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  @Test
  fun firstStartShowsConsentDialog() {
    val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    val dialog = activity.supportFragmentManager.findFragmentByTag("Privacy") as DialogFragment
    assertEquals("用户协议和隐私政策", dialog.requireView().findViewById<TextView>(R.id.title).text.toString())
  }
}
