/*
 * Binds a menu layout whose root is a LinearLayout holding two RadioButtons, a RadioGroup, a
 * WBMenuPreview and a SeekBar, all required. bind looks them up by id in the order t7, u7, v7, w7,
 * x7 and passes them to the private constructor. The first missing id ends the lookup and is named
 * in a NullPointerException. inflate builds the layout, adds it to a parent only when asked, and
 * then binds it, so callers get either a complete binding or an exception.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import resources.AppResourceIds;

import com.galsario.remote.whiteboard.WBMenuPreview;

public final class WbPenMenuBinding implements ViewBinding {

    @NonNull
    private final LinearLayout root;

    /**
     * Found by its own id, separately from radioGroup; bind does not check whether either button
     * sits inside that group.
     */
    @NonNull
    public final RadioButton firstRadio;

    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final WBMenuPreview preview;

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final RadioButton secondRadio;

    private WbPenMenuBinding(@NonNull LinearLayout rootView, @NonNull RadioButton firstRadio,
        @NonNull RadioGroup radioGroup, @NonNull WBMenuPreview preview,
        @NonNull SeekBar seekBar, @NonNull RadioButton secondRadio) {
        this.root = rootView;
        this.firstRadio = firstRadio;
        this.radioGroup = radioGroup;
        this.preview = preview;
        this.seekBar = seekBar;
        this.secondRadio = secondRadio;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static WbPenMenuBinding bind(@NonNull View view) {
        // Shared by all five lookups, so after a break it names the child that was not found.
        int id;
        missingId: {
            id = AppResourceIds.id.t7;
            RadioButton firstRadio = ViewBindings.findChildViewById(view, id);
            if (firstRadio == null) {
                break missingId;
            }

            id = AppResourceIds.id.u7;
            RadioGroup radioGroup = ViewBindings.findChildViewById(view, id);
            if (radioGroup == null) {
                break missingId;
            }

            id = AppResourceIds.id.v7;
            // findChildViewById is generic, so the result type comes from this assignment. A view
            // with this id but a different class fails with ClassCastException instead of the
            // missing-view error.
            WBMenuPreview preview = ViewBindings.findChildViewById(view, id);
            if (preview == null) {
                break missingId;
            }

            id = AppResourceIds.id.w7;
            SeekBar seekBar = ViewBindings.findChildViewById(view, id);
            if (seekBar == null) {
                break missingId;
            }

            id = AppResourceIds.id.x7;
            RadioButton secondRadio = ViewBindings.findChildViewById(view, id);
            if (secondRadio == null) {
                break missingId;
            }

            // Reached only when all five lookups succeed. The root cast requires a LinearLayout,
            // or it throws ClassCastException.
            return new WbPenMenuBinding((LinearLayout) view, firstRadio, radioGroup, preview,
                seekBar, secondRadio);
        }
        // Example: with t7 and u7 found but v7 missing, id is v7, and its resource name is
        // appended to the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static WbPenMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WbPenMenuBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false. When attachToParent is true, parent must be non-null
        // because addView is called on it; attaching happens before bind.
        View root = inflater.inflate(AppResourceIds.layout.U0, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
