/*
 * Contract for the objects a WebApp injects, stored as Serializable so a factory can be passed
 * along with the app url. onCreateInterfaces returns name and object pairs for a HybridContainer.
 * The chrome-client proxy is optional. emptyFactory is the default used by the launch helpers.
 */
package info.myun.webapp.app.bridge

import androidx.activity.result.ActivityResultCaller

import info.myun.webapp.HybridContainer
import info.myun.webapp.app.WebChromeClientProxy

import java.io.Serializable

/**
 * 启动WebApp时可以指定该工厂来创建WebApp中的注入对象和属性字段
 */
interface JavascriptInterfaceFactory : Serializable {

    /**
     * 返回名称和对象对
     */
    fun onCreateInterfaces(container: HybridContainer): List<Pair<String, Any>>

    /**
     * 创建一个代理WebChromeClient的对象，[resultCaller]可用于注册ActivityResultContract，默认返回null
     */
    fun onCreateWebChromeClientProxy(resultCaller: ActivityResultCaller): WebChromeClientProxy? {
        // The default of null means a factory needs no WebChromeClientProxy unless it overrides
        // this.
        return null
    }

    companion object {
        /**
         * One shared instance that injects nothing and keeps the default null proxy.
         */
        private val EMPTY = object : JavascriptInterfaceFactory {
            override fun onCreateInterfaces(container: HybridContainer): List<Pair<String, Any>> {
                return emptyList()
            }
        }
        /**
         * The getter returns the same EMPTY object on every call.
         */
        val emptyFactory: JavascriptInterfaceFactory
            get() {
                return EMPTY
            }
    }
}
