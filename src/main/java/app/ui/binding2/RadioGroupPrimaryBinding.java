/*
 * Wraps the radio_group_primary layout, whose root is a RadioGroup holding five radio buttons.
 * Both inflate overloads end in bind, which looks up radio_first through radio_fifth in order and
 * builds the binding only if all five are found. The radioGroup field is the root itself, so it
 * and getRoot return the same object.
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
import app.resources4.R;

public final class RadioGroupPrimaryBinding implements ViewBinding {
  @NonNull
  private final RadioGroup root;

  @NonNull
  public final RadioButton firstButton;

  @NonNull
  public final RadioButton secondButton;

  @NonNull
  public final RadioButton thirdButton;

  @NonNull
  public final RadioButton fourthButton;

  @NonNull
  public final RadioButton fifthButton;

  /**
   * Same object as root; it is cast from the root in bind, not looked up.
   */
  @NonNull
  public final RadioGroup radioGroup;

  private RadioGroupPrimaryBinding(@NonNull RadioGroup root, @NonNull RadioButton firstButton,
      @NonNull RadioButton secondButton, @NonNull RadioButton thirdButton,
      @NonNull RadioButton fourthButton, @NonNull RadioButton fifthButton,
      @NonNull RadioGroup radioGroup) {
    this.root = root;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
    this.fifthButton = fifthButton;
    this.radioGroup = radioGroup;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return root;
  }

  @NonNull
  public static RadioGroupPrimaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadioGroupPrimaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; the root is attached by hand below when asked, so bind
    // always receives the RadioGroup itself.
    View root = inflater.inflate(R.layout.radio_group_primary, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioGroupPrimaryBinding bind(@NonNull View rootView) {
    // Breaks out to the error below as soon as a required view is missing.
    int id;
    // id is set before each lookup, so a break leaves it on the first button not found; e.g.
    // radio_first to radio_third present and radio_fourth missing reports radio_fourth and never
    // checks radio_fifth.
    missingId: {
      id = R.id.radio_first;
      RadioButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.radio_second;
      RadioButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.radio_third;
      RadioButton thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.radio_fourth;
      RadioButton fourthButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }

      id = R.id.radio_fifth;
      RadioButton fifthButton = ViewBindings.findChildViewById(rootView, id);
      if (fifthButton == null) {
        break missingId;
      }

      // Cast only after all five buttons are found, so missing buttons are reported before a wrong
      // root type; a root that is not a RadioGroup throws ClassCastException.
      RadioGroup radioGroup = (RadioGroup) rootView;

      return new RadioGroupPrimaryBinding((RadioGroup) rootView, firstButton, secondButton,
          thirdButton, fourthButton, fifthButton, radioGroup);
    }
    // The message carries the full resource name of the missing id from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
