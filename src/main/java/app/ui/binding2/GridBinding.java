/*
 * Gives typed access to a grid of six image slots under a TableLayout root. bind checks the slots
 * from one to six and stops at the first missing one, throwing a NullPointerException that names
 * its resource. The root view also serves as tableView. Both inflate overloads load the grid
 * layout and pass the result through bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class GridBinding implements ViewBinding {
    /**
     * This holds the same TableLayout object as tableView, because bind passes the root for both.
     */
    @NonNull
    private final TableLayout rootLayout;

    @NonNull
    public final ImageView slotIcon1;

    @NonNull
    public final ImageView slotIcon2;

    @NonNull
    public final ImageView slotIcon3;

    @NonNull
    public final ImageView slotIcon4;

    @NonNull
    public final ImageView slotIcon5;

    @NonNull
    public final ImageView slotIcon6;

    /**
     * This is not looked up by id: bind stores the root view itself here, so it is the object
     * getRoot returns.
     */
    @NonNull
    public final TableLayout tableView;

    private GridBinding(@NonNull TableLayout rootLayout, @NonNull TableLayout tableView,
            @NonNull ImageView slotIcon1, @NonNull ImageView slotIcon2,
            @NonNull ImageView slotIcon3, @NonNull ImageView slotIcon4,
            @NonNull ImageView slotIcon5, @NonNull ImageView slotIcon6) {
        this.rootLayout = rootLayout;
        this.tableView = tableView;
        this.slotIcon1 = slotIcon1;
        this.slotIcon2 = slotIcon2;
        this.slotIcon3 = slotIcon3;
        this.slotIcon4 = slotIcon4;
        this.slotIcon5 = slotIcon5;
        this.slotIcon6 = slotIcon6;
    }

    @Override
    public @NonNull TableLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static GridBinding bind(@NonNull View view) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            // The cast runs before any lookup. A root of another type fails with
            // ClassCastException even when every slot exists.
            TableLayout tableView = (TableLayout) view;

            // Slots are searched in numeric order and the first break wins. If slots 2 and 5 are
            // both absent, the exception names slot_icon2.
            id = R.id.slot_icon1;
            ImageView slotIcon1 = ViewBindings.findChildViewById(view, id);
            if (slotIcon1 == null) {
                break missingId;
            }

            id = R.id.slot_icon2;
            ImageView slotIcon2 = ViewBindings.findChildViewById(view, id);
            if (slotIcon2 == null) {
                break missingId;
            }

            id = R.id.slot_icon3;
            ImageView slotIcon3 = ViewBindings.findChildViewById(view, id);
            if (slotIcon3 == null) {
                break missingId;
            }

            id = R.id.slot_icon4;
            ImageView slotIcon4 = ViewBindings.findChildViewById(view, id);
            if (slotIcon4 == null) {
                break missingId;
            }

            id = R.id.slot_icon5;
            ImageView slotIcon5 = ViewBindings.findChildViewById(view, id);
            if (slotIcon5 == null) {
                break missingId;
            }

            id = R.id.slot_icon6;
            ImageView slotIcon6 = ViewBindings.findChildViewById(view, id);
            if (slotIcon6 == null) {
                break missingId;
            }

            return new GridBinding(tableView, tableView, slotIcon1, slotIcon2, slotIcon3, slotIcon4,
                    slotIcon5, slotIcon6);
        }
        // This is reached only through a break. getResourceName turns the numeric id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static GridBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout parameters derived from a parent
        // and is not added to any hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GridBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false makes the returned View the grid root, not parent, so
        // bind always receives the TableLayout. When attachToParent is true, the root is added
        // afterwards, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.grid, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
