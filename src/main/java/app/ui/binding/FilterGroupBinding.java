/*
 * Binds the filter group layout: a LinearLayout root holding a nested LinearLayout, a name label,
 * a divider view and a radio button. inflate builds the tree and hands its root to bind. bind
 * finds the four children by ID in order and returns a binding only when all are present;
 * otherwise it throws, naming the first one missing. The public fields are final, so a binding
 * keeps pointing at the same views for as long as it exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

/**
 * 返回FilterGroupBinding实例。
 * ```
 * FilterGroupBinding binding = FilterGroupBinding.inflate(getLayoutInflater());
 * // 你也可以动态地创建;`binding = FilterGroupBinding.inflate(getLayoutInflater(), parent, false)`
 * ```
 *
 */
public final class FilterGroupBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LinearLayout filterGroupLayout;

    @NonNull
    public final TextView filterGroupName;

    /**
     * Declared as a plain View, so a view of any type carrying this ID satisfies the lookup.
     */
    @NonNull
    public final View groupFilterDivider;

    @NonNull
    public final RadioButton groupFilterRadioButton;

    /**
     * Private, so instances come only from bind, after every reference has been checked for null.
     */
    private FilterGroupBinding(@NonNull LinearLayout root,
            @NonNull LinearLayout filterGroupLayout, @NonNull TextView filterGroupName,
            @NonNull View groupFilterDivider, @NonNull RadioButton groupFilterRadioButton) {
        this.root = root;
        this.filterGroupLayout = filterGroupLayout;
        this.filterGroupName = filterGroupName;
        this.groupFilterDivider = groupFilterDivider;
        this.groupFilterRadioButton = groupFilterRadioButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static FilterGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FilterGroupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the return value is the layout root, then attaches by hand
        // when asked; a true attachToParent needs a non-null parent.
        View root = inflater.inflate(AppResources.Layout2.filter_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FilterGroupBinding bind(@NonNull View rootView) {
        int id;
        // A break from any check below skips the constructor and falls through to the throw, with
        // id left at the ID of the lookup that failed.
        missingId: {
            id = AppResources.Id.filter_group_layout;
            LinearLayout filterGroupLayout = ViewBindings.findChildViewById(rootView, id);
            if (filterGroupLayout == null) {
                break missingId;
            }

            id = AppResources.Id.filter_group_name;
            TextView filterGroupName = ViewBindings.findChildViewById(rootView, id);
            if (filterGroupName == null) {
                break missingId;
            }

            id = AppResources.Id.group_filter_divider;
            View groupFilterDivider = ViewBindings.findChildViewById(rootView, id);
            if (groupFilterDivider == null) {
                break missingId;
            }

            // Last of the four lookups; when the radio button is absent, id holds
            // group_filter_radio_button and the exception names it.
            id = AppResources.Id.group_filter_radio_button;
            RadioButton groupFilterRadioButton = ViewBindings.findChildViewById(rootView, id);
            if (groupFilterRadioButton == null) {
                break missingId;
            }

            // The root cast happens only after all children resolve; a root that is not a
            // LinearLayout throws ClassCastException here.
            return new FilterGroupBinding((LinearLayout) rootView, filterGroupLayout, filterGroupName, groupFilterDivider, groupFilterRadioButton);
        }
        // Converts the failing numeric ID to its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
