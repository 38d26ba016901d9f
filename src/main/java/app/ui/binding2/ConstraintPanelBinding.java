/*
 * Binds a layout whose root is a ConstraintLayout. bind finds a required Button, RecyclerView and
 * TextView by id, looks up one more ConstraintLayout that may be absent, and passes them all to
 * the private constructor. The root view serves twice, as the private root returned by getRoot and
 * as the public contentLayout field. inflate creates the layout, adds it to the parent when asked,
 * and then binds it.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import resources.AppResourceIds;

public final class ConstraintPanelBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * The only field that may be null: its lookup in bind has no check, so callers must test it
     * before use.
     */
    @Nullable
    public final ConstraintLayout optionalLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView messageText;

    private ConstraintPanelBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
        @NonNull ConstraintLayout contentLayout, @Nullable ConstraintLayout optionalLayout,
        @NonNull RecyclerView recyclerView, @NonNull TextView messageText) {
        this.root = rootView;
        this.actionButton = actionButton;
        this.contentLayout = contentLayout;
        this.optionalLayout = optionalLayout;
        this.recyclerView = recyclerView;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ConstraintPanelBinding bind(@NonNull View view) {
        int id;
        missingId: {
            id = AppResourceIds.id.x;
            Button actionButton = ViewBindings.findChildViewById(view, id);
            if (actionButton == null) {
                break missingId;
            }

            // The root itself is taken as contentLayout, with no lookup. A root that is not a
            // ConstraintLayout throws ClassCastException here, after the button was already found.
            ConstraintLayout contentLayout = (ConstraintLayout) view;

            // Uses the id constant directly rather than the shared id variable, because a miss
            // here does not break and needs no error text.
            ConstraintLayout optionalLayout = ViewBindings.findChildViewById(view, AppResourceIds.id.s2);

            id = AppResourceIds.id.H3;
            RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = AppResourceIds.id.D4;
            TextView messageText = ViewBindings.findChildViewById(view, id);
            if (messageText == null) {
                break missingId;
            }

            return new ConstraintPanelBinding(contentLayout, actionButton, contentLayout,
                optionalLayout, recyclerView, messageText);
        }
        // id holds whichever of x, H3 or D4 was being looked up when the block was left; s2 can
        // never reach this message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ConstraintPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConstraintPanelBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters. The explicit addView below attaches the view
        // when asked, which requires a non-null parent.
        View root = inflater.inflate(AppResourceIds.layout.W, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
