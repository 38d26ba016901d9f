/*
 * Binds the error_view layout, whose root is a NestedScrollView, together with a TextView named
 * icon found beneath it. inflate creates the tree and passes it to bind, which either returns the
 * binding or throws when the icon is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ErrorViewBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final TextView icon;

    @NonNull
    public final NestedScrollView layout;

    private ErrorViewBinding(@NonNull NestedScrollView rootView, @NonNull TextView icon,
                             @NonNull NestedScrollView layout) {
        this.rootView = rootView;
        this.icon = icon;
        this.layout = layout;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ErrorViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ErrorViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        // Inflating against parent without attaching lets the inflater size the root for that
        // parent. Attachment, when asked for, happens through addView, which needs parent to be
        // non-null.
        View root = inflater.inflate(AppResources.Layout2.error_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ErrorViewBinding bind(@NonNull View rootView) {
        int iconId = AppResources.Id.icon;
        TextView icon = ViewBindings.findChildViewById(rootView, iconId);
        if (icon == null) {
            String missingId = rootView.getResources().getResourceName(iconId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root itself serves as layout, so rootView and layout refer to one object. A root of
        // another type fails here with ClassCastException after the icon was found.
        NestedScrollView layout = (NestedScrollView) rootView;

        return new ErrorViewBinding(layout, icon, layout);
    }
}
