/*
 * Launcher input for single-image picking; it has no options to set.
 */
package info.myun.webapp.app.module.media.impl

class PictureSingleConfig: PictureChooseConfig {

}
