/*
 * Binds the rename_rules layout. Its LinearLayout root holds two LinearLayouts (length and
 * pattern), a Material TextInputLayout, and two pairs of TextViews for sign rules and their icons.
 * bind looks up all seven children in a fixed chain and returns a holder only when every one is
 * present. Otherwise it throws with the name of the first missing id. inflate is the usual entry
 * point and ends in bind; callers with an existing view call bind directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.R;

public final class RenameRulesBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout lengthLayout;

    @NonNull
    public final LinearLayout patternLayout;

    /**
     * This holds the TextInputLayout wrapper, not the inner edit field. The text is reached
     * through it, for example via getEditText().
     */
    @NonNull
    public final TextInputLayout renameEditText;

    @NonNull
    public final TextView signRule1;

    @NonNull
    public final TextView signRule1Icon;

    @NonNull
    public final TextView signRule2;

    @NonNull
    public final TextView signRule2Icon;

    private RenameRulesBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lengthLayout,
            @NonNull LinearLayout patternLayout,
            @NonNull TextInputLayout renameEdittext, @NonNull TextView signRule1,
            @NonNull TextView signRule1Icon, @NonNull TextView signRule2,
            @NonNull TextView signRule2Icon) {
        this.rootView = rootView;
        this.lengthLayout = lengthLayout;
        this.patternLayout = patternLayout;
        this.renameEditText = renameEdittext;
        this.signRule1 = signRule1;
        this.signRule1Icon = signRule1Icon;
        this.signRule2 = signRule2;
        this.signRule2Icon = signRule2Icon;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RenameRulesBinding bind(@NonNull View rootView) {
        String missingId;
        // id tracks the most recent lookup. On failure it is the one that returned null, because
        // each nested if runs only after the one before it succeeded.
        int id;
        id = R.id.length_layout;
        LinearLayout lengthLayout = ViewBindings.findChildViewById(rootView, id);
        if (lengthLayout != null) {
            id = R.id.pattern_layout;
            LinearLayout patternLayout = ViewBindings.findChildViewById(rootView, id);
            if (patternLayout != null) {
                id = R.id.rename_edittext;
                TextInputLayout renameEditText = ViewBindings.findChildViewById(rootView, id);
                if (renameEditText != null) {
                    id = R.id.sign_rule1;
                    TextView signRule1 = ViewBindings.findChildViewById(rootView, id);
                    if (signRule1 != null) {
                        id = R.id.sign_rule1_icon;
                        TextView signRule1Icon = ViewBindings.findChildViewById(rootView, id);
                        if (signRule1Icon != null) {
                            id = R.id.sign_rule2;
                            TextView signRule2 = ViewBindings.findChildViewById(rootView, id);
                            if (signRule2 != null) {
                                // Example: every view through sign_rule2 is found but
                                // sign_rule2_icon is missing. Control leaves the nested ifs with
                                // id equal to R.id.sign_rule2_icon, and the exception message
                                // names that resource.
                                id = R.id.sign_rule2_icon;
                                TextView signRule2Icon = ViewBindings.findChildViewById(rootView, id);
                                if (signRule2Icon != null) {
                                    // The argument order must match the constructor's parameter
                                    // order. Two LinearLayouts and four TextViews share types, so
                                    // a swap would still compile but bind the wrong views.
                                    return new RenameRulesBinding((LinearLayout) rootView, lengthLayout, patternLayout, renameEditText, signRule1, signRule1Icon, signRule2, signRule2Icon);
                                }
                            }
                        }
                    }
                }
            }
        }
        missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RenameRulesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RenameRulesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated without attaching, so a given parent only supplies layout
        // parameters. When attachToParent is true, addView adds the root and needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.rename_rules, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
