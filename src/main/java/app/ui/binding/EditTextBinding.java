/*
 * Wraps the edit_text_single layout, whose root view is itself an EditText. There is no child
 * lookup: bind checks the root for null, casts it, and stores the same object in both the root
 * field and terminalToolbarTextInput.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.R;

public final class EditTextBinding implements ViewBinding {
  @NonNull
  private final EditText rootView;

  @NonNull
  public final EditText terminalToolbarTextInput;

  private EditTextBinding(@NonNull EditText rootView,
      @NonNull EditText terminalToolbarTextInput) {
    this.rootView = rootView;
    this.terminalToolbarTextInput = terminalToolbarTextInput;
  }

  @Override
  @NonNull
  public EditText getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the layout's own root because attach is false; when attachToParent is
    // true it is added to parent afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.edit_text_single, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTextBinding bind(@NonNull View rootView) {
    // Casting null does not throw, so without this check a null root would yield a holder whose
    // fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an EditText throws ClassCastException here.
    EditText terminalToolbarTextInput = (EditText) rootView;

    return new EditTextBinding((EditText) rootView, terminalToolbarTextInput);
  }
}
