/*
 * Binds the group_pattern layout: a LinearLayout root containing two text views, an inner
 * LinearLayout, a checkbox, a plain View, a text view and a radio button. inflate builds the tree,
 * and bind resolves all seven children by id in turn. bind throws a NullPointerException naming
 * the first absent id, so a returned binding always holds every view. Field names differ from the
 * ids and constructor parameters; for example, view_pattern_checkbox becomes patternCheckbox.
 * Match views by the mapping in the constructor rather than by name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class GroupPatternBinding implements ViewBinding {
    /**
     * The outer LinearLayout that was inflated; distinct from patternLayout, which is found inside
     * it by the id root.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView collapseAllGroups;

    @NonNull
    public final TextView expandAllGroups;

    @NonNull
    public final LinearLayout patternLayout;

    @NonNull
    public final CheckBox patternCheckbox;

    /**
     * Typed as plain View because bind asks for no narrower type, so callers get only View methods
     * without a cast.
     */
    @NonNull
    public final View patternDivider;

    @NonNull
    public final TextView patternName;

    @NonNull
    public final RadioButton patternRadio;

    /**
     * The parameter called root is the inner layout found by id, not rootView. Both are
     * LinearLayout, so swapping them would still compile.
     */
    private GroupPatternBinding(@NonNull final LinearLayout rootView, @NonNull final TextView collapseAllGroups,
                                @NonNull final TextView expandAllGroups, @NonNull final LinearLayout root,
                                @NonNull final CheckBox viewPatternCheckbox, @NonNull final View viewPatternDivider,
                                @NonNull final TextView viewPatternName,
                                @NonNull final RadioButton viewPatternRadioButton) {
        this.rootView = rootView;
        this.collapseAllGroups = collapseAllGroups;
        this.expandAllGroups = expandAllGroups;
        this.patternLayout = root;
        this.patternCheckbox = viewPatternCheckbox;
        this.patternDivider = viewPatternDivider;
        this.patternName = viewPatternName;
        this.patternRadio = viewPatternRadioButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GroupPatternBinding inflate(@NonNull final LayoutInflater inflater) {
        // Produces a detached tree; add getRoot to a container before it is shown.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GroupPatternBinding inflate(@NonNull final LayoutInflater inflater,
                                              @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The inflater does not attach. When attachToParent is true, the root is added by addView
        // below, which requires parent to be non-null.
        final View root = inflater.inflate(AppResources.Layout2.group_pattern, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GroupPatternBinding bind(@NonNull final View rootView) {
        // The order of these checks fixes which id appears in the error when more than one view is
        // missing; collapse_all_groups is checked first.
        final TextView collapseAllGroups = ViewBindings.findChildViewById(rootView, AppResources.Id.collapse_all_groups);
        if (collapseAllGroups == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().
                    getResourceName(AppResources.Id.collapse_all_groups)));
        }
        final TextView expandAllGroups = ViewBindings.findChildViewById(rootView, AppResources.Id.expand_all_groups);
        if (expandAllGroups == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().
                    getResourceName(AppResources.Id.expand_all_groups)));
        }
        // The id named root refers to a child view here. It is unrelated to the rootView argument
        // except that it must lie inside it.
        final LinearLayout root = ViewBindings.findChildViewById(rootView, AppResources.Id.root);
        if (root == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().
                    getResourceName(AppResources.Id.root)));
        }
        final CheckBox viewPatternCheckbox = ViewBindings.findChildViewById(rootView, AppResources.Id.view_pattern_checkbox);
        if (viewPatternCheckbox== null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().
                    getResourceName(AppResources.Id.view_pattern_checkbox)));
        }
        final View viewPatternDivider = ViewBindings.findChildViewById(rootView, AppResources.Id.view_pattern_divider);
        if (viewPatternDivider == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().
                    getResourceName(AppResources.Id.view_pattern_divider)));
        }
        final TextView viewPatternName = ViewBindings.findChildViewById(rootView, AppResources.Id.view_pattern_name);
        if (viewPatternName == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().
                    getResourceName(AppResources.Id.view_pattern_name)));
        }
        final RadioButton viewPatternRadioButton =
                (RadioButton) ViewBindings.findChildViewById(rootView, AppResources.Id.view_pattern_radio_button);
        if (viewPatternRadioButton== null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().
                    getResourceName(AppResources.Id.view_pattern_radio_button)));
        }
        // Arguments must follow the constructor order: rootView, the two group text views, the
        // inner layout, then the four pattern views.
        return new GroupPatternBinding((LinearLayout) rootView, collapseAllGroups, expandAllGroups, root,
                viewPatternCheckbox, viewPatternDivider, viewPatternName, viewPatternRadioButton);
    }
}
