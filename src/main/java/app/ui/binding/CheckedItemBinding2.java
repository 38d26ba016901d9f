/*
 * Binds the checked_item2_constraint layout, whose ConstraintLayout root holds one required
 * CheckedTextView. inflate builds the tree and hands it to bind, which returns a binding or throws
 * if the name view is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class CheckedItemBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CheckedTextView name;

    private CheckedItemBinding2(@NonNull final ConstraintLayout rootView, @NonNull final CheckedTextView name) {
        this.rootView = rootView;
        this.name = name;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckedItemBinding2 inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CheckedItemBinding2 inflate(@NonNull final LayoutInflater inflater,
                                              @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The third argument stays false, so the inflater never attaches. Attachment happens only
        // through addView when asked, which then needs a non-null parent.
        final View root = inflater.inflate(AppResources.Layout2.checked_item2_constraint, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CheckedItemBinding2 bind(@NonNull final View rootView) {
        // getResourceName turns the numeric id into its resource name, so the error message reads
        // as a layout entry rather than a number.
        final CheckedTextView name = ViewBindings.findChildViewById(rootView, AppResources.Id.name);
        if (name == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.name)));
        }
        // The root must be a ConstraintLayout or this cast throws.
        return new CheckedItemBinding2((ConstraintLayout) rootView, name);
    }
}
