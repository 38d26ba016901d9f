/*
 * Holds the four required views of the send_comment layout: a send Button, a comment EditText, a
 * close ImageButton and a title TextView inside a LinearLayout root. inflate creates the tree, may
 * attach it, and passes it to bind. bind finds the children in that order and builds the holder
 * only if all are present.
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

public final class SendCommentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button sendButton;

    @NonNull
    public final EditText commentEdit;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final TextView titleView;

    private SendCommentBinding(@NonNull LinearLayout rootView, @NonNull Button btSend,
            @NonNull EditText etComment, @NonNull ImageButton ibClose,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.sendButton = btSend;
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
    public static SendCommentBinding bind(@NonNull View rootView) {
        String missingId;
        // id is updated before each lookup. After a failed lookup falls through the nested ifs, it
        // holds exactly the id that was not found.
        int id;
        id = R.id.bt_send;
        Button sendButton = ViewBindings.findChildViewById(rootView, id);
        if (sendButton != null) {
            id = R.id.et_comment;
            EditText commentEdit = ViewBindings.findChildViewById(rootView, id);
            if (commentEdit != null) {
                id = R.id.ib_close;
                ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
                if (closeButton != null) {
                    id = R.id.tv_title;
                    TextView titleView = ViewBindings.findChildViewById(rootView, id);
                    if (titleView != null) {
                        return new SendCommentBinding((LinearLayout) rootView, sendButton, commentEdit, closeButton, titleView);
                    }
                }
            }
        }
        // Example: bt_send is present but et_comment is missing. Then id is R.id.et_comment, and
        // the message reads "Missing required view with ID:" followed by its full resource name.
        // ib_close and tv_title are never looked up.
        missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SendCommentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SendCommentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only lends layout parameters here. When attachToParent is true, addView below
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.send_comment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
