/*
 * Wraps the radio_group_secondary layout, a RadioGroup root holding five radio buttons. It looks
 * them up with the same five radio ids as RadioGroupPrimaryBinding; only the inflated layout
 * differs. Both inflate overloads end in bind, which checks the buttons in order and throws a
 * NullPointerException naming the first id not found.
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

public final class RadioGroupSecondaryBinding implements ViewBinding {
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
   * The root itself, cast in bind; not a separate child view.
   */
  @NonNull
  public final RadioGroup radioGroup;

  private RadioGroupSecondaryBinding(@NonNull RadioGroup root, @NonNull RadioButton firstButton,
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
  public static RadioGroupSecondaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadioGroupSecondaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater uses parent only for layout params and returns the
    // RadioGroup root, which is added by hand below if requested.
    View root = inflater.inflate(R.layout.radio_group_secondary, parent, false);
    // A null parent with attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioGroupSecondaryBinding bind(@NonNull View rootView) {
    // Breaks out to the error below as soon as a required view is missing.
    int id;
    // id always holds the id of the lookup in progress, so the error names the first missing
    // button; e.g. only radio_second absent reports radio_second, and the later three are not
    // checked.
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

      // Cast after the five lookups, so a missing button is reported before a wrong root type; a
      // root that is not a RadioGroup throws ClassCastException.
      RadioGroup radioGroup = (RadioGroup) rootView;

      // root and radioGroup receive the same view.
      return new RadioGroupSecondaryBinding((RadioGroup) rootView, firstButton, secondButton,
          thirdButton, fourthButton, fifthButton, radioGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
