/*
 * Binds the activity_camera layout, whose root is itself a FragmentContainerView, so rootView and
 * content refer to the same view. inflate builds the view tree and hands it to bind, which wraps
 * the root without looking up any child.
 */
package info.myun.deepaiapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import info.myun.deepaiapp.R;

import java.util.Objects;

public final class ActivityCameraBinding implements ViewBinding {
    private final FragmentContainerView rootView;

    public final FragmentContainerView content;

    private ActivityCameraBinding(FragmentContainerView root,
            FragmentContainerView contentView) {
        this.rootView = root;
        this.content = contentView;
    }

    @Override
    public FragmentContainerView getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is not
     * attached anywhere.
     */
    public static ActivityCameraBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityCameraBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflated = layoutInflater.inflate(R.layout.activity_camera, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflated);
        }
        return bind(inflated);
    }

    public static ActivityCameraBinding bind(View view) {
        // A null view fails here with a NullPointerException whose message is rootView; a non-null
        // view of another type fails at the cast below.
        Objects.requireNonNull(view, "rootView");
        FragmentContainerView fragmentContainerView = (FragmentContainerView) view;
        return new ActivityCameraBinding(fragmentContainerView, fragmentContainerView);
    }
}
