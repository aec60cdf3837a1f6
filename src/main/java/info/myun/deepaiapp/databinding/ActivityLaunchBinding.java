/*
 * Wraps the activity_launch layout, a FrameLayout root holding an AppCompatImageView with id
 * launcher, which bind finds once and keeps in a public field. Both inflate overloads end in bind,
 * so the lookup and its failure rule apply on every path.
 */
package info.myun.deepaiapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.myun.deepaiapp.R;

public final class ActivityLaunchBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final AppCompatImageView launcher;

    private ActivityLaunchBinding(FrameLayout frameLayout, AppCompatImageView appCompatImageView) {
        this.rootView = frameLayout;
        this.launcher = appCompatImageView;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ActivityLaunchBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityLaunchBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing false lets a non-null viewGroup supply layout params while the addView below
        // does the attaching; with attachToParent true, viewGroup must not be null.
        View inflated = layoutInflater.inflate(R.layout.activity_launch, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflated);
        }
        return bind(inflated);
    }

    public static ActivityLaunchBinding bind(View view) {
        // Searches the children of view for the launcher id; a null result means the layout lacks
        // it, and the code throws instead of building a binding.
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.launcher);
        if (appCompatImageView != null) {
            return new ActivityLaunchBinding((FrameLayout) view, appCompatImageView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.launcher)));
    }
}
