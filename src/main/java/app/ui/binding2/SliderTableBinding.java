/*
 * Inflates or wraps the slider_table layout and exposes its TableLayout root and a single SeekBar.
 * bind makes one lookup under slider_seek_bar. It either builds the binding or throws a
 * NullPointerException naming that id.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class SliderTableBinding implements ViewBinding {
    @NonNull
    private final TableLayout root;

    @NonNull
    public final SeekBar seekBar;

    private SliderTableBinding(@NonNull TableLayout root, @NonNull SeekBar seekBar) {
        this.root = root;
        this.seekBar = seekBar;
    }

    @Override
    @NonNull
    public TableLayout getRoot() {
        return root;
    }

    @NonNull
    public static SliderTableBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SliderTableBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // No attaching inside the inflater, so the returned view is the table itself. A true flag
        // relies on parent being non-null.
        View root = inflater.inflate(R.layout.slider_table, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SliderTableBinding bind(@NonNull View rootView) {
        int id;

        // The id is kept so that a missing view can be named in the exception.
        missingId: {
            id = R.id.slider_seek_bar;
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            return new SliderTableBinding((TableLayout) rootView, seekBar);
        }

        // With a single lookup, a failure always names slider_seek_bar. The message is the prefix
        // followed by the full resource name, ending in id/slider_seek_bar.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
