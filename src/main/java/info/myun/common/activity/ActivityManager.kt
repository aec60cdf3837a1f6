/*
 * Keeps weak references to live activities, added and removed by lifecycle callbacks that init
 * registers, so they can all be finished at once. init must run first: it stores the application
 * that the launch-intent helpers read, and until then that lateinit property throws.
 */
package info.myun.common.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * 액티비티 관리자
 */
object ActivityManager {

    internal lateinit var application: Application

    /**
     * Keys are activity hash codes, so two activities with equal hashes would share one entry; the
     * weak references do not keep finished activities alive.
     */
    private val activityMap = mutableMapOf<Int, WeakReference<Activity>>()

    /**
     * 액티비티 생애주기
     */
    private val callback = object : BaseActivityLifecycleCallbacks() {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activityMap[activity.hashCode()] = WeakReference(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            activityMap.remove(activity.hashCode())
        }
    }

    /**
     * 액티비티 저장소 초기화
     * => ActivityInit 클래스에 의해 호출됨.
     */
    internal fun init(application: Application) {
        this.application = application
        application.registerActivityLifecycleCallbacks(callback)
    }

    /**
     * 현재 존재하는 액티비티 모두 종료
     */
    fun finishAllActivity() {
        // An explicit iterator allows removal during the loop, and entries whose activity was
        // already collected are dropped without a finish call.
        val iterator = activityMap.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            entry.value.get()?.finish()
            iterator.remove()
        }
    }

    /**
     * 현재 앱 실행을 위한 인텐트
     */
    fun getSelfLaunchIntent(): Intent? {
        // Returns null when the package has no launcher entry point.
        return application.packageManager.getLaunchIntentForPackage(application.packageName)
    }

    /**
     * 타 앱 실행을 위한 인텐트
     */
    fun getAppLaunchIntent(packageName: String): Intent? {
        return application.packageManager.getLaunchIntentForPackage(packageName)
    }
}
