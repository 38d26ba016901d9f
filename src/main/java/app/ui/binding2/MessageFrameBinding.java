/*
 * Binds a message layout under a FrameLayout root to its single TextView. If message_text is
 * absent, bind fails with a NullPointerException naming it. Both inflate and inflateWithParent end
 * in bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class MessageFrameBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootLayout;

    @NonNull
    public final TextView messageText;

    private MessageFrameBinding(@NonNull FrameLayout rootLayout, @NonNull TextView messageText) {
        this.rootLayout = rootLayout;
        this.messageText = messageText;
    }

    @Override
    public @NonNull FrameLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static MessageFrameBinding bind(@NonNull View view) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            // With one lookup, a failure can only report message_text. The cast to FrameLayout
            // runs only after the text view is found.
            id = R.id.message_text;
            TextView messageText = ViewBindings.findChildViewById(view, id);
            if (messageText == null) {
                break missingId;
            }

            return new MessageFrameBinding((FrameLayout) view, messageText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static MessageFrameBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent with no attach, so the frame takes only the layout parameters in
        // its own XML.
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static MessageFrameBinding inflateWithParent(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the message_frame root rather than parent.
        // Adding it by hand needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.message_frame, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
