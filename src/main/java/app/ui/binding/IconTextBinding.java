/*
 * Binds the icon_text layout, a ConstraintLayout holding an ImageView with id icon and a TextView
 * with id text. Inflation always ends in bind, which throws a NullPointerException naming a
 * missing id and otherwise returns the binding with both views set.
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

public final class IconTextBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView text;

    private IconTextBinding(@NonNull final ConstraintLayout rootView, @NonNull final ImageView icon,
                            @NonNull final TextView text) {
        this.rootView = rootView;
        this.icon = icon;
        this.text = text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IconTextBinding inflate(@NonNull final LayoutInflater inflater) {
        // Inflates detached, with no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IconTextBinding inflate(@NonNull final LayoutInflater inflater,
                                          @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The inflater never attaches; addView does it when requested and then needs parent to be
        // non-null.
        final View root = inflater.inflate(AppResources.Layout2.icon_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IconTextBinding bind(@NonNull final View rootView) {
        // icon is checked before text, so if both are missing the message names icon.
        final ImageView icon = ViewBindings.findChildViewById(rootView, AppResources.Id.icon);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().
                    getResourceName(AppResources.Id.icon)));
        }
        final TextView text = ViewBindings.findChildViewById(rootView, AppResources.Id.text);
        if (text == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().
                    getResourceName(AppResources.Id.text)));
        }
        // The root must be a ConstraintLayout; any other type throws ClassCastException here.
        return new IconTextBinding((ConstraintLayout) rootView, icon, text);
    }
}
