/*
 * Dialog fragment that shows a title and the content with tappable links. create() stores the
 * title, content and theme in the arguments bundle, and lazy properties read them back. Agree and
 * refuse report the user's choice, and only refuse also closes the dialog. The dialog cannot be
 * cancelled with back or an outside tap.
 */
package info.myun.privacy.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.annotation.StyleRes
import androidx.core.os.bundleOf

import info.myun.privacy.PrivacyDialog
import info.myun.privacy.R

class SplashPrivacyDialogFragment : PrivacyDialog() {

    companion object {
        private const val ARG_STYLE = "style"
        private const val ARG_TITLE = "title"
        private const val ARG_CONTENT = "content"

        /**
         * If theme is null, a null is stored, and getInt later yields 0 for the style.
         */
        fun create(title: CharSequence, content: CharSequence, @StyleRes theme:  Int?  = R.style.SplashPrivacyDialog): SplashPrivacyDialogFragment {
            return SplashPrivacyDialogFragment().apply {
                this.arguments = bundleOf(
                    ARG_STYLE to theme,
                    ARG_TITLE to title,
                    ARG_CONTENT to content
                )
            }
        }
    }

    /**
     * Lazy reads need arguments to be set before first access, which create() does right after
     * construction.
     */
    private val title: CharSequence by lazy {
        arguments?.getCharSequence(ARG_TITLE) ?: ""
    }

    private val content: CharSequence by lazy {
        arguments?.getCharSequence(ARG_CONTENT) ?: ""
    }

    private val dialogStyle: Int by lazy {
        arguments?.getInt(ARG_STYLE) ?: 0
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before onCreateDialog builds the dialog; STYLE_NO_TITLE drops the
        // window title because the layout has its own.
        setStyle(STYLE_NO_TITLE, dialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fmt_splash_privacy_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleTv = view.findViewById<TextView>(R.id.title)
        val contentTv = view.findViewById<TextView>(R.id.content)

        titleTv.text = title
        contentTv.text = content
        // Without LinkMovementMethod, the ClickableSpans set by the factory would not receive
        // taps.
        contentTv.movementMethod = LinkMovementMethod.getInstance();

        view.findViewById<View>(R.id.agree).setOnClickListener {
            notifyUserAgree()
        }

        view.findViewById<View>(R.id.refuse).setOnClickListener {
            notifyUserRefuse()
            // Allowing state loss avoids an exception if the host has already saved its state.
            this.dismissAllowingStateLoss()
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Together with setCancelable(false), this forces the user to pick agree or refuse.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // A transparent window leaves the inflated layout as the only visible background.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }


    override fun onStart() {
        super.onStart()
        // Stretches the window to full width, while height follows the content.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

}
