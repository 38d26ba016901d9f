/*
 * Binds the check_list layout: a ScrollView root with seven CheckedTextView options, two divider
 * views and a submit button. The inflate methods build the tree and hand its root to bind. bind
 * resolves the ten required children by ID from top to bottom and throws NullPointerException
 * naming the first one absent. Only after that does it cast the root to ScrollView and store every
 * reference in final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import resources.DesignResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CheckListBinding implements ViewBinding {
  @NonNull
  private final ScrollView root;

  @NonNull
  public final View middleDivider;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final View topDivider;

  @NonNull
  public final CheckedTextView optionFive;

  @NonNull
  public final CheckedTextView optionFour;

  @NonNull
  public final CheckedTextView optionOne;

  @NonNull
  public final CheckedTextView optionSeven;

  @NonNull
  public final CheckedTextView optionSix;

  @NonNull
  public final CheckedTextView optionThree;

  @NonNull
  public final CheckedTextView optionTwo;

  /**
   * Seven CheckedTextView parameters in a row are passed by position from bind. A misordered
   * argument compiles and silently maps an option to the wrong field.
   */
  private CheckListBinding(@NonNull ScrollView root, @NonNull View topDivider,
      @NonNull CheckedTextView optionOne, @NonNull View middleDivider,
      @NonNull CheckedTextView optionTwo, @NonNull CheckedTextView optionThree,
      @NonNull CheckedTextView optionFour, @NonNull CheckedTextView optionFive,
      @NonNull CheckedTextView optionSix, @NonNull CheckedTextView optionSeven,
      @NonNull Button submitButton) {
    this.root = root;
    this.middleDivider = middleDivider;
    this.submitButton = submitButton;
    this.topDivider = topDivider;
    this.optionFive = optionFive;
    this.optionFour = optionFour;
    this.optionOne = optionOne;
    this.optionSeven = optionSeven;
    this.optionSix = optionSix;
    this.optionThree = optionThree;
    this.optionTwo = optionTwo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static CheckListBinding bind(@NonNull View rootView) {
    // Assigned to View, so this lookup cannot fail on type; only a missing ID stops it.
    View _topDivider = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.top_divider);
    if (_topDivider == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.top_divider);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    CheckedTextView _optionOne = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.option_one);
    if (_optionOne == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.option_one);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    View _middleDivider = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.middle_divider);
    if (_middleDivider == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.middle_divider);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    CheckedTextView _optionTwo = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.option_two);
    if (_optionTwo == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.option_two);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    CheckedTextView _optionThree = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.option_three);
    if (_optionThree == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.option_three);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    CheckedTextView _optionFour = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.option_four);
    if (_optionFour == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.option_four);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    CheckedTextView _optionFive = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.option_five);
    if (_optionFive == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.option_five);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    CheckedTextView _optionSix = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.option_six);
    if (_optionSix == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.option_six);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    CheckedTextView _optionSeven = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.option_seven);
    if (_optionSeven == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.option_seven);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    Button _submitButton = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.submit_button);
    if (_submitButton == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.submit_button);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The ScrollView cast happens only after all ten children are found.
    return new CheckListBinding((ScrollView) rootView, _topDivider, _optionOne, _middleDivider,
        _optionTwo, _optionThree, _optionFour, _optionFive, _optionSix, _optionSeven, _submitButton);
  }

  @NonNull
  public static CheckListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout params come from no container.
    return inflateAndAttach(inflater, null, false);
  }

  @NonNull
  public static CheckListBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for layout params. Attachment is handled separately below.
    View root = inflater.inflate(DesignResourceIds.layout.check_list, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }
}
