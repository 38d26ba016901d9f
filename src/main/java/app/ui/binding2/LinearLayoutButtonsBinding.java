/*
 * Wraps the linear_layout_buttons layout together with its image button, button and edit text.
 * Each child is found once by id and is then reached through a final field. Both inflate variants
 * load the layout and hand its root to bind, which does the lookups and calls the private
 * constructor.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class LinearLayoutButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageButton imageButton;

  @NonNull
  public final Button button;

  @NonNull
  public final EditText editText;

  private LinearLayoutButtonsBinding(@NonNull LinearLayout root, @NonNull ImageButton imageButton,
      @NonNull Button button, @NonNull EditText editText) {
    this.root = root;
    this.imageButton = imageButton;
    this.button = button;
    this.editText = editText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LinearLayoutButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinearLayoutButtonsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build layout params for that container, while false
    // leaves attaching to the step below. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.linear_layout_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearLayoutButtonsBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so when a lookup returns null and breaks out of the
    // block, the exception names that view; if the image button is found but the button is not,
    // the message names R.id.button.
    int id;
    missingId: {
      id = R.id.image_button;
      ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      // The cast expects the root to be a LinearLayout; any other root type throws
      // ClassCastException, and only after all three children were found.
      return new LinearLayoutButtonsBinding((LinearLayout) rootView, imageButton, button, editText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
