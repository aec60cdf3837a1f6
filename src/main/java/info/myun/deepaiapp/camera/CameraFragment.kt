/*
 * Front-camera picture screen. The button takes a snapshot, and the listener shrinks the picture
 * and re-encodes it as JPEG. It writes the image under the cache's camera folder and returns its
 * path to the hosting activity as the "result" extra before finishing it. Any error while saving
 * is only printed, and the activity stays open.
 */
package info.myun.deepaiapp.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Mode
import info.myun.deepaiapp.R
import info.myun.deepaiapp.databinding.FmtCameraBinding
import java.io.ByteArrayOutputStream

class CameraFragment : Fragment(R.layout.fmt_camera) {

  private val cameraListener = object : CameraListener() {
    override fun onPictureTaken(result: PictureResult) {
      try {
        super.onPictureTaken(result)
        val data = compress(result.data)
        val dir = requireActivity().cacheDir.resolve("camera")
        dir.mkdirs()
        // Millisecond timestamps name the files, so shots taken at different times never overwrite
        // each other.
        val file = dir.resolve("${System.currentTimeMillis()}.jpg")
        file.createNewFile()
        val os = file.outputStream()
        os.write(data)
        os.flush()
        os.close()
        // AppHybridObject reads the file at this path, then deletes it.
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("result", file.path))
        requireActivity().finish()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val binding = FmtCameraBinding.bind(view)
    binding.camera.mode = Mode.PICTURE
    binding.camera.facing = Facing.FRONT
    binding.camera.setLifecycleOwner(viewLifecycleOwner)
    binding.camera.addCameraListener(cameraListener)
    binding.takePicture.setOnClickListener {
      // The picture arrives in cameraListener.onPictureTaken.
      binding.camera.takePictureSnapshot()
    }
  }

  /**
   * Caps the longer side at 1920 px while keeping the aspect ratio, then encodes the bitmap as
   * JPEG at quality 80.
   */
  private fun compress(data: ByteArray): ByteArray {
    var bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
    val w = bitmap.width
    val h = bitmap.height
    val maxWH = w.coerceAtLeast(h)

    if (maxWH > 1920) {
      // For example, a 4000x3000 picture gives a scale of about 2.083, which scales it to
      // 1920x1440.
      val scale = maxWH / 1920f
      val scaledBitmap = Bitmap.createScaledBitmap(bitmap, (w / scale).toInt(), (h / scale).toInt(), true)
      bitmap.recycle()
      bitmap = scaledBitmap
    }

    val output = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output)
    return output.toByteArray()
  }
}
