/*
 * Common sealed parent of the single and multiple picker inputs.
 */
package info.myun.webapp.app.module.media.impl

sealed interface PictureChooseConfig {
}
