/*
 * Gives typed access to the radio_pen_panel layout: a radio group with two radio buttons, a seek
 * bar and a WBMenuPreview view. inflate inflates the layout and passes it to bind. ToolbarBinding2
 * also calls bind directly on a panel view it finds inside the toolbar, so bind runs on views this
 * class did not inflate. A failed lookup ends in a NullPointerException that names the missing id.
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

import com.galsario.remote.whiteboard.WBMenuPreview;

import app.resources4.R;

public final class RadioPenPanelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final RadioButton radioA;

    @NonNull
    public final RadioButton radioB;

    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final WBMenuPreview preview;

    @NonNull
    public final SeekBar seekBar;

    /**
     * Private: bind checks all five children before calling it, so no field of a built binding is
     * null.
     */
    private RadioPenPanelBinding(@NonNull LinearLayout root, @NonNull RadioButton radioA,
            @NonNull RadioButton radioB, @NonNull RadioGroup radioGroup,
            @NonNull WBMenuPreview preview, @NonNull SeekBar seekBar) {
        this.root = root;
        this.radioA = radioA;
        this.radioB = radioB;
        this.radioGroup = radioGroup;
        this.preview = preview;
        this.seekBar = seekBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static RadioPenPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RadioPenPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here; when attachToParent is true it must be
        // non-null, because the view is added to it by hand below.
        View root = inflater.inflate(R.layout.radio_pen_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RadioPenPanelBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order radioA, radioGroup, preview, seekBar, radioB, and the first
        // missing one is reported: a layout lacking both the seek bar and radioB reports
        // pen_seek_bar.
        missingId: {
            id = R.id.pen_radio_a;
            RadioButton radioA = ViewBindings.findChildViewById(rootView, id);
            if (radioA == null) {
                break missingId;
            }

            id = R.id.pen_radio_group;
            RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
            if (radioGroup == null) {
                break missingId;
            }

            id = R.id.pen_preview;
            WBMenuPreview preview = ViewBindings.findChildViewById(rootView, id);
            if (preview == null) {
                break missingId;
            }

            id = R.id.pen_seek_bar;
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            id = R.id.pen_radio_b;
            RadioButton radioB = ViewBindings.findChildViewById(rootView, id);
            if (radioB == null) {
                break missingId;
            }

            // rootView is cast to LinearLayout only after every child was found, so a root of
            // another type throws ClassCastException instead of the missing-view error.
            return new RadioPenPanelBinding((LinearLayout) rootView, radioA, radioB, radioGroup,
                    preview, seekBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
