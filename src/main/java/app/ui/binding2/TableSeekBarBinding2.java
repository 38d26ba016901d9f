/*
 * Holds a typed reference to the single SeekBar in the table_seek_bar2 layout, whose root is a
 * TableLayout. bind finds seek_bar, casts the root, and throws a NullPointerException naming
 * seek_bar if it is absent. The inflate overloads inflate the layout detached, optionally add it
 * to a parent, and bind it.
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

import com.galsario.remote.pad.v2.R;

public final class TableSeekBarBinding2 implements ViewBinding {
    @NonNull
    private final TableLayout root;

    @NonNull
    public final SeekBar seekBar;

    private TableSeekBarBinding2(
            @NonNull TableLayout root,
            @NonNull SeekBar seekBar) {
        this.root = root;
        this.seekBar = seekBar;
    }

    @Override
    @NonNull
    public TableLayout getRoot() {
        return root;
    }

    @NonNull
    public static TableSeekBarBinding2 bind(@NonNull View rootView) {
        // Holds the id that was searched so that the code after the block can name it.
        int id;
        missingId:
        {
            id = R.id.seek_bar;
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            // The cast comes after the lookup, so a non-TableLayout root with a seek_bar child
            // throws ClassCastException here.
            return new TableSeekBarBinding2((TableLayout) rootView, seekBar);
        }
        String missingId =
                rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TableSeekBarBinding2 inflate(@NonNull LayoutInflater inflater) {
        // Uses a null parent and no attach, leaving the returned root detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TableSeekBarBinding2 inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false here; the addView below needs a non-null parent when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.table_seek_bar2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
