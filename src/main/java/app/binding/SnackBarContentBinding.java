/*
 * Provides typed access to the snack bar content layout, whose root is a
 * SimpleSnackBarContentLayout holding an action text and a message text. inflate inflates the
 * layout detached, adds the root to the parent on request and passes it to bind. bind resolves
 * action_text and then message_text, and throws a NullPointerException with the resource name of
 * the first one not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.file.widget.SimpleSnackBarContentLayout;

import com.galsario.remote.pad.v2.R;

public final class SnackBarContentBinding implements ViewBinding {
    @NonNull
    private final SimpleSnackBarContentLayout rootView;

    @NonNull
    public final TextView actionText;

    @NonNull
    public final TextView messageText;

    /**
     * Private, so instances come only from bind after both text views were found.
     */
    private SnackBarContentBinding(@NonNull SimpleSnackBarContentLayout rootView, @NonNull TextView actionText, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.actionText = actionText;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public SimpleSnackBarContentLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SnackBarContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SnackBarContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so the returned view is this layout's root, not the parent, before bind
        // casts it.
        View root = inflater.inflate(R.layout.snack_bar_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SnackBarContentBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its ID for the error message.
        int id;
        // If action_text is missing, id still equals R.id.action_text at the break and
        // message_text is never looked up.
        missingId: {
            id = R.id.action_text;
            TextView actionText = ViewBindings.findChildViewById(rootView, id);
            if (actionText == null) {
                break missingId;
            }

            id = R.id.message_text;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            return new SnackBarContentBinding((SimpleSnackBarContentLayout) rootView, actionText,
                    messageText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
