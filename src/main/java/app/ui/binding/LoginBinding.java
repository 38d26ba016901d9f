/*
 * Wraps a login screen rooted in a NestedScrollView and exposes five required children: three
 * TextViews and two linear containers, llBottom and llTop, of different classes. The
 * three-argument factory is called inflateWithParent, and inflate forwards to it with a null
 * parent. Both paths end in bind. bind checks the five ids in order and returns a binding only
 * when every child is found, so the public fields can be used without null checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class LoginBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final TextView fingerprint;

    @NonNull
    public final TextView forgot;

    @NonNull
    public final LinearLayout llBottom;

    @NonNull
    public final LinearLayoutCompat llTop;

    @NonNull
    public final TextView signup;

    private LoginBinding(@NonNull NestedScrollView rootView, @NonNull TextView fingerprint,
            @NonNull TextView forgot, @NonNull LinearLayout llBottom,
            @NonNull LinearLayoutCompat llTop, @NonNull TextView signup) {
        this.rootView = rootView;
        this.fingerprint = fingerprint;
        this.forgot = forgot;
        this.llBottom = llBottom;
        this.llTop = llTop;
        this.signup = signup;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the inflated root has no container layout params and is not attached
        // anywhere.
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static LoginBinding inflateWithParent(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is not allowed to attach, so the returned view is always the
        // NestedScrollView root. The optional addView below is the only place it is attached to
        // parent.
        View root = inflater.inflate(AppResources.Layout2.c0, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = AppResources.Id.u3;
            TextView fingerprint = ViewBindings.findChildViewById(rootView, id);
            if (fingerprint == null) {
                break missingId;
            }

            id = AppResources.Id.z3;
            TextView forgot = ViewBindings.findChildViewById(rootView, id);
            if (forgot == null) {
                break missingId;
            }

            id = AppResources.Id.j6;
            // llBottom must be a plain LinearLayout and llTop a LinearLayoutCompat. The generic
            // lookup casts to the local's type, so swapping these classes in the layout throws
            // ClassCastException instead of the missing-view exception.
            LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
            if (llBottom == null) {
                break missingId;
            }

            id = AppResources.Id.q6;
            LinearLayoutCompat llTop = ViewBindings.findChildViewById(rootView, id);
            if (llTop == null) {
                break missingId;
            }

            id = AppResources.Id.xa;
            TextView signup = ViewBindings.findChildViewById(rootView, id);
            if (signup == null) {
                break missingId;
            }

            // Built only after all five lookups succeed. The root must be a NestedScrollView, or
            // the cast fails.
            return new LoginBinding((NestedScrollView) rootView, fingerprint, forgot, llBottom,
                    llTop, signup);
        }
        // If fingerprint and forgot resolve but llBottom does not, id equals AppResources.Id.j6
        // and its resource name is reported; later lookups are never attempted.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
