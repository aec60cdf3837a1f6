/*
 * Ties a hybrid object to its host activity's lifecycle by forwarding create, resume, pause and
 * destroy events to hooks that subclasses can override. The observer is registered while the
 * object is being constructed. By default, resume and pause tell the page that the app moved to
 * the foreground or the background, using fixed JavaScript callback names. On create, result
 * launchers are registered first and at once, and the onCreate hook is posted to the main handler
 * so that it runs afterwards.
 */
package info.myun.webapp

import androidx.activity.result.ActivityResultCaller
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

abstract class HybridLifecycleObject(container: HybridContainer) : HybridObject(container) {
    companion object {
        private const val APP_GO_FOREGROUND = "appGoForegroundCallback" // App切换到前台的JS回调
        private const val APP_GO_BACKGROUND = "appGoBackgroundCallback" // App切换到后台的JS回调
    }

    init {
        // This runs inside the constructor, so the container must already return its activity when
        // a subclass is built.
        requireActivity().lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event === Lifecycle.Event.ON_CREATE) {
                    // This is called directly inside the ON_CREATE event because activity result
                    // launchers must be registered before the activity starts. onCreate itself is
                    // deferred to a later main-thread turn.
                    onRegisterForActivityResult(requireActivity())
                    mainHandler.post(object : Runnable {
                        override fun run() {
                            onCreate()
                        }
                    })
                }
                if (event === Lifecycle.Event.ON_DESTROY) {
                    onDestroy()
                }
                if (event === Lifecycle.Event.ON_RESUME) {
                    onResume()
                }
                if (event === Lifecycle.Event.ON_PAUSE) {
                    onPause()
                }
            }
        })
    }

    protected open fun onCreate() {

    }

    /**
     * activity onResume 时调用
     */
    protected open fun onResume() {
        callJsFunction(APP_GO_FOREGROUND)
    }

    /**
     * activity onPause 时调用
     */
    protected open fun onPause() {
        callJsFunction(APP_GO_BACKGROUND)
    }

    /**
     * activity onDestroy 时调用
     */
    protected open fun onDestroy() {

    }

    /**
     * activity onCreate 中请求startActivityForResult 时调用
     */
    protected open fun onRegisterForActivityResult(caller: ActivityResultCaller) {

    }
}
