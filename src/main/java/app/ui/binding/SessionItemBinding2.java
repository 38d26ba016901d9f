package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

/**
 * Holds the views of the item layout. The root must be a RelativeLayout.
 */
public final class SessionItemBinding2 implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RadioButton check;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView you;

    private SessionItemBinding2(@NonNull RelativeLayout rootView, @NonNull RadioButton check,
                        @NonNull TextView name, @NonNull TextView you) {
        this.rootView = rootView;
        this.check = check;
        this.name = name;
        this.you = you;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SessionItemBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SessionItemBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                      boolean attachToParent) {
        // Inflated against parent only for layout params. attachToParent true with a null parent
        // throws NullPointerException at addView.
        View root = inflater.inflate(AppResources.Layout2.item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SessionItemBinding2 bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order check, name, you. The first null breaks out with id still
        // naming that view, so only the earliest missing one is reported.
        missingId:
        {
            id = AppResources.Id.check;
            RadioButton check = ViewBindings.findChildViewById(rootView, id);
            if (check == null) {
                break missingId;
            }

            id = AppResources.Id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = AppResources.Id.you;
            TextView you = ViewBindings.findChildViewById(rootView, id);
            if (you == null) {
                break missingId;
            }

            // The root is cast only after all three views are found, so a missing view wins over a
            // wrong root type.
            return new SessionItemBinding2((RelativeLayout) rootView, check, name, you);
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
