/*
 * Holds typed references to the four required views of the comment_dialog layout: a save Button, a
 * comment EditText, a close ImageButton and a title TextView under a LinearLayout root. inflate
 * builds the tree without attaching it, optionally adds it to a parent, then calls bind. bind
 * finds each child in a fixed order and builds the holder only if all four exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class CommentDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button saveButton;

    @NonNull
    public final EditText commentEdit;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final TextView titleView;

    private CommentDialogBinding(@NonNull LinearLayout rootView, @NonNull Button btSave,
            @NonNull EditText etComment, @NonNull ImageButton ibClose,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.saveButton = btSave;
        this.commentEdit = etComment;
        this.closeButton = ibClose;
        this.titleView = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommentDialogBinding bind(@NonNull View rootView) {
        String missingId;
        // id is reassigned before each lookup. When a lookup fails and control falls out of the
        // nested ifs, id still holds the id that was not found.
        int id;
        id = R.id.bt_save;
        Button saveButton = ViewBindings.findChildViewById(rootView, id);
        if (saveButton != null) {
            id = R.id.et_comment;
            EditText commentEdit = ViewBindings.findChildViewById(rootView, id);
            if (commentEdit != null) {
                id = R.id.ib_close;
                ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
                if (closeButton != null) {
                    id = R.id.tv_title;
                    TextView titleView = ViewBindings.findChildViewById(rootView, id);
                    if (titleView != null) {
                        return new CommentDialogBinding((LinearLayout) rootView, saveButton, commentEdit, closeButton, titleView);
                    }
                }
            }
        }
        // Example: bt_save and et_comment are found but ib_close is not. Then id equals
        // R.id.ib_close, and the message ends with that resource's full name, such as
        // package:id/ib_close. tv_title is never checked.
        missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static CommentDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommentDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // A given parent only lends layout parameters here. addView below does the attaching.
        View root = inflater.inflate(R.layout.comment_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
