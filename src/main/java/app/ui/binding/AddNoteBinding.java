/*
 * Inflates the add_note layout and keeps typed references to its LinearLayout root and its single
 * EditText. Both inflate overloads end in bind, which looks up the required child by id and either
 * builds the holder or throws. Callers place the tree through getRoot and read or change the text
 * through addNoteEdittext.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

/**
 * Instances are made only by bind, and only after every lookup has succeeded, so no field of a
 * holder is null.
 */
public final class AddNoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The child found under the add_note_edittext id in the inflated tree.
   */
  @NonNull
  public final EditText addNoteEdittext;

  private AddNoteBinding(@NonNull LinearLayout rootView, @NonNull EditText addNoteEdittext) {
    this.rootView = rootView;
    this.addNoteEdittext = addNoteEdittext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddNoteBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_* attributes from the XML have no parent to be
    // resolved against, so the returned tree carries no layout params from them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // parent, and that root is what bind needs.
    View root = inflater.inflate(R.layout.add_note, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this addView call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddNoteBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id left in 'id'.
    int id;
    // A failed lookup breaks out of this block, which skips the return, and control falls through
    // to the throw below with id still holding the id that was not found.
    missingId: {
      id = R.id.add_note_edittext;
      EditText addNoteEdittext = ViewBindings.findChildViewById(rootView, id);
      if (addNoteEdittext == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, or it throws ClassCastException.
      return new AddNoteBinding((LinearLayout) rootView, addNoteEdittext);
    }
    // The int id is turned into its full resource name, so the message names the missing view,
    // e.g. something ending in id/add_note_edittext.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
