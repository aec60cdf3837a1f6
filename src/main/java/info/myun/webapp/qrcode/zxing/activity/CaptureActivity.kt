package info.myun.webapp.qrcode.zxing.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.otaliastudios.cameraview.CameraView
import info.myun.webapp.app.R

/**
 * 扫码页面：相机预览的每一帧交给ZXing解码，解出第一个码后以结果码161返回
 * "scan_result"（码的内容）和"scan_type"（码的格式名，如QR_CODE）
 */
class CaptureActivity : AppCompatActivity(R.layout.activity_capture) {
    private val reader = MultiFormatReader()

    @Volatile
    private var decoded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preview = findViewById<CameraView>(R.id.preview)
        preview.setLifecycleOwner(this)
        // Frames arrive in the camera's NV21 format, whose first width * height bytes are the
        // luminance plane that ZXing reads.
        preview.addFrameProcessor { frame ->
            val width = frame.size.width
            val height = frame.size.height
            // The sensor's frames are turned from what the user sees; ZXing's bar code readers read
            // along rows, so the plane is turned upright first.
            when (frame.rotationToUser) {
                90 -> decode(turn(frame.getData(), width, height) { x, y -> x * height + height - 1 - y }, height, width)
                180 -> decode(turn(frame.getData(), width, height) { x, y -> width * height - 1 - y * width - x }, width, height)
                270 -> decode(turn(frame.getData(), width, height) { x, y -> (width - 1 - x) * height + y }, height, width)
                else -> decode(frame.getData(), width, height)
            }
        }
    }

    /**
     * Copies the luminance plane, each pixel (x, y) to the index that [target] gives.
     */
    private inline fun turn(luminance: ByteArray, width: Int, height: Int, target: (Int, Int) -> Int): ByteArray {
        val turned = ByteArray(width * height)
        for (y in 0 until height) for (x in 0 until width) turned[target(x, y)] = luminance[y * width + x]
        return turned
    }

    /**
     * Decodes one frame; frames without a code are skipped.
     */
    internal fun decode(luminance: ByteArray, width: Int, height: Int) {
        if (decoded) return
        val source = PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)
        val result = try {
            reader.decode(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: NotFoundException) {
            return
        } finally {
            reader.reset()
        }
        decoded = true
        runOnUiThread {
            setResult(
                RESULT_CODE,
                Intent().putExtra("scan_result", result.text).putExtra("scan_type", result.barcodeFormat.name)
            )
            finish()
        }
    }

    companion object {
        const val RESULT_CODE = 161
    }
}
