/*
 * Binds the fmt_camera layout, a FrameLayout root holding a CameraView with id camera and an
 * AppCompatImageView with id takePicture, both exposed as public fields. bind finds the camera
 * first and then the image view, returning a binding only when both exist and otherwise throwing a
 * NullPointerException naming the first absent id.
 */
package info.myun.deepaiapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.otaliastudios.cameraview.CameraView;

import info.myun.deepaiapp.R;

public final class FmtCameraBinding implements ViewBinding {
    public final CameraView camera;

    private final FrameLayout rootView;

    public final AppCompatImageView takePicture;

    private FmtCameraBinding(FrameLayout frameLayout, CameraView cameraView, AppCompatImageView appCompatImageView) {
        this.rootView = frameLayout;
        this.camera = cameraView;
        this.takePicture = appCompatImageView;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static FmtCameraBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static FmtCameraBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflated without attaching so that the explicit addView decides it; when attachToParent
        // is true, viewGroup must not be null.
        View inflated = layoutInflater.inflate(R.layout.fmt_camera, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflated);
        }
        return bind(inflated);
    }

    public static FmtCameraBinding bind(View view) {
        // id of the view currently being looked up, reported if it is missing
        int missingId = R.id.camera;
        CameraView cameraView = (CameraView) ViewBindings.findChildViewById(view, R.id.camera);
        if (cameraView != null) {
            // Updated only after the camera was found, so when camera is absent the exception
            // names camera even if takePicture is also missing.
            missingId = R.id.takePicture;
            AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.takePicture);
            if (appCompatImageView != null) {
                return new FmtCameraBinding((FrameLayout) view, cameraView, appCompatImageView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }
}
