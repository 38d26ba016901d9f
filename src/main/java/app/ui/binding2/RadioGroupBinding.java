/*
 * Binds the radio_group layout, whose root is a radio group holding two radio buttons found by id.
 * The root appears twice, through getRoot and as the radioGroup field. bind checks the first
 * button, casts the root, then checks the second button, and it stops at the first missing one
 * with an exception naming it.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class RadioGroupBinding implements ViewBinding {
  @NonNull
  private final RadioGroup root;

  @NonNull
  public final RadioButton firstRadioButton;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton secondRadioButton;

  private RadioGroupBinding(@NonNull RadioGroup root, @NonNull RadioButton firstRadioButton,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton secondRadioButton) {
    this.root = root;
    this.firstRadioButton = firstRadioButton;
    this.radioGroup = radioGroup;
    this.secondRadioButton = secondRadioButton;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return root;
  }

  @NonNull
  public static RadioGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadioGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.radio_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioGroupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.first_radio_button;
      RadioButton radioButtonA = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonA == null) {
        break missingId;
      }

      // The cast sits between the two lookups, so a root that is not a RadioGroup raises
      // ClassCastException only after the first button was found. A missing first button gives the
      // NullPointerException instead.
      RadioGroup radioGroup = (RadioGroup) rootView;
      id = R.id.second_radio_button;
      // id was overwritten just before this lookup, so if it fails the message names
      // second_radio_button rather than the first button.
      RadioButton radioButtonB = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonB == null) {
        break missingId;
      }

      // Argument order follows the constructor: the root, the first button, the group (the same
      // object as the root), then the second button.
      return new RadioGroupBinding((RadioGroup) rootView, radioButtonA, radioGroup, radioButtonB);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
