package info.myun.deepaiapp

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import info.myun.deepaiapp.databinding.ActivityMainBinding
import info.myun.deepaiapp.env.AppEnv
import info.myun.deepaiapp.hybrid.AppHybridObject
import info.myun.deepaiapp.upgrade.AppUpgradeStrategy
import info.myun.upgrade.UpgradeManager
import info.myun.upgrade.VersionCheckCallback
import info.myun.webapp.HybridContainer
import info.myun.webapp.app.bridge.JavascriptInterfaceFactory
import info.myun.webapp.app.loadApp
import info.myun.webapp.app.module.launch.LaunchModule

/**
 * Hosts the web app; the launch image covers it until the page calls removeLaunchImage.
 */
class MainActivity : AppCompatActivity(), LaunchModule.HybridLaunchHandler {
  private lateinit var binding: ActivityMainBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityMainBinding.inflate(layoutInflater)
    setContentView(binding.root)
    loadApp(AppEnv.webAppUrl, AppInterfaceFactory())
    UpgradeManager.check(this, AppUpgradeStrategy, object : VersionCheckCallback {
      override fun onUpgradeNone() {}

      override fun onUpgradeCancel() {}
    })
  }

  override fun onRemoveMask() {
    binding.launcher.visibility = View.GONE
  }

  /**
   * Injects AppHybridObject into the page as "android".
   */
  private class AppInterfaceFactory : JavascriptInterfaceFactory {
    override fun onCreateInterfaces(container: HybridContainer): List<Pair<String, Any>> {
      return listOf("android" to AppHybridObject(container))
    }
  }
}
