/*
 * Configuration for each environment, read through AppEnv, holding the web app root URL.
 */
package info.myun.deepaiapp.env

interface Env {
  /** 网站web根路径 */
  val webAppUrl: String
}
