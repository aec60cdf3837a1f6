/*
 * Describes the host that a hybrid object relies on: it supplies the Android context, activity and
 * application, and runs a named JavaScript function with optional arguments and an optional string
 * result.
 */
package info.myun.webapp

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity

interface HybridContainer {
    /**
     * app context
     */
    fun requireContext(): Context

    /**
     * app activity
     */
    fun requireActivity(): FragmentActivity

    /**
     * app application
     */
    fun requireApplication(): Application

    fun callJsFunction(function: String, params: Array<out Any?>?, resultCallback: ((String?) -> Unit)? = null)
}
