/*
 * Exposes a sort-options panel rooted in a ScrollView: a divider typed as a plain View, six
 * CheckedTextViews and a submit Button, all required. inflate inflates the layout without
 * attaching, optionally adds it to a parent, and passes the root to bind. bind resolves the eight
 * children in a fixed order through one labelled block. It returns the binding only when every
 * lookup is non-null; otherwise it throws a NullPointerException naming the first id that was
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class SortOptionsBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    /**
     * Typed as View, so any view class with this id satisfies the lookup. The CheckedTextView
     * fields below require that exact type or a subclass.
     */
    @NonNull
    public final View sortByDivider;

    @NonNull
    public final CheckedTextView sortbyAscending;

    @NonNull
    public final CheckedTextView sortbyDescending;

    @NonNull
    public final CheckedTextView sortbyFavorites;

    @NonNull
    public final CheckedTextView sortbyName;

    @NonNull
    public final CheckedTextView sortbyOs;

    @NonNull
    public final CheckedTextView sortbyStatus;

    @NonNull
    public final Button submitButton;

    private SortOptionsBinding(@NonNull ScrollView rootView, @NonNull View sortByDivider,
            @NonNull CheckedTextView sortbyAscending, @NonNull CheckedTextView sortbyDescending,
            @NonNull CheckedTextView sortbyFavorites, @NonNull CheckedTextView sortbyName,
            @NonNull CheckedTextView sortbyOs, @NonNull CheckedTextView sortbyStatus,
            @NonNull Button submitButton) {
        this.rootView = rootView;
        this.sortByDivider = sortByDivider;
        this.sortbyAscending = sortbyAscending;
        this.sortbyDescending = sortbyDescending;
        this.sortbyFavorites = sortbyFavorites;
        this.sortbyName = sortbyName;
        this.sortbyOs = sortbyOs;
        this.sortbyStatus = sortbyStatus;
        this.submitButton = submitButton;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static SortOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent, so no container layout params are applied and the root
        // stays detached until the caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SortOptionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false guarantees the ScrollView, not the parent, is what bind
        // receives.
        View root = inflater.inflate(AppResources.Layout2.a2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SortOptionsBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // Lookups follow constructor order, and id is overwritten before each one. After a
            // break, it therefore identifies the single view that failed, not any later one.
            id = AppResources.Id.sort_by_divider;
            View sortByDivider = ViewBindings.findChildViewById(rootView, id);
            if (sortByDivider == null) {
                break missingId;
            }

            id = AppResources.Id.Ga;
            // The generic lookup casts to CheckedTextView; a view with this id of another class
            // throws ClassCastException here, not the missing-view exception.
            CheckedTextView sortbyAscending = ViewBindings.findChildViewById(rootView, id);
            if (sortbyAscending == null) {
                break missingId;
            }

            id = AppResources.Id.Ha;
            CheckedTextView sortbyDescending = ViewBindings.findChildViewById(rootView, id);
            if (sortbyDescending == null) {
                break missingId;
            }

            id = AppResources.Id.Ia;
            CheckedTextView sortbyFavorites = ViewBindings.findChildViewById(rootView, id);
            if (sortbyFavorites == null) {
                break missingId;
            }

            id = AppResources.Id.Ja;
            CheckedTextView sortbyName = ViewBindings.findChildViewById(rootView, id);
            if (sortbyName == null) {
                break missingId;
            }

            id = AppResources.Id.Ka;
            CheckedTextView sortbyOs = ViewBindings.findChildViewById(rootView, id);
            if (sortbyOs == null) {
                break missingId;
            }

            id = AppResources.Id.La;
            CheckedTextView sortbyStatus = ViewBindings.findChildViewById(rootView, id);
            if (sortbyStatus == null) {
                break missingId;
            }

            // The submit button is checked last. If it is the only absent child, all seven earlier
            // lookups run first, and then AppResources.Id.Pb is reported.
            id = AppResources.Id.Pb;
            Button submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            // Reached only with all eight views non-null. The root must be a ScrollView, or the
            // cast throws ClassCastException.
            return new SortOptionsBinding((ScrollView) rootView, sortByDivider, sortbyAscending,
                    sortbyDescending, sortbyFavorites, sortbyName, sortbyOs, sortbyStatus,
                    submitButton);
        }
        // For example, if the divider and ascending option resolve but the descending option does
        // not, id equals AppResources.Id.Ha and its resource name becomes part of the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
