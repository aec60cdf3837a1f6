/*
 * Binds the activity_main layout, a FrameLayout root holding a FragmentContainerView (container)
 * and an AppCompatImageView (launcher). bind looks the two children up in a fixed order and either
 * returns a binding holding both or throws, naming the first one not found. The inflate overloads
 * only create the view tree and delegate to bind.
 */
package info.myun.deepaiapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.myun.deepaiapp.R;

public final class ActivityMainBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final FragmentContainerView container;

    public final AppCompatImageView launcher;

    private ActivityMainBinding(FrameLayout frameLayout, FragmentContainerView fragmentContainerView,
            AppCompatImageView appCompatImageView) {
        this.rootView = frameLayout;
        this.container = fragmentContainerView;
        this.launcher = appCompatImageView;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The parent serves only for layout params at inflation; attaching happens through addView
     * when attachToParent is true, which then needs a non-null viewGroup.
     */
    public static ActivityMainBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflated = layoutInflater.inflate(R.layout.activity_main, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflated);
        }
        return bind(inflated);
    }

    public static ActivityMainBinding bind(View view) {
        // id of the view currently being looked up, reported if it is missing
        int missingId = R.id.container;
        FragmentContainerView fragmentContainerView = (FragmentContainerView) ViewBindings.findChildViewById(view, R.id.container);
        if (fragmentContainerView != null) {
            // Set before the second lookup so the message matches it: with container present but
            // launcher absent, missingId ends as R.id.launcher and the exception names launcher.
            missingId = R.id.launcher;
            AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.launcher);
            if (appCompatImageView != null) {
                return new ActivityMainBinding((FrameLayout) view, fragmentContainerView, appCompatImageView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }
}
