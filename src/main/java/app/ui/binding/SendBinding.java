/*
 * Binds the send layout, whose ConstraintLayout root holds one required text view with ID send,
 * exposed as popupAction. inflate and inflateWithParent inflate the layout and pass the view to
 * bind, which throws a NullPointerException naming the ID if that child is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class SendBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final ConstraintLayout root;

    /**
     * Holds the view found under ID send; the field name does not follow the ID, so search for ID
     * send when matching it to the layout.
     */
    @androidx.annotation.NonNull
    public final TextView popupAction;

    private SendBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
            @androidx.annotation.NonNull TextView send) {
        this.root = rootView;
        this.popupAction = send;
    }

    @androidx.annotation.NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static SendBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static SendBinding inflateWithParent(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        final View root =  inflater.inflate(AppResources.Layout.send, parent, false);
        // Attaching here rather than through inflate keeps bind working on the inflated root
        // itself; with attachToRoot true, inflate would return parent instead.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static SendBinding bind(@androidx.annotation.NonNull View rootView) {
        int id = AppResources.Id.send;
        missingId: {
        final TextView send = ViewBindings.findChildViewById(rootView, id);
        if (send == null) {
            break missingId;
        }

        return new SendBinding((ConstraintLayout) rootView, send);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
