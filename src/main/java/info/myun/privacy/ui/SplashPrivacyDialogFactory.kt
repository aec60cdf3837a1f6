/*
 * Turns the plain content into spannable text and attaches a click handler to each registered
 * phrase found in it. It then passes the title and styled text to
 * SplashPrivacyDialogFragment.create.
 */
package info.myun.privacy.ui

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import info.myun.privacy.PrivacyDialog
import info.myun.privacy.PrivacyDialogFactory

class SplashPrivacyDialogFactory(
    private val title: CharSequence,
    private val content: CharSequence,
    private val contentClickHandler: Map<String, () -> Unit>?
) : PrivacyDialogFactory {

    override fun create(): PrivacyDialog {
        val text = SpannableStringBuilder(content)
        contentClickHandler?.forEach {
            val clickSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    it.value.invoke()
                }

                // Keeps the default link drawing from super but removes the underline.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }
            val clickKey = it.key;
            // Only the first occurrence gets a span: a 5-character key first found at index 12
            // spans 12 to 17, and later repeats stay plain.
            val index = text.indexOf(clickKey)
            // Skip clickable texts that do not occur in the content
            if (index >= 0) {
                text.setSpan(clickSpan, index, index + clickKey.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        return SplashPrivacyDialogFragment.create(title, text)
    }


}
