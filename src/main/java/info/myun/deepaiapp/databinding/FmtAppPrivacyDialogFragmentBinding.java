/*
 * Binds the privacy dialog layout, a FrameLayout root whose title, hint, content, agree and refuse
 * text views and the ScrollView content_layout are exposed as public fields. bind resolves the six
 * children one by one in the order agree, content, content_layout, hint, refuse, title, and
 * returns a binding only when every one is found; otherwise it throws a NullPointerException
 * naming the first missing id. Both inflate overloads inflate the layout and end in bind, so
 * callers get the same check either way.
 */
package info.myun.deepaiapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.myun.deepaiapp.R;

public final class FmtAppPrivacyDialogFragmentBinding implements ViewBinding {
    public final AppCompatTextView agree;

    public final AppCompatTextView content;

    public final ScrollView contentLayout;

    public final AppCompatTextView hint;

    public final AppCompatTextView refuse;

    private final FrameLayout rootView;

    public final AppCompatTextView title;

    private FmtAppPrivacyDialogFragmentBinding(FrameLayout frameLayout, AppCompatTextView agreeView, AppCompatTextView contentView, ScrollView scrollView, AppCompatTextView hintView, AppCompatTextView refuseView, AppCompatTextView titleView) {
        this.rootView = frameLayout;
        this.agree = agreeView;
        this.content = contentView;
        this.contentLayout = scrollView;
        this.hint = hintView;
        this.refuse = refuseView;
        this.title = titleView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static FmtAppPrivacyDialogFragmentBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static FmtAppPrivacyDialogFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToParent is not forwarded; the view is inflated detached and added by addView
        // below only if requested, so viewGroup may be null only when attachToParent is false.
        View inflated = layoutInflater.inflate(R.layout.fmt_app_privacy_dialog_fragment, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflated);
        }
        return bind(inflated);
    }

    public static FmtAppPrivacyDialogFragmentBinding bind(View view) {
        // id of the view currently being looked up, reported if it is missing
        int missingId = R.id.agree;
        AppCompatTextView agreeView = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.agree);
        if (agreeView != null) {
            missingId = R.id.content;
            AppCompatTextView contentView = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.content);
            if (contentView != null) {
                missingId = R.id.content_layout;
                ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(view, R.id.content_layout);
                if (scrollView != null) {
                    // Each lookup records its id in missingId first; if agree, content and
                    // content_layout are found but hint is not, the nesting falls through with
                    // missingId equal to R.id.hint and the message names hint.
                    missingId = R.id.hint;
                    AppCompatTextView hintView = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.hint);
                    if (hintView != null) {
                        missingId = R.id.refuse;
                        AppCompatTextView refuseView = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.refuse);
                        if (refuseView != null) {
                            missingId = R.id.title;
                            AppCompatTextView titleView = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.title);
                            if (titleView != null) {
                                // Reached only when all six lookups returned non-null; the cast
                                // assumes the layout's root is a FrameLayout.
                                return new FmtAppPrivacyDialogFragmentBinding((FrameLayout) view, agreeView, contentView, scrollView, hintView, refuseView, titleView);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }
}
