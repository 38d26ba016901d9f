/*
 * Binds the enroll_dialog layout, a ConstraintLayout with two buttons, a checkbox, an icon and two
 * text views. inflate creates the view tree, and bind resolves each child by id in a fixed order,
 * throwing on the first that is absent. Only then does the private constructor store the views in
 * final public fields. Since that constructor is private, bind is the only way in, so each
 * instance holds non-null views. getRoot returns the ConstraintLayout for use as content.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class EnrollDialogBinding implements ViewBinding {
    /**
     * Typed as ConstraintLayout to match the cast in bind; it is the view given back by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button enrollButton;

    @NonNull
    public final Button skipButton;

    @NonNull
    public final CheckBox dontAskCheckBox;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView message;

    @NonNull
    public final TextView title;

    /**
     * Parameter names follow the layout ids (btnEnroll, cbDontAsk) while the fields use longer
     * names; the assignments below map them one to one.
     */
    private EnrollDialogBinding(@NonNull final ConstraintLayout rootView, @NonNull final Button btnEnroll,
                                @NonNull final Button btnSkip, @NonNull final CheckBox cbDontAsk,
                                @NonNull final ImageView icon, @NonNull final TextView message,
                                @NonNull final TextView title) {
        this.rootView = rootView;
        this.enrollButton = btnEnroll;
        this.skipButton = btnSkip;
        this.dontAskCheckBox = cbDontAsk;
        this.icon = icon;
        this.message = message;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EnrollDialogBinding inflate(@NonNull final LayoutInflater inflater) {
        // Convenience form with no parent and attachToParent false, so the returned root is
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EnrollDialogBinding inflate(@NonNull final LayoutInflater inflater,
                                              @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing false keeps inflate returning the layout root itself rather than the parent,
        // which is the view bind needs.
        final View root = inflater.inflate(AppResources.Layout2.enroll_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EnrollDialogBinding bind(@NonNull final View rootView) {
        // Lookups run in declaration order. If btn_skip and icon are both missing, only btn_skip
        // is named in the exception, since bind stops there.
        final Button btnEnroll = ViewBindings.findChildViewById(rootView, AppResources.Id.btn_enroll);
        if (btnEnroll == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.btn_enroll)));
        }
        final Button btnSkip = ViewBindings.findChildViewById(rootView, AppResources.Id.btn_skip);
        if (btnSkip == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.btn_skip)));
        }
        final CheckBox cbDontAsk = ViewBindings.findChildViewById(rootView, AppResources.Id.cb_dont_ask);
        if (cbDontAsk == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.cb_dont_ask)));
        }
        final ImageView icon = ViewBindings.findChildViewById(rootView, AppResources.Id.icon);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.icon)));
        }
        final TextView message = ViewBindings.findChildViewById(rootView, AppResources.Id.message);
        if (message == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.message)));
        }
        final TextView title = ViewBindings.findChildViewById(rootView, AppResources.Id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.title)));
        }
        // All six lookups succeeded by this point, so every field is non-null; a root that is not
        // a ConstraintLayout throws ClassCastException at this cast.
        return new EnrollDialogBinding((ConstraintLayout) rootView, btnEnroll, btnSkip, cbDontAsk, icon, message, title);
    }
}
