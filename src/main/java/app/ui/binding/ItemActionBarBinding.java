/*
 * Binds the item_action_bar layout: a LinearLayout root with six ImageButtons beneath it. inflate
 * produces the tree and calls bind, which looks up each button in a fixed order. bind either
 * returns a binding holding all of them or throws, naming the first one not found. All references
 * are final and set once in the private constructor, and the container field is the root itself
 * rather than a separate child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ItemActionBarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton actionChat;

    @NonNull
    public final ImageButton actionCmd;

    @NonNull
    public final ImageButton actionConnect;

    @NonNull
    public final ImageButton actionDetail;

    @NonNull
    public final ImageButton actionFavorite;

    @NonNull
    public final ImageButton actionFileTransfer;

    /**
     * Same object as rootView; bind casts the root rather than looking this up by id.
     */
    @NonNull
    public final LinearLayout itemActionContainer;

    private ItemActionBarBinding(@NonNull LinearLayout rootView, @NonNull ImageButton actionChat,
                                 @NonNull ImageButton actionCmd, @NonNull ImageButton actionConnect,
                                 @NonNull ImageButton actionDetail, @NonNull ImageButton actionFavorite,
                                 @NonNull ImageButton actionFileTransfer,
                                 @NonNull LinearLayout itemActionContainer) {
        this.rootView = rootView;
        this.actionChat = actionChat;
        this.actionCmd = actionCmd;
        this.actionConnect = actionConnect;
        this.actionDetail = actionDetail;
        this.actionFavorite = actionFavorite;
        this.actionFileTransfer = actionFileTransfer;
        this.itemActionContainer = itemActionContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemActionBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemActionBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        // parent lets the inflater create layout params suited to it while attachment is deferred.
        // With attachToParent true the parent must not be null, since addView is called on it
        // directly.
        View root = inflater.inflate(AppResources.Layout2.item_action_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemActionBarBinding bind(@NonNull View rootView) {
        // Each lookup stores its id here before searching, so after a break it identifies the view
        // that was missing. If action_cmd and action_detail are both absent, the error names
        // action_cmd, because the search stops at the first null.
        int id;
        missingId:
        {
            id = AppResources.Id.action_chat;
            ImageButton actionChat = ViewBindings.findChildViewById(rootView, id);
            if (actionChat == null) {
                break missingId;
            }

            id = AppResources.Id.action_cmd;
            ImageButton actionCmd = ViewBindings.findChildViewById(rootView, id);
            if (actionCmd == null) {
                break missingId;
            }

            id = AppResources.Id.action_connect;
            ImageButton actionConnect = ViewBindings.findChildViewById(rootView, id);
            if (actionConnect == null) {
                break missingId;
            }

            id = AppResources.Id.action_detail;
            ImageButton actionDetail = ViewBindings.findChildViewById(rootView, id);
            if (actionDetail == null) {
                break missingId;
            }

            id = AppResources.Id.action_favorite;
            ImageButton actionFavorite = ViewBindings.findChildViewById(rootView, id);
            if (actionFavorite == null) {
                break missingId;
            }

            id = AppResources.Id.action_file_transfer;
            ImageButton actionFileTransfer = ViewBindings.findChildViewById(rootView, id);
            if (actionFileTransfer == null) {
                break missingId;
            }

            // No id lookup is needed for the container because the root is reused. A root that is
            // not a LinearLayout fails this cast with ClassCastException, but only after all six
            // buttons were found.
            LinearLayout itemActionContainer = (LinearLayout) rootView;

            return new ItemActionBarBinding((LinearLayout) rootView, actionChat, actionCmd, actionConnect,
                    actionDetail, actionFavorite, actionFileTransfer, itemActionContainer);
        }

        // getResourceName turns the numeric id into its resource name so the exception message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
