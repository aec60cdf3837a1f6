/*
 * Launcher input for multi-image picking; maxCount caps how many images can be selected.
 */
package info.myun.webapp.app.module.media.impl

class PictureMultipleConfig: PictureChooseConfig {
    var maxCount: Int = 1 //最大选择图片数量
}
