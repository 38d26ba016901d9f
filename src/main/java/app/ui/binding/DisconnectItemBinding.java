/*
 * Wraps a ConstraintLayout row inflated from disconnect_item and keeps typed references to its
 * ImageView and name TextView, so callers do not have to look them up again. inflate builds the
 * view tree and hands it to bind. bind resolves each child by id and either returns a complete
 * instance or throws. No state is kept beyond the three final references, which the private
 * constructor sets once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class DisconnectItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView btDisconnect;

    @NonNull
    public final TextView tvName;

    private DisconnectItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btDisconnect,
                                  @NonNull TextView tvName) {
        this.rootView = rootView;
        this.btDisconnect = btDisconnect;
        this.tvName = tvName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DisconnectItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DisconnectItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // The parent is passed so the inflater can build layout params for it, but attachment is
        // left false and done by addView below. So attachToParent true needs a non-null parent.
        View root = inflater.inflate(AppResources.Layout2.disconnect_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DisconnectItemBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the last id tried, so breaking out reports the first missing view. If
        // both bt_disconnect and tv_name are absent, the message names bt_disconnect.
        missingId:
        {
            id = AppResources.Id.bt_disconnect;
            ImageView btDisconnect = ViewBindings.findChildViewById(rootView, id);
            if (btDisconnect == null) {
                break missingId;
            }

            id = AppResources.Id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the root is not a ConstraintLayout, even
            // after both children were found.
            return new DisconnectItemBinding((ConstraintLayout) rootView, btDisconnect, tvName);
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
