/*
 * Single-method hook that AppLifecycle.emit calls with the Application.
 */
package info.myun.core

import android.app.Application

interface AppLifecycleCallback {
  fun execute(application: Application)
}
