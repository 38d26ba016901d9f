/*
 * Binds an item layout rooted in a LinearLayout. It exposes an inner LinearLayout, a
 * CheckedTextView, a CheckBox, a RadioButton, a name TextView and a divider View, all required.
 * Both inflate overloads end in bind, which looks the six views up by id in a fixed order and
 * stops at the first absent one. That id is turned into a resource name for the exception message.
 * The binding is a set of final references and does no work of its own after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ViewPatternItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    /**
     * Kept apart from root: root is the view passed to bind, while this field is whatever the
     * lookup of Id.root under it returns.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final CheckedTextView showDomain;

    @NonNull
    public final CheckBox viewPatternCheckbox;

    /**
     * Typed as View, so the divider may be any widget; only its presence is enforced.
     */
    @NonNull
    public final View viewPatternDivider;

    @NonNull
    public final TextView viewPatternName;

    @NonNull
    public final RadioButton viewPatternRadioButton;

    private ViewPatternItemBinding(@NonNull LinearLayout root, @NonNull LinearLayout container,
            @NonNull CheckedTextView showDomain, @NonNull CheckBox viewPatternCheckbox,
            @NonNull View viewPatternDivider, @NonNull TextView viewPatternName,
            @NonNull RadioButton viewPatternRadioButton) {
        this.root = root;
        this.container = container;
        this.showDomain = showDomain;
        this.viewPatternCheckbox = viewPatternCheckbox;
        this.viewPatternDivider = viewPatternDivider;
        this.viewPatternName = viewPatternName;
        this.viewPatternRadioButton = viewPatternRadioButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ViewPatternItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewPatternItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is forced false so the inflater returns the item root itself. With
        // attachToParent true and a null parent, addView below would fail.
        View root = inflater.inflate(AppResources.Layout2.view_pattern_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewPatternItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The field is container but the resource id is Id.root, so renaming that id in the
            // layout requires changing this lookup as well.
            id = AppResources.Id.root;
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = AppResources.Id.show_domain;
            CheckedTextView showDomain = ViewBindings.findChildViewById(rootView, id);
            if (showDomain == null) {
                break missingId;
            }

            id = AppResources.Id.view_pattern_checkbox;
            CheckBox viewPatternCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (viewPatternCheckbox == null) {
                break missingId;
            }

            id = AppResources.Id.view_pattern_divider;
            View viewPatternDivider = ViewBindings.findChildViewById(rootView, id);
            if (viewPatternDivider == null) {
                break missingId;
            }

            id = AppResources.Id.view_pattern_name;
            TextView viewPatternName = ViewBindings.findChildViewById(rootView, id);
            if (viewPatternName == null) {
                break missingId;
            }

            id = AppResources.Id.view_pattern_radio_button;
            RadioButton viewPatternRadioButton = ViewBindings.findChildViewById(rootView, id);
            if (viewPatternRadioButton == null) {
                break missingId;
            }

            // The root cast happens only after all six lookups succeed, so a wrong root type then
            // surfaces as ClassCastException rather than as a missing id.
            return new ViewPatternItemBinding((LinearLayout) rootView, container, showDomain,
                    viewPatternCheckbox, viewPatternDivider, viewPatternName,
                    viewPatternRadioButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
