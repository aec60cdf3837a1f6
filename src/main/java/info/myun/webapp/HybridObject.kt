/*
 * Base class for objects that a hybrid page talks to. It reaches the host through a
 * HybridContainer and calls JavaScript functions on it. The convenience overloads turn no
 * argument, or a single argument, into an array and pass it to the array overload. That overload
 * always delivers the call to the container on the main thread.
 */
package info.myun.webapp

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity

abstract class HybridObject(private val container: HybridContainer) {
    protected val mainHandler: Handler = Handler(Looper.getMainLooper())

    val webAppContainer: HybridContainer
        get() {
            return container
        }

    protected fun requireContext(): Context {
        return webAppContainer.requireContext()
    }

    protected fun requireActivity(): FragmentActivity {
        return webAppContainer.requireActivity()
    }

    protected fun requireApplication(): Application {
        return requireActivity().application
    }

    fun callJsFunction(function: String, resultCallback: ((String?) -> Unit)? = null) {
        callJsFunction(function, emptyArray<Any?>(), resultCallback)
    }

    fun callJsFunction(function: String, param: Any?, resultCallback: ((String?) -> Unit)? = null) {
        // A null single argument is sent as no arguments at all, not as one null parameter.
        if (param == null) callJsFunction(function, emptyArray<Any?>(), resultCallback)
        else callJsFunction(function, arrayOf(param), resultCallback)
    }

    fun callJsFunction(function: String, params: Array<Any?>, resultCallback: ((String?) -> Unit)? = null) {
        // On the main thread the call goes through immediately. From any other thread it is posted
        // to the main looper and runs later.
        if (Looper.myLooper() === Looper.getMainLooper()) {
            webAppContainer.callJsFunction(function, params, resultCallback)
        } else mainHandler.post(object : Runnable {
            override fun run() {
                webAppContainer.callJsFunction(function, params, resultCallback)
            }
        })
    }

    /**
     * 通知前端数据更新
     */
    protected fun callJsFunctionCallback(name: String, param: Any) {
        // The same value is sent to both the CallBack and the Callback spelling, so the page may
        // define either one.
        callJsFunction(name + "CallBack", arrayOf<Any?>(param), null)
        callJsFunction(name + "Callback", arrayOf<Any?>(param), null)
    }
}
