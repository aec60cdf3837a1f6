/*
 * Beta environment settings, which point the web app at the beta host.
 */
package info.myun.deepaiapp.env

class EnvBeta : Env {
  override val webAppUrl = "https://beta.example/h5/"
}
