/*
 * Debug environment settings, which point the web app at a local-network server over plain HTTP.
 */
package info.myun.deepaiapp.env

class EnvDebug : Env {
  override val webAppUrl = "http://192.168.1.75:8080"
}
