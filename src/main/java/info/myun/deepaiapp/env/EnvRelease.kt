/*
 * Release environment settings; AppEnv delegates to this Env.
 */
package info.myun.deepaiapp.env

class EnvRelease : Env {
  override val webAppUrl = "https://h5.release.example/"
}
