/*
 * Bridges JavaScript scan requests to CaptureActivity. Each scan method starts the activity
 * through one of two launchers registered in onRegisterForActivityResult and stores the caller's
 * type in scanTypeCode. The matching result callback then sends that type, the scanned text and a
 * code-kind flag back to JavaScript, named "scanQRCode" or "getQRCode" by launcher. The launchers
 * must be registered before any scan method runs, and only one pending type is held at a time.
 */
package info.myun.webapp.qrcode

import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import info.myun.webapp.HybridContainer
import info.myun.webapp.HybridLifecycleObject
import info.myun.webapp.qrcode.zxing.activity.CaptureActivity
import org.json.JSONObject

class QRCodeModule(container: HybridContainer) : HybridLifecycleObject(container),
    QRCodeObjectInterface {

    // 注册回调事件
    private lateinit var getQRCodeLauncher: ActivityResultLauncher<Intent>
    /**
     * Calling a scan method before onRegisterForActivityResult throws
     * UninitializedPropertyAccessException on these lateinit fields.
     */
    private lateinit var scanQRCodeLauncher: ActivityResultLauncher<Intent>

    /**
     * 暂存扫码类型
     */
    private var scanTypeCode: String? = null

    override fun onRegisterForActivityResult(caller: ActivityResultCaller) {
        scanQRCodeLauncher = this.requireActivity()
            .registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { // 在回调中取到返回的Intent的数据
                // Only CaptureActivity.RESULT_CODE reaches JavaScript. Any other result, such as a
                // cancel, sends no callback.
                if (it.resultCode == CaptureActivity.RESULT_CODE) { // 已经扫码成功返回
                    val json = JSONObject().also { info ->
                        val scanType = it.data?.getStringExtra("scan_type")
                        // 扫码的类型：非二维码为1，二维码或未知为2
                        var codeType = "2"
                        // For example, scan_type "EAN_13" gives "1", while "QR_CODE" or a missing
                        // extra gives "2".
                        if (scanType != "QR_CODE" && scanType != null) {
                            codeType = "1"
                        }
                        // For the no-argument scan variants this value is null, and JSONObject.put
                        // with null removes the key, so the payload has no "type" field.
                        info.put("type", scanTypeCode)
                        info.put("code", it.data?.getStringExtra("scan_result"))
                        info.put("scanType", codeType)
                    }
                    callJsFunctionCallback("scanQRCode", json)
                }
                // Cleared after every result, including cancels, so a type cannot carry over into
                // the next scan.
                scanTypeCode = null
            }
        // Same payload as the scan launcher; only the JavaScript callback name differs.
        getQRCodeLauncher = this.requireActivity()
            .registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { // 在回调中取到返回的Intent的数据
                if (it.resultCode == CaptureActivity.RESULT_CODE) { // 已经扫码成功返回
                    val json = JSONObject().also { info ->
                        val scanType = it.data?.getStringExtra("scan_type")
                        // 扫码的类型：非二维码为1，二维码或未知为2
                        var codeType = "2"
                        if (scanType != "QR_CODE" && scanType != null) {
                            codeType = "1"
                        }
                        info.put("type", scanTypeCode)
                        info.put("code", it.data?.getStringExtra("scan_result"))
                        info.put("scanType", codeType)
                    }
                    callJsFunctionCallback("getQRCode", json)
                }
                scanTypeCode = null
            }
    }

    /**
     * 扫码
     */
    override fun getQRCode(type: String) {
        val intent = Intent(requireActivity(), CaptureActivity::class.java)
        getQRCodeLauncher.launch(intent)
        // 暂存类型
        this.scanTypeCode = type
    }

    /**
     * 扫码-隐患是返回类型不确定
     */
    override fun getQRCode() {
        val intent = Intent(requireActivity(), CaptureActivity::class.java)
        getQRCodeLauncher.launch(intent)
        // 暂存类型
        this.scanTypeCode = null
    }

    /**
     * 扫码
     */
    override fun scanQRCode(type: String) {
        val intent = Intent(requireActivity(), CaptureActivity::class.java)
        scanQRCodeLauncher.launch(intent)
        // 暂存类型
        this.scanTypeCode = type
    }

    /**
     * 扫码-隐患是返回类型不确定
     */
    override fun scanQRCode() {
        val intent = Intent(requireActivity(), CaptureActivity::class.java)
        scanQRCodeLauncher.launch(intent)
        // 暂存类型
        this.scanTypeCode = null
    }

}
