/*
 * Wraps the table_seek_bar layout, a TableLayout root holding one seek bar. Both inflate overloads
 * end in bind, which looks up seek_bar and builds the binding only if it is found; otherwise it
 * throws a NullPointerException naming that id.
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

public final class TableSeekBarBinding implements ViewBinding {
  @NonNull
  private final TableLayout root;

  @NonNull
  public final SeekBar seekBar;

  private TableSeekBarBinding(@NonNull TableLayout root, @NonNull SeekBar seekBar) {
    this.root = root;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return root;
  }

  @NonNull
  public static TableSeekBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TableSeekBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; with attachToRoot false the TableLayout root is returned
    // unattached and added by hand below if requested.
    View root = inflater.inflate(R.layout.table_seek_bar, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableSeekBarBinding bind(@NonNull View rootView) {
    // Breaks out to the error below as soon as a required view is missing.
    int id;
    // With a single lookup, a break here always reports seek_bar.
    missingId: {
      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // A root that is not a TableLayout throws ClassCastException here, after the seek bar was
      // found.
      return new TableSeekBarBinding((TableLayout) rootView, seekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
