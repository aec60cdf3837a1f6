/*
 * Supplies this app's consent dialog setup: a factory with a fixed title and body text, plus a map
 * whose keys are the two bracketed terms copied exactly from that body. The factory finds the
 * terms by this exact text and links them.
 */
package info.myun.deepaiapp.privacy

import android.app.Activity
import info.myun.privacy.PrivacyDialogFactory
import info.myun.privacy.PrivacyStrategy
import info.myun.webapp.app.bridge.WebActivity

class AppPrivacyStrategy(
    private val context: Activity
) : PrivacyStrategy {
    override fun createPrivacyDialogFactory(): PrivacyDialogFactory {
        return AppPrivacyDialogFactory(
            title = "用户协议和隐私政策",
            content = "欢迎使用“示例应用”，我们非常重视您的个人信息和隐私保护。在您使用服务之前，请仔细阅读《用户协议》《隐私政策》我们将按照您同意的条款使用您的个人信息，以便为您提供服务。",
            contentClickHandler = mutableMapOf(
                "《用户协议》" to {
                    // Each tap opens the matching page in WebActivity, using the Activity given to
                    // this strategy.
                    WebActivity.startWebActivity(
                        context,
                        "https://h5.app-site.example/yhxy.html"
                    )
                },
                "《隐私政策》" to {
                    WebActivity.startWebActivity(
                        context,
                        "https://cdn.app-site.example/driver/app/yszc.html"
                    )
                }
            )
        )
    }

    /**
     * Returns the same fixed string on every read.
     */
    override val privacyVersion: String get() {
        return "20250717"
    }
}
