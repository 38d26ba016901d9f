/*
 * Binds a layout rooted in a LinearLayout that contains a RecyclerView and an included sub-layout.
 * The sub-layout is exposed as its own PlainLayoutBinding rather than as a raw view. inflate
 * always goes through bind, which finds the included view by id, wraps it with
 * PlainLayoutBinding.bind, then finds the RecyclerView. If any id is missing, bind throws naming
 * the first one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class MessageListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final PlainLayoutBinding emptyView;

    @NonNull
    public final RecyclerView messageList;

    private MessageListBinding(@NonNull LinearLayout root, @NonNull PlainLayoutBinding emptyView,
            @NonNull RecyclerView messageList) {
        this.root = root;
        this.emptyView = emptyView;
        this.messageList = messageList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static MessageListBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a container, so no parent layout params are applied and the root is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MessageListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppResources.Layout2.message_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MessageListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = AppResources.Id.empty_view;
            // Looked up as a plain View because the field is a nested binding; the view's concrete
            // type is left to PlainLayoutBinding.bind.
            View viewEmptyView = ViewBindings.findChildViewById(rootView, id);
            if (viewEmptyView == null) {
                break missingId;
            }
            // Built before message_list is searched, so this call runs even when the list later
            // turns out to be missing and the method throws.
            PlainLayoutBinding emptyView = PlainLayoutBinding.bind(viewEmptyView);

            id = AppResources.Id.message_list;
            RecyclerView messageList = ViewBindings.findChildViewById(rootView, id);
            if (messageList == null) {
                break missingId;
            }

            return new MessageListBinding((LinearLayout) rootView, emptyView, messageList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
