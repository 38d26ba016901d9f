/*
 * Wraps the detail_bottom layout: a NestedScrollView root holding three text views and a
 * LinearLayout, each looked up by id in bind. Inflating always goes through bind, so a binding
 * exists only when all four views were found. A missing view raises a NullPointerException with
 * its resource name, and a root of any type other than NestedScrollView fails the final cast.
 * Callers reach the scroll container through getRoot and the controls through the public final
 * fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class DetailBottomBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final TextView delete;

    @NonNull
    public final TextView edit;

    /**
     * Looked up under the ll_bottom id; the constructor takes it as llBottom and stores it here
     * under a different name.
     */
    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final TextView suspend;

    private DetailBottomBinding(@NonNull final NestedScrollView rootView, @NonNull final TextView delete,
                                @NonNull final TextView edit, @NonNull final LinearLayout llBottom,
                                @NonNull final TextView suspend) {
        this.rootView = rootView;
        this.delete = delete;
        this.edit = edit;
        this.bottomLayout = llBottom;
        this.suspend = suspend;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DetailBottomBinding inflate(@NonNull final LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attachment; the caller adds
        // getRoot to a container later.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DetailBottomBinding inflate(@NonNull final LayoutInflater inflater,
                                              @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflates without attaching even if attachToParent is true, so bind receives the layout
        // root itself. The manual addView that follows needs a non-null parent.
        final View root = inflater.inflate(AppResources.Layout2.detail_bottom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DetailBottomBinding bind(@NonNull final View rootView) {
        // Each lookup has its own null check, so the first missing view in this order (delete,
        // edit, ll_bottom, suspend) is the one reported.
        final TextView delete = ViewBindings.findChildViewById(rootView, AppResources.Id.delete);
        if (delete == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.delete)));
        }
        final TextView edit = ViewBindings.findChildViewById(rootView, AppResources.Id.edit);
        if (edit == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.edit)));
        }
        final LinearLayout llBottom = ViewBindings.findChildViewById(rootView, AppResources.Id.ll_bottom);
        if (llBottom == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.ll_bottom)));
        }
        final TextView suspend = ViewBindings.findChildViewById(rootView, AppResources.Id.suspend);
        if (suspend == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.suspend)));
        }
        return new DetailBottomBinding((NestedScrollView) rootView, delete, edit, llBottom, suspend);
    }
}
