package com.otaliastudios.cameraview

import android.graphics.ImageFormat
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.engine.offset.Angles
import com.otaliastudios.cameraview.frame.ByteBufferFrameManager
import com.otaliastudios.cameraview.size.Size

/**
 * Stands in for the camera device in tests: hands a picture or a preview frame to a CameraView's
 * listeners and frame processors as its camera engine would.
 */
object CameraDevice {
  fun takePicture(view: CameraView, jpeg: ByteArray) {
    val stub = PictureResult.Stub()
    stub.data = jpeg
    view.mCameraCallbacks.dispatchOnPictureTaken(stub)
  }

  /** [luminance] is the NV21 frame's luminance plane, one byte a pixel; [sensorOffset] turns the back camera. */
  fun previewFrame(view: CameraView, luminance: ByteArray, width: Int, height: Int, sensorOffset: Int) {
    val frames = ByteBufferFrameManager(1, null)
    frames.setUp(ImageFormat.NV21, Size(width, height), Angles().apply { setSensorOffset(Facing.BACK, sensorOffset) })
    val frame = frames.getFrame(luminance.copyOf(width * height * 3 / 2), 0)!!
    view.mFrameProcessors.forEach { it.process(frame) }
  }
}
