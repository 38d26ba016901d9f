/*
 * Binds the splash_logo layout: a ConstraintLayout root holding one image view. inflate creates
 * the tree and hands the root to bind, which finds the image by its splash_logo id. A missing
 * image ends bind with a NullPointerException naming that resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class SplashLogoBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView splashLogo;

    private SplashLogoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView splashLogo) {
        this.rootView = rootView;
        this.splashLogo = splashLogo;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SplashLogoBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing required view.
        int id;
        // With a single lookup, a break can only leave id as R.id.splash_logo.
        missingId: {
            id = R.id.splash_logo;
            ImageView splashLogo = ViewBindings.findChildViewById(rootView, id);
            if (splashLogo == null) {
                break missingId;
            }

            // Cast to ConstraintLayout, which throws ClassCastException if the root is of another
            // class.
            return new SplashLogoBinding((ConstraintLayout) rootView, splashLogo);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SplashLogoBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is neither attached nor given container-derived layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SplashLogoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only shapes the layout params here. Attachment happens below when requested, and
        // then parent must not be null.
        View root = inflater.inflate(R.layout.splash_logo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
