/*
 * Binds a list panel whose root is a NestedScrollView and which embeds a checkable row. bind finds
 * a title TextView, a RecyclerView, a CheckedTextView, an ImageView and a footer LinearLayout. It
 * wraps the embedded row by calling CheckableItemBinding.bind on the child with id Y0, so that
 * row's children are checked too. The private constructor stores everything in public fields, and
 * inflate creates the layout, attaches it when asked, and then binds it.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import resources.AppResourceIds;

public final class ListPanelBinding implements ViewBinding {

    @NonNull
    private final NestedScrollView root;

    /**
     * A nested binding rather than a view; the row's widgets are reached through it, for example
     * itemBinding.toggleView.
     */
    @NonNull
    public final CheckableItemBinding itemBinding;

    @NonNull
    public final CheckedTextView checkedItem;

    @NonNull
    public final LinearLayout footer;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextView titleText;

    private ListPanelBinding(@NonNull NestedScrollView rootView, @NonNull TextView titleText,
        @NonNull NestedScrollView scrollView, @NonNull CheckableItemBinding itemBinding,
        @NonNull RecyclerView recyclerView, @NonNull CheckedTextView checkedItem,
        @NonNull ImageView iconView, @NonNull LinearLayout footer) {
        this.root = rootView;
        this.itemBinding = itemBinding;
        this.checkedItem = checkedItem;
        this.footer = footer;
        this.iconView = iconView;
        this.recyclerView = recyclerView;
        this.scrollView = scrollView;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    @NonNull
    public static ListPanelBinding bind(@NonNull View view) {
        int id;
        missingId: {
            id = AppResourceIds.id.k;
            TextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText == null) {
                break missingId;
            }

            // The cast happens only after the title lookup succeeds. If the root has the wrong
            // type and the title is also missing, the missing-view error wins.
            NestedScrollView scrollView = (NestedScrollView) view;

            id = AppResourceIds.id.Y0;
            // Typed as a plain View because only its id is needed here; the nested bind does the
            // casting.
            View _item = ViewBindings.findChildViewById(view, id);
            if (_item == null) {
                break missingId;
            }
            // If the row is found but one of its own children is missing,
            // CheckableItemBinding.bind throws its own NullPointerException naming the inner id.
            // Nothing catches it here, so the lookups below never run.
            CheckableItemBinding itemBinding = CheckableItemBinding.bind(_item);

            // H3 is the same id constant ConstraintPanelBinding uses for its RecyclerView; each
            // bind searches under its own root view.
            id = AppResourceIds.id.H3;
            RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = AppResourceIds.id.D5;
            CheckedTextView checkedItem = ViewBindings.findChildViewById(view, id);
            if (checkedItem == null) {
                break missingId;
            }

            id = AppResourceIds.id.F5;
            ImageView iconView = ViewBindings.findChildViewById(view, id);
            if (iconView == null) {
                break missingId;
            }

            id = AppResourceIds.id.A6;
            LinearLayout footer = ViewBindings.findChildViewById(view, id);
            if (footer == null) {
                break missingId;
            }

            // scrollView is passed as both root and scrollView, so getRoot and the field return
            // the same view.
            return new ListPanelBinding(scrollView, titleText, scrollView,
                itemBinding, recyclerView, checkedItem, iconView, footer);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ListPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListPanelBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives layout parameters only; attachment is left to the addView below, which
        // requires a non-null parent.
        View root = inflater.inflate(AppResourceIds.layout.U, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
