/*
 * Binds a panel with a HorizontalListView and left and right arrow images, under a LinearLayout
 * root. bind finds the list first, then the two arrows, and on the first miss throws a message
 * naming that id. The root serves as both rootLayout and panelLayout. Both inflate overloads load
 * list_panel2 and route it through bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

import com.galsario.remote.xpad.bar.HorizontalListView;

public final class ListPanelBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final ImageView leftArrow;

    @NonNull
    public final HorizontalListView listView;

    /**
     * This is not a child lookup: bind fills it with the root view, so it is the same object
     * getRoot returns.
     */
    @NonNull
    public final LinearLayout panelLayout;

    @NonNull
    public final ImageView rightArrow;

    private ListPanelBinding2(@NonNull LinearLayout rootLayout, @NonNull HorizontalListView listView,
            @NonNull ImageView leftArrow, @NonNull ImageView rightArrow,
            @NonNull LinearLayout panelLayout) {
        this.rootLayout = rootLayout;
        this.listView = listView;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
        this.panelLayout = panelLayout;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ListPanelBinding2 bind(@NonNull View view) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.list_view;
            // The generic lookup casts to the custom HorizontalListView type at this assignment. A
            // different widget under list_view throws ClassCastException here rather than reaching
            // the break.
            HorizontalListView listView = ViewBindings.findChildViewById(view, id);
            if (listView == null) {
                break missingId;
            }

            id = R.id.left_arrow;
            ImageView leftArrow = ViewBindings.findChildViewById(view, id);
            if (leftArrow == null) {
                break missingId;
            }

            id = R.id.right_arrow;
            ImageView rightArrow = ViewBindings.findChildViewById(view, id);
            if (rightArrow == null) {
                break missingId;
            }

            // The root is cast twice, here and in the constructor call. Both casts give the same
            // object, so panelLayout and rootLayout always match.
            LinearLayout panelLayout = (LinearLayout) view;

            return new ListPanelBinding2((LinearLayout) view, listView, leftArrow, rightArrow,
                    panelLayout);
        }
        // After a break, id holds list_view, left_arrow or right_arrow, whichever was searched
        // last.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ListPanelBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListPanelBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the list_panel2 root rather than parent, and
        // bind casts that root. When attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.list_panel2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
