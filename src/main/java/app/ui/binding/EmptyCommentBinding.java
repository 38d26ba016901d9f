/*
 * Inflates or wraps the empty_comment layout and exposes its scrolling root, the empty_layout
 * container and the tv_comment text view as typed fields. inflate and inflateWithParent both end
 * in bind, and bind can also take a view that is already inflated. bind resolves each child by ID
 * and throws a NullPointerException naming the first ID it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class EmptyCommentBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final NestedScrollView root;

    @androidx.annotation.NonNull
    public final TextView comment;

    @androidx.annotation.NonNull
    public final LinearLayout emptyLayout;

    /**
     * Private, so instances come only from bind, after every required child has been found
     * non-null.
     */
    private EmptyCommentBinding(@androidx.annotation.NonNull NestedScrollView rootView,
            @androidx.annotation.NonNull LinearLayout emptyLayout, @androidx.annotation.NonNull TextView comment) {
        this.root = rootView;
        this.comment = comment;
        this.emptyLayout = emptyLayout;
    }

    @androidx.annotation.NonNull
    @Override
    public NestedScrollView getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static EmptyCommentBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static EmptyCommentBinding inflateWithParent(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is passed as false even when attaching, so the inflater uses parent only to
        // build layout params and the addView below does the actual attachment.
        final View root =  inflater.inflate(AppResources.Layout.empty_comment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static EmptyCommentBinding bind(@androidx.annotation.NonNull View rootView) {
        // id is reassigned before each lookup so that, when a lookup returns null, the throw after
        // the block reports that exact ID.
        int id = AppResources.Id.empty_layout;
        missingId: {
        final LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
        if (emptyLayout == null) {
            break missingId;
        }

        id = AppResources.Id.tv_comment;
        final TextView comment = ViewBindings.findChildViewById(rootView, id);
        if (comment == null) {
            break missingId;
        }

        // The cast assumes the layout's root is a NestedScrollView; any other root type throws
        // ClassCastException here.
        return new EmptyCommentBinding((NestedScrollView) rootView, emptyLayout, comment);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
