/*
 * Application that delays network setup until privacy consent. onCreate only registers an INIT
 * callback that calls NetworkManager.init. Granting consent emits INIT, and denial finishes all
 * activities.
 */
package info.myun.deepaiapp

import android.app.Application
import info.myun.common.activity.ActivityManager
import info.myun.common.network.NetworkManager
import info.myun.core.AppLifecycle
import info.myun.core.AppLifecycleCallback
import info.myun.core.AppLifecycleEvent
import info.myun.privacy.PrivacyApplication

class AppContext : Application(), PrivacyApplication {
  override fun onCreate() {
    super.onCreate()
    AppLifecycle.setup(AppLifecycleEvent.INIT, object : AppLifecycleCallback {
      override fun execute(application: Application) {
        NetworkManager.init(application)
      }
    })
  }

  override fun onAuthPrivacyDenied() {
    ActivityManager.finishAllActivity()
  }

  override fun onAuthPrivacyGranted() {
    // Each call emits INIT again, so the registered callback runs on every grant.
    AppLifecycle.emit(this, AppLifecycleEvent.INIT)
  }
}
