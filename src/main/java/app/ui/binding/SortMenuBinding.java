/*
 * Binds the sort_menu layout: a ScrollView root holding one divider View and six CheckedTextView
 * entries. inflate creates the tree and hands its root to bind, which finds each child by id and
 * keeps it in a final public field. Callers can then read or change checked state through those
 * fields without further lookups. All seven children are required. The first one absent ends bind
 * with a NullPointerException naming its id, and nothing is returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class SortMenuBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    /**
     * Declared as a plain View, so any view class carrying the sort_by_divider id satisfies the
     * lookup.
     */
    @NonNull
    public final View sortByDivider;

    @NonNull
    public final CheckedTextView sortbyAscending;

    @NonNull
    public final CheckedTextView sortbyDescending;

    @NonNull
    public final CheckedTextView sortbyName;

    @NonNull
    public final CheckedTextView sortbyOs;

    @NonNull
    public final CheckedTextView sortbyStatus;

    @NonNull
    public final CheckedTextView sortbyTime;

    private SortMenuBinding(@NonNull ScrollView rootView, @NonNull View sortByDivider,
            @NonNull CheckedTextView sortbyAscending, @NonNull CheckedTextView sortbyDescending,
            @NonNull CheckedTextView sortbyName, @NonNull CheckedTextView sortbyOs,
            @NonNull CheckedTextView sortbyStatus, @NonNull CheckedTextView sortbyTime) {
        this.rootView = rootView;
        this.sortByDivider = sortByDivider;
        this.sortbyAscending = sortbyAscending;
        this.sortbyDescending = sortbyDescending;
        this.sortbyName = sortbyName;
        this.sortbyOs = sortbyOs;
        this.sortbyStatus = sortbyStatus;
        this.sortbyTime = sortbyTime;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static SortMenuBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing required view.
        int id;
        // Lookups run in field order, and id always holds the one just tried. If both sortby_os
        // and sortby_time were absent, the message names sortby_os, because the break happens
        // there before sortby_time is searched.
        missingId: {
            id = R.id.sort_by_divider;
            View sortByDivider = ViewBindings.findChildViewById(rootView, id);
            if (sortByDivider == null) {
                break missingId;
            }

            id = R.id.sortby_ascending;
            CheckedTextView sortbyAscending = ViewBindings.findChildViewById(rootView, id);
            if (sortbyAscending == null) {
                break missingId;
            }

            id = R.id.sortby_descending;
            CheckedTextView sortbyDescending = ViewBindings.findChildViewById(rootView, id);
            if (sortbyDescending == null) {
                break missingId;
            }

            id = R.id.sortby_name;
            CheckedTextView sortbyName = ViewBindings.findChildViewById(rootView, id);
            if (sortbyName == null) {
                break missingId;
            }

            id = R.id.sortby_os;
            CheckedTextView sortbyOs = ViewBindings.findChildViewById(rootView, id);
            if (sortbyOs == null) {
                break missingId;
            }

            id = R.id.sortby_status;
            CheckedTextView sortbyStatus = ViewBindings.findChildViewById(rootView, id);
            if (sortbyStatus == null) {
                break missingId;
            }

            id = R.id.sortby_time;
            CheckedTextView sortbyTime = ViewBindings.findChildViewById(rootView, id);
            if (sortbyTime == null) {
                break missingId;
            }

            // The root is cast to ScrollView only after every child is found. A root of another
            // class therefore fails here with ClassCastException, even though all seven lookups
            // succeeded.
            return new SortMenuBinding((ScrollView) rootView, sortByDivider, sortbyAscending,
                    sortbyDescending, sortbyName, sortbyOs, sortbyStatus, sortbyTime);
        }
        // Converts the stored numeric id into its package:type/entry resource name. The exception
        // message then shows which layout id was missing rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SortMenuBinding inflate(@NonNull LayoutInflater inflater) {
        // The one-argument form inflates with no parent. The root gets no container-derived layout
        // params and is not attached, so the caller must add it wherever it belongs.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SortMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is given to the inflater only so the root's layout params match that container.
        // Adding the view is left to the explicit addView below, which requires a non-null parent
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.sort_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
