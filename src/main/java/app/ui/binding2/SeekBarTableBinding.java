/*
 * Inflates or wraps the seek_bar_table layout, a TableLayout root holding a button and a SeekBar.
 * bind finds the button first and then the seek bar under the id table_seek_bar. If either is
 * absent it throws, naming the first missing id.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class SeekBarTableBinding implements ViewBinding {
    @NonNull
    private final TableLayout root;

    @NonNull
    public final Button button;

    @NonNull
    public final SeekBar seekBar;

    private SeekBarTableBinding(@NonNull TableLayout root, @NonNull Button button,
            @NonNull SeekBar seekBar) {
        this.root = root;
        this.button = button;
        this.seekBar = seekBar;
    }

    @Override
    @NonNull
    public TableLayout getRoot() {
        return root;
    }

    @NonNull
    public static SeekBarTableBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SeekBarTableBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is asked not to attach, so the TableLayout root is returned and attaching
        // is done by addView. That call needs a non-null parent.
        View root = inflater.inflate(R.layout.seek_bar_table, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SeekBarTableBinding bind(@NonNull View rootView) {
        int id;

        // Each lookup keeps its id so that a missing view can be named in the exception.
        missingId: {
            id = R.id.button;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.table_seek_bar;
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            // The cast to TableLayout happens only after both lookups succeed. A different root
            // type then throws a ClassCastException rather than the missing-view exception.
            return new SeekBarTableBinding((TableLayout) rootView, button, seekBar);
        }

        // If both views are absent, only button is named, because it is looked up first.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
