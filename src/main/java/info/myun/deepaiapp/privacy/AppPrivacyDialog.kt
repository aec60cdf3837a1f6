/*
 * Shows a consent prompt as a dialog fragment whose title, body text and theme come only from the
 * argument bundle that create fills in. onCreate applies the theme, onViewCreated puts the text
 * into the inflated layout and wires the two buttons to the base class's agree and refuse
 * notifications, and onStart stretches the window. The back key and outside touches cannot close
 * it, and a cancel that does happen calls ActivityManager.finishAllActivity.
 */
package info.myun.deepaiapp.privacy

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.os.bundleOf
import info.myun.common.activity.ActivityManager
import info.myun.deepaiapp.R
import info.myun.privacy.PrivacyDialog

class AppPrivacyDialog : PrivacyDialog() {
    /**
     * Read from the arguments on first access, after create has set them; a missing bundle or key
     * yields empty text.
     */
    private val title: CharSequence
            by lazy {
                arguments?.getCharSequence(ARG_TITLE) ?: ""
            }
    private val content: CharSequence
            by lazy {
                arguments?.getCharSequence(ARG_CONTENT) ?: ""
            }
    /**
     * A missing key, or a null theme passed to create, reads back as 0, which leaves the theme to
     * DialogFragment's default.
     */
    private val dialogStyle: Int by lazy {
        arguments?.getInt(ARG_STYLE) ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is used when the dialog is built later, so it has to be set here, before
        // onCreateDialog runs.
        setStyle(STYLE_NO_TITLE, dialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fmt_app_privacy_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titleView = view.findViewById<TextView>(R.id.title)
        val contentView = view.findViewById<TextView>(R.id.content)
        titleView.text = title
        contentView.text = content
        // Without this movement method the ClickableSpans placed in content would be drawn but
        // would ignore taps.
        contentView.movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<View>(R.id.agree).setOnClickListener {
            // Agree only notifies; unlike refuse, nothing here dismisses the dialog.
            notifyUserAgree()
        }
        view.findViewById<View>(R.id.refuse).setOnClickListener {
            notifyUserRefuse()
            // The state-loss variant lets refuse dismiss even after the host has saved its state,
            // and dismissing does not run onCancel.
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // DialogFragment sets its own flag on the dialog after this returns, so it is cleared too.
        isCancelable = false
        return super.onCreateDialog(savedInstanceState).apply {
            this.setCanceledOnTouchOutside(false)
            this.setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        ActivityManager.finishAllActivity()
    }

    override fun onStart() {
        super.onStart()
        // Set on each start, once the dialog window exists, so the dialog spans the full width and
        // its height wraps the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_CONTENT = "content"
        private const val ARG_STYLE = "style"
        fun create(
            title: CharSequence,
            content: CharSequence,
            @StyleRes theme: Int? = 0
        ): AppPrivacyDialog {
            return AppPrivacyDialog().apply {
                arguments = bundleOf(
                    ARG_STYLE to theme,
                    ARG_TITLE to title,
                    ARG_CONTENT to content,
                )
            }
        }
    }

}
