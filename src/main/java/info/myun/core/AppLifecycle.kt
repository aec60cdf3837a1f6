/*
 * Keeps a process-wide registry of callbacks keyed by event; setup appends to that event's list,
 * and emit runs the list in registration order against the Application.
 */
package info.myun.core

import android.app.Application
import android.content.Context

object AppLifecycle {
  private val callbackHolder = mutableMapOf<AppLifecycleEvent, MutableList<AppLifecycleCallback>>()

  fun setup(event: AppLifecycleEvent, callback: AppLifecycleCallback) {
    val callbacks = callbackHolder[event] ?: mutableListOf()
    callbacks.add(callback)
    callbackHolder[event] = callbacks
  }

  fun emit(context: Context, event: AppLifecycleEvent) {
    val callbacks = callbackHolder[event]
    val application = context.applicationContext
    // A context whose applicationContext is not an Application skips every callback.
    if (application !is Application) return
    callbacks?.forEach { it.execute(application) }
  }
}
