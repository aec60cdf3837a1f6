/*
 * Publishes whether a network is connected as LiveData that starts at true. init registers a
 * ConnectivityManager callback: onAvailable posts true, onLosing and onLost post false, and the
 * other events only log. isNetworkConnected reads the latest value. isNetworkConnectedSource gives
 * a new MediatorLiveData on each access, which mirrors connected through its own source. If init
 * never runs, the value stays true.
 */
package info.myun.common.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

object NetworkManager {

    private lateinit var application: Application;

    /**
     * Before any callback fires, the device is treated as connected.
     */
    internal val connected = MutableLiveData(true)

    val isNetworkConnected: Boolean
        get() = connected.value ?: false

    val isNetworkConnectedSource: LiveData<Boolean>
        get() {
            // Each access makes a separate mediator, so observers of different accesses do not
            // share an instance.
            val data = MediatorLiveData<Boolean>()
            data.addSource(connected) {
                data.postValue(it)
            }
            return data
        }

    internal fun init(application: Application) {
        this.application = application
        val manager =
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // postValue is used because these callbacks are not on the main thread, and
                // setValue would throw there.
                connected.postValue(true)
                println("NetworkManager => onAvailable")
            }

            // This marks the network as disconnected as soon as it is about to go, even though it
            // may still work for maxMsToLive milliseconds.
            override fun onLosing(network: Network, maxMsToLive: Int) {
                connected.postValue(false)
                println("NetworkManager => onLosing")
            }

            override fun onLost(network: Network) {
                connected.postValue(false)
                println("NetworkManager => onLost")
            }

            override fun onUnavailable() {
                println("NetworkManager => onUnavailable")
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                println("NetworkManager => onCapabilitiesChanged")
            }

            override fun onLinkPropertiesChanged(
                network: Network,
                linkProperties: LinkProperties
            ) {
                println("NetworkManager => onLinkPropertiesChanged")
            }

            override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
                println("NetworkManager => onBlockedStatusChanged")
            }
        }
        // From API 24 on, it follows the default network of any transport. Older versions only
        // request cellular networks, so on those, changes on other transports never reach this
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            manager.registerDefaultNetworkCallback(callback)
        else
            manager.registerNetworkCallback(
                NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .build(), callback
            )

    }

}
