/*
 * Turns the content into styled text in which each key of contentClickHandler becomes a tappable
 * span that runs its callback, then passes the title and that text to AppPrivacyDialog.create. A
 * null map leaves the content plain.
 */
package info.myun.deepaiapp.privacy

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import info.myun.privacy.PrivacyDialog
import info.myun.privacy.PrivacyDialogFactory

class AppPrivacyDialogFactory(
    private val title: CharSequence,
    private val content: CharSequence,
    private val contentClickHandler: Map<String, () -> Unit>?
) : PrivacyDialogFactory {
    override fun create(): PrivacyDialog {
        val spannableBuilder = SpannableStringBuilder(content)
        contentClickHandler?.forEach { (text, callback) ->
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    callback()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Keeps the link color set by super but drops the underline.
                    ds.isUnderlineText = false
                }
            }
            // Each key must occur in content, and only its first case-sensitive match is linked: a
            // six-character key found at index 40 gets a span from 40 to 46.
            val start = spannableBuilder.indexOf(text, 0, false)
            spannableBuilder.setSpan(clickableSpan, start, start + text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return AppPrivacyDialog.create(title, spannableBuilder)
    }
}
