/*
 * Entry points for showing web content from a FragmentActivity or a Fragment. loadApp and
 * launchApp put the fragment from WebAppFragment.createAppFragment into the container view at
 * once. Each refuses to run once its lifecycle has reached STARTED. The launchWeb pair passes the
 * url on to WebActivity.startWebActivity.
 */
package info.myun.webapp.app

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle

import info.myun.webapp.app.bridge.JavascriptInterfaceFactory
import info.myun.webapp.app.bridge.WebActivity
import info.myun.webapp.app.bridge.WebAppFragment

/**
 * 在FragmentActivity中加载[appUrl]对应的WebApp，[factory]指定WebApp中注入的方法和属性
 * Activity的onCreate中调用此方法启动WebApp，[container]参数可以指定容器的id，默认是R.id.container。
 */
fun FragmentActivity.loadApp(
    appUrl: String,
    factory: JavascriptInterfaceFactory = JavascriptInterfaceFactory.emptyFactory,
    container: Int = R.id.container
) {
    // Only the INITIALIZED and CREATED states pass this check, and the Activity is in one of them
    // during onCreate.
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        throw IllegalStateException("必须在Activity的onCreate中启动WebApp")
    }
    val fragment = WebAppFragment.createAppFragment(appUrl, factory)
    // commitNow runs the replace before it returns, so the fragment is attached when loadApp
    // returns.
    supportFragmentManager
        .beginTransaction()
        .replace(container, fragment)
        .commitNow()
}

/**
 * 在Fragment中加载[appUrl]对应的WebApp，[factory]指定WebApp中注入的方法和属性
 * Fragment的onViewCreated中调用此方法启动WebApp，[container]参数可以指定容器的id，默认是R.id.container。
 */
fun Fragment.launchApp(
    appUrl: String,
    factory: JavascriptInterfaceFactory = JavascriptInterfaceFactory.emptyFactory,
    container: Int = R.id.container
) {
    // viewLifecycleOwner throws if the Fragment has no view yet, so this can only run after
    // onCreateView.
    if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        throw IllegalStateException("必须在Fragment的onViewCreated中启动WebApp")
    }
    val fragment = WebAppFragment.createAppFragment(appUrl, factory)
    // The child manager makes the new fragment a child of this Fragment rather than of its
    // Activity.
    childFragmentManager
        .beginTransaction()
        .replace(container, fragment)
        .commitNow()
}

fun FragmentActivity.launchWeb(webUrl: String) {
    WebActivity.startWebActivity(this, webUrl)
}

fun Fragment.launchWeb(webUrl: String) {
    WebActivity.startWebActivity(requireContext(), webUrl)
}
