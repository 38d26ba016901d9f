/*
 * Binds a layout rooted in a ScrollView that holds one required TextView. inflate inflates and
 * optionally attaches the root, then bind looks up the single child, returning the binding or
 * throwing a NullPointerException naming the id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class OfflineStreamBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView offlineStreamText;

    private OfflineStreamBinding(@NonNull ScrollView rootView,
            @NonNull TextView offlineStreamText) {
        this.rootView = rootView;
        this.offlineStreamText = offlineStreamText;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static OfflineStreamBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OfflineStreamBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the ScrollView as the returned view even when a parent is
        // given.
        View root = inflater.inflate(AppResources.Layout2.b0, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OfflineStreamBinding bind(@NonNull View rootView) {
        // With only one child to find, a direct null check replaces the labelled block used for
        // multiple lookups.
        int id = AppResources.Id.R7;
        TextView offlineStreamText = ViewBindings.findChildViewById(rootView, id);
        if (offlineStreamText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root must be a ScrollView; any other root type throws ClassCastException after the
        // lookup succeeds.
        return new OfflineStreamBinding((ScrollView) rootView, offlineStreamText);
    }
}
