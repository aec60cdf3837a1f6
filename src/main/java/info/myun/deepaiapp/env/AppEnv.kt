/*
 * Chooses the active environment: AppEnv forwards every Env property to EnvRelease.
 */
package info.myun.deepaiapp.env

const val ENV_NAME = "release"
const val ENV_RELEASE = "release"
const val ENV_DEBUG = "debug"
const val ENV_BETA = "beta"

object AppEnv : Env by EnvRelease()
