/*
 * Gates the app on privacy consent stored in SharedPreferences. The public setup and auth calls
 * supply an activity, lifecycle owner and fragment manager. The private setup first resets consent
 * when the policy version changes, then either reports consent at once or observes a LiveData that
 * keeps the dialog up until the user agrees. The dialog stores the choice through setupUserAgree
 * or setupUserRefuse, which notify the Application and then post to agreedLiveData, the state
 * every observer shares.
 */
package info.myun.privacy

import android.app.Activity
import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * 隐私授权
 */
object PrivacyManager {

    private const val CONFIG_NAME = "AppPrivacy"

    private const val KEY_PRIVACY_VERSION = "user_privacy_version"
    private const val KEY_PRIVACY_AGREED = "user_privacy_agreed"

    private const val PRIVACY_VERSION_DEFAULT = "v1"

    /**
     * 用户隐私权限是否已经允许
     */
    private fun isAgree(context: Context): Boolean {
        val values = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
        return values.getBoolean(KEY_PRIVACY_AGREED, false)
    }

    /**
     * 处理隐私协议版本
     */
    private fun setupVersion(context: Context, version: String) {
        val value = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
        val old = value.getString(KEY_PRIVACY_VERSION, PRIVACY_VERSION_DEFAULT)
        if (old != KEY_PRIVACY_VERSION && old != version) {
            // A new version clears stored consent so the user is asked again. For example, stored
            // v1 with v2 passed in writes v2 and agreed false. commit writes to disk before
            // returning.
            value.edit().putString(KEY_PRIVACY_VERSION, version).putBoolean(KEY_PRIVACY_AGREED, false)
                .commit()
        }
    }

    /**
     * 隐私设置为已经拒绝
     */
    internal fun setupUserRefuse(context: Activity) {
        // The refusal is stored first; the posted false makes each setup observer show the dialog
        // again if none is showing.
        context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_PRIVACY_AGREED, false).apply()
        notifyApplicationUserDenied(
            context, object : PrivacyApplicationCallback {
                override fun complete() {
                    // postValue delivers on the main thread later, not during this call.
                    agreedLiveData.postValue(false)
                }
            })
    }

    /**
     * 隐私设置为已经允许
     */
    internal fun setupUserAgree(context: Activity) {
        // Consent is stored before the Application is told; the posted true lets each setup
        // observer dismiss the dialog tagged Privacy and complete its own callback.
        context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_PRIVACY_AGREED, true).apply()
        notifyApplicationUserGranted(
            context, object : PrivacyApplicationCallback {
                override fun complete() {
                    agreedLiveData.postValue(true)
                }
            })
    }

    //通知Application用户已同意隐私协议
    private fun notifyApplicationUserGranted(
        context: Activity,
        callback: PrivacyApplicationCallback
    ) {
        // A PrivacyApplication completes the callback at once, a PrivacyApplicationHandler decides
        // when to complete it, and any other Application type throws.
        when (val application = context.application) {
            is PrivacyApplication -> {
                application.onAuthPrivacyGranted()
                callback.complete()
            }
            is PrivacyApplicationHandler -> {
                application.onAgreePrivacy(callback)
            }
            else -> {
                throw RuntimeException("Application没有实现PrivacyHandler")
            }
        }
    }

    private fun notifyApplicationUserDenied(
        context: Activity,
        callback: PrivacyApplicationCallback
    ) {
        // Only PrivacyApplication is accepted here; any other Application type, including a
        // PrivacyApplicationHandler, makes refusal throw.
        when (val application = context.application) {
            is PrivacyApplication -> {
                application.onAuthPrivacyDenied()
                callback.complete()
            }
            else -> {
                throw RuntimeException("Application没有实现PrivacyHandler")
            }
        }
    }

    /**
     * Shared consent state, seeded from preferences when setup starts observing and posted to by
     * the agree and refuse paths.
     */
    private val agreedLiveData = MutableLiveData<Boolean>()

    /**
     * The activity serves as context, lifecycle owner and dialog host.
     */
    fun setup(
        activity: FragmentActivity, dialogFactory: PrivacyDialogFactory,
        version: String,
        callback: PrivacyApplicationCallback
    ) {
        setup(
            activity, activity, activity.supportFragmentManager, dialogFactory, version, callback
        )
    }

    /**
     * Adapts a PrivacyStrategy and a plain lambda to the activity setup.
     */
    fun auth(activity: FragmentActivity, privacyStrategy: PrivacyStrategy, callback: () -> Unit) {
        setup(
            activity,
            privacyStrategy.createPrivacyDialogFactory(),
            privacyStrategy.privacyVersion,
            object : PrivacyApplicationCallback {
                override fun complete() {
                    callback()
                }
            })
    }

    @Deprecated(message = "已废弃")
    fun setup(
        fragment: Fragment, dialogFactory: PrivacyDialogFactory,
        version: String,
        callback: PrivacyApplicationCallback
    ) {
        // Uses the view lifecycle, so it must be called while the fragment's view exists; the
        // dialog goes into the child fragment manager.
        setup(
            fragment.requireActivity(),
            fragment.viewLifecycleOwner,
            fragment.childFragmentManager,
            dialogFactory,
            version,
            callback
        )
    }

    fun auth(fragment: Fragment, privacyStrategy: PrivacyStrategy, callback: () -> Unit) {
        setup(
            fragment,
            privacyStrategy.createPrivacyDialogFactory(),
            privacyStrategy.privacyVersion,
            object : PrivacyApplicationCallback {
                override fun complete() {
                    callback()
                }
            })
    }

    private fun setup(
        activity: Activity,
        lifecycleOwner: LifecycleOwner,
        fragmentManager: FragmentManager,
        dialogFactory: PrivacyDialogFactory,
        version: String,
        callback: PrivacyApplicationCallback
    ) {
        // Version handling runs first so that a changed policy clears consent before it is read.
        setupVersion(activity, version)
        if (isAgree(activity)) {
            // If consent is already stored, the Application is notified on every call and no
            // dialog or observer is set up.
            notifyApplicationUserGranted(activity, callback)
        } else {
            // On true the tagged dialog is dismissed and the callback completes. On false a new
            // dialog is shown only when none with the tag exists, so repeated false values don't
            // stack dialogs.
            getAgreedLiveData(activity).observe(lifecycleOwner) { agree ->
                if (agree) {
                    val fragment = fragmentManager.findFragmentByTag("Privacy")
                    if (fragment is DialogFragment) {
                        fragment.dismiss()
                    }
                    callback.complete()
                } else {
                    if (fragmentManager.findFragmentByTag("Privacy") == null) {
                        dialogFactory.create().show(fragmentManager, "Privacy")
                    }
                }
            }
        }
    }

    private fun getAgreedLiveData(context: Context): LiveData<Boolean> {
        // Seeding from preferences makes a new observer's first emission match stored consent, so
        // false there shows the dialog.
        agreedLiveData.value = isAgree(context)
        // Forwards agreedLiveData only while the owner is active, and removes its forever-observer
        // when the owner becomes inactive, so nothing stays registered after the owner stops.
        return object : LiveData<Boolean>() {
            val observer = Observer<Boolean> {
                // A null value counts as not agreed. A true already held is not set again, so a
                // restart of the owner does not complete the caller's callback a second time.
                if (it != true || value != true) setValue(it ?: false)
            }

            override fun onActive() {
                agreedLiveData.observeForever(observer)
            }

            override fun onInactive() {
                super.onInactive()
                agreedLiveData.removeObserver(observer)
            }
        }
    }
}
