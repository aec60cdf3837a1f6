/*
 * Events that callbacks can be registered under; INIT is the only value.
 */
package info.myun.core

enum class AppLifecycleEvent {
  INIT
}
