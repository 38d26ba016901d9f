/*
 * Binds the edit_text layout, a LinearLayout root holding an input field and a label, and exposes
 * both as final fields. The inflate methods create the tree and pass its root to bind. bind looks
 * up the input field, then the label, and throws NullPointerException with the resource name of
 * whichever is absent first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import resources.DesignResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EditTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final TextView labelText;

  /**
   * Parameter order matches bind's lookup order.
   */
  private EditTextBinding(@NonNull LinearLayout root, @NonNull EditText inputField,
      @NonNull TextView labelText) {
    this.root = root;
    this.inputField = inputField;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static EditTextBinding bind(@NonNull View rootView) {
    EditText _inputField = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.input_field);
    if (_inputField == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.input_field);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    TextView _labelText = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.label_text);
    if (_labelText == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.label_text);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root is cast last; a root that is not a LinearLayout throws ClassCastException.
    return new EditTextBinding((LinearLayout) rootView, _inputField, _labelText);
  }

  @NonNull
  public static EditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateAndAttach(inflater, null, false);
  }

  @NonNull
  public static EditTextBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only for layout params. Adding happens below when asked, and then parent
    // must be non-null.
    View root = inflater.inflate(DesignResourceIds.layout.edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
