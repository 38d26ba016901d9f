/*
 * Gives typed, final references to the views of the feedback_form layout, so callers use fields
 * instead of repeated lookups. Both inflate overloads build the view tree from that layout and
 * pass its root to bind. bind finds each required child by resource id in a fixed order and hands
 * all of them to the private constructor in one call. It stops at the first child it cannot find
 * and throws a NullPointerException naming that id, so a returned binding always has every field
 * set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class FeedbackFormBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText moreInput;

    /**
     * The radio fields come in four sets named by the prefixes ol, rc, ui and vq. Each set has a
     * fair, a good and a not-good RadioButton plus one RadioGroup. bind requires every one of
     * them, so removing any from the layout makes bind throw.
     */
    @NonNull
    public final RadioButton olFairButton;

    @NonNull
    public final RadioButton olGoodButton;

    @NonNull
    public final RadioButton olNotGoodButton;

    /**
     * Filled from the view with id ol_radiogroup through the constructor parameter olRadiogroup,
     * so this field's name matches neither that id nor the naming of the other groups.
     */
    @NonNull
    public final RadioGroup overallRadioGroup;

    @NonNull
    public final RadioButton rcFairButton;

    @NonNull
    public final RadioButton rcGoodButton;

    @NonNull
    public final RadioButton rcNotGoodButton;

    @NonNull
    public final RadioGroup rcRadioGroup;

    @NonNull
    public final Button sendButton;

    @NonNull
    public final RadioButton uiFairButton;

    @NonNull
    public final RadioButton uiGoodButton;

    @NonNull
    public final RadioButton uiNotGoodButton;

    @NonNull
    public final RadioGroup uiRadioGroup;

    @NonNull
    public final TextView useBetaText;

    @NonNull
    public final RadioButton vqFairButton;

    @NonNull
    public final RadioButton vqGoodButton;

    @NonNull
    public final RadioButton vqNotGoodButton;

    @NonNull
    public final RadioGroup vqRadioGroup;

    /**
     * Private, so instances come only from bind after every argument has been found. Sixteen of
     * the nineteen child parameters are RadioButton or RadioGroup, so the argument order at the
     * call in bind must match this list. A swap between two views of the same type still compiles
     * and puts a view in the wrong field.
     */
    private FeedbackFormBinding(@NonNull LinearLayout rootView, @NonNull EditText moreInput,
            @NonNull RadioButton olFairButton, @NonNull RadioButton olGoodButton,
            @NonNull RadioButton olNotGoodButton, @NonNull RadioGroup olRadiogroup,
            @NonNull RadioButton rcFairButton, @NonNull RadioButton rcGoodButton,
            @NonNull RadioButton rcNotGoodButton, @NonNull RadioGroup rcRadiogroup,
            @NonNull Button sendButton, @NonNull RadioButton uiFairButton,
            @NonNull RadioButton uiGoodButton, @NonNull RadioButton uiNotGoodButton,
            @NonNull RadioGroup uiRadiogroup, @NonNull TextView useBetaText,
            @NonNull RadioButton vqFairButton, @NonNull RadioButton vqGoodButton,
            @NonNull RadioButton vqNotGoodButton, @NonNull RadioGroup vqRadiogroup) {
        this.rootView = rootView;
        this.moreInput = moreInput;
        this.olFairButton = olFairButton;
        this.olGoodButton = olGoodButton;
        this.olNotGoodButton = olNotGoodButton;
        this.overallRadioGroup = olRadiogroup;
        this.rcFairButton = rcFairButton;
        this.rcGoodButton = rcGoodButton;
        this.rcNotGoodButton = rcNotGoodButton;
        this.rcRadioGroup = rcRadiogroup;
        this.sendButton = sendButton;
        this.uiFairButton = uiFairButton;
        this.uiGoodButton = uiGoodButton;
        this.uiNotGoodButton = uiNotGoodButton;
        this.uiRadioGroup = uiRadiogroup;
        this.useBetaText = useBetaText;
        this.vqFairButton = vqFairButton;
        this.vqGoodButton = vqGoodButton;
        this.vqNotGoodButton = vqNotGoodButton;
        this.vqRadioGroup = vqRadiogroup;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FeedbackFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false; with true and a null parent, the
     * addView call below throws a NullPointerException.
     */
    @NonNull
    public static FeedbackFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed so the inflater can build the root's layout params from it.
        // attachToRoot is false so the call returns the layout's own root rather than parent,
        // which is the view bind needs for its lookups and its cast.
        View root = inflater.inflate(AppResources.Layout2.feedback_form, parent, false);
        // The root is added before bind checks its children, so if bind throws, the root is
        // already a child of parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FeedbackFormBinding bind(@NonNull View rootView) {
        // id is set before each lookup and still holds that id when the lookup fails, so the throw
        // after the block can name the missing view. For example, if more_input and ol_fair are
        // found but ol_good is not, id is left at AppResources.Id.ol_good.
        int id = AppResources.Id.more_input;
        // Every failed lookup breaks out of this labeled block to the single throw after it. The
        // block's only other exit is the return at its end, so reaching the throw always means a
        // required view was missing.
        missingId: {
            // findChildViewById returns null when no view with the id is found under rootView. Its
            // generic result is cast to the declared local type, so a view of another class at
            // this id fails with a ClassCastException rather than a null.
            EditText moreInput = ViewBindings.findChildViewById(rootView, id);
            if (moreInput == null) {
                break missingId;
            }

            id = AppResources.Id.ol_fair;
            RadioButton olFairButton = ViewBindings.findChildViewById(rootView, id);
            if (olFairButton == null) {
                break missingId;
            }

            id = AppResources.Id.ol_good;
            RadioButton olGoodButton = ViewBindings.findChildViewById(rootView, id);
            if (olGoodButton == null) {
                break missingId;
            }

            id = AppResources.Id.ol_not_good;
            RadioButton olNotGoodButton = ViewBindings.findChildViewById(rootView, id);
            if (olNotGoodButton == null) {
                break missingId;
            }

            id = AppResources.Id.ol_radiogroup;
            RadioGroup olRadiogroup = ViewBindings.findChildViewById(rootView, id);
            if (olRadiogroup == null) {
                break missingId;
            }

            id = AppResources.Id.rc_fair;
            RadioButton rcFairButton = ViewBindings.findChildViewById(rootView, id);
            if (rcFairButton == null) {
                break missingId;
            }

            id = AppResources.Id.rc_good;
            RadioButton rcGoodButton = ViewBindings.findChildViewById(rootView, id);
            if (rcGoodButton == null) {
                break missingId;
            }

            id = AppResources.Id.rc_not_good;
            RadioButton rcNotGoodButton = ViewBindings.findChildViewById(rootView, id);
            if (rcNotGoodButton == null) {
                break missingId;
            }

            id = AppResources.Id.rc_radiogroup;
            RadioGroup rcRadiogroup = ViewBindings.findChildViewById(rootView, id);
            if (rcRadiogroup == null) {
                break missingId;
            }

            id = AppResources.Id.send;
            Button sendButton = ViewBindings.findChildViewById(rootView, id);
            if (sendButton == null) {
                break missingId;
            }

            id = AppResources.Id.ui_fair;
            RadioButton uiFairButton = ViewBindings.findChildViewById(rootView, id);
            if (uiFairButton == null) {
                break missingId;
            }

            id = AppResources.Id.ui_good;
            RadioButton uiGoodButton = ViewBindings.findChildViewById(rootView, id);
            if (uiGoodButton == null) {
                break missingId;
            }

            id = AppResources.Id.ui_not_good;
            RadioButton uiNotGoodButton = ViewBindings.findChildViewById(rootView, id);
            if (uiNotGoodButton == null) {
                break missingId;
            }

            id = AppResources.Id.ui_radiogroup;
            RadioGroup uiRadiogroup = ViewBindings.findChildViewById(rootView, id);
            if (uiRadiogroup == null) {
                break missingId;
            }

            id = AppResources.Id.use_beta;
            TextView useBetaText = ViewBindings.findChildViewById(rootView, id);
            if (useBetaText == null) {
                break missingId;
            }

            id = AppResources.Id.vq_fair;
            RadioButton vqFairButton = ViewBindings.findChildViewById(rootView, id);
            if (vqFairButton == null) {
                break missingId;
            }

            id = AppResources.Id.vq_good;
            RadioButton vqGoodButton = ViewBindings.findChildViewById(rootView, id);
            if (vqGoodButton == null) {
                break missingId;
            }

            id = AppResources.Id.vq_not_good;
            RadioButton vqNotGoodButton = ViewBindings.findChildViewById(rootView, id);
            if (vqNotGoodButton == null) {
                break missingId;
            }

            id = AppResources.Id.vq_radiogroup;
            RadioGroup vqRadiogroup = ViewBindings.findChildViewById(rootView, id);
            if (vqRadiogroup == null) {
                break missingId;
            }

            // All nineteen children were found by this point. rootView is cast only here, so a
            // root that is not a LinearLayout passes every lookup and then throws a
            // ClassCastException.
            return new FeedbackFormBinding((LinearLayout) rootView, moreInput, olFairButton,
                    olGoodButton, olNotGoodButton, olRadiogroup, rcFairButton, rcGoodButton,
                    rcNotGoodButton, rcRadiogroup, sendButton, uiFairButton, uiGoodButton,
                    uiNotGoodButton, uiRadiogroup, useBetaText, vqFairButton, vqGoodButton,
                    vqNotGoodButton, vqRadiogroup);
        }
        // Reached only through a break, with id holding the missing view's id; getResourceName
        // turns it into the full package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
