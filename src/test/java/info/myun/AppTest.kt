package info.myun

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests. Android creates the manifest's content providers (ActivityInit among
 * them) as the app starts; Robolectric leaves that to the test, so it is done here.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
  val app = RuntimeEnvironment.getApplication()

  @Before
  fun installProviders() {
    val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
    for (provider in info.providers!!) {
      @Suppress("UNCHECKED_CAST")
      Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
    }
  }

  /** Runs what is due on the main looper. */
  fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
