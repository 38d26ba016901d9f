/*
 * Holds typed, final references to the NestedScrollView root of layout detail_scroll and
 * twenty-three of its descendants, found by id. Both inflate overloads build the tree and pass its
 * root to bind. Bind looks up the children in a fixed order and either builds a binding with every
 * field set or throws, so no built instance has a null field. The root is reachable twice, through
 * getRoot and through the public scrollView field, and both hold the same object.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

/**
 * View binding for {@code layout/detail_scroll}.
 */
public final class DetailScrollBinding implements ViewBinding {
  /**
   * Same object as scrollView; exposed through getRoot for the ViewBinding contract.
   */
  @NonNull
  private final NestedScrollView root;

  @NonNull
  public final TextView titleText;

  /**
   * Filled by casting the root view rather than by an id lookup, so it can never be reported
   * missing.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView subtitle;

  /**
   * Typed as the AppCompat class, unlike the other option views, so the view under option_one must
   * be an AppCompatCheckedTextView or bind fails with ClassCastException.
   */
  @NonNull
  public final AppCompatCheckedTextView optionOne;

  @NonNull
  public final FrameLayout optionOneContainer;

  @NonNull
  public final AppCompatTextView label1;

  @NonNull
  public final TextView valueOne;

  @NonNull
  public final AppCompatTextView label2;

  @NonNull
  public final CheckedTextView optionTwo;

  @NonNull
  public final FrameLayout optionTwoContainer;

  @NonNull
  public final TextView valueTwo;

  @NonNull
  public final FrameLayout optionThreeContainer;

  @NonNull
  public final CheckedTextView optionThree;

  @NonNull
  public final FrameLayout optionFourContainer;

  /**
   * Plain View type, so any widget carrying detail_divider is accepted without a narrower cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final CheckedTextView optionFour;

  @NonNull
  public final FrameLayout optionFiveContainer;

  @NonNull
  public final CheckedTextView optionFive;

  @NonNull
  public final TextView valueThree;

  @NonNull
  public final TextView valueFour;

  @NonNull
  public final FrameLayout detailContainer;

  @NonNull
  public final LinearLayout actionBar;

  @NonNull
  public final TextView footerLeft;

  @NonNull
  public final TextView footerRight;

  /**
   * Only bind calls this, after all lookups succeed. Parameters are positional, so reordering them
   * here or at the call site silently swaps fields of the same type.
   */
  private DetailScrollBinding(@NonNull NestedScrollView root, @NonNull TextView titleText,
      @NonNull NestedScrollView scrollView, @NonNull TextView subtitle,
      @NonNull AppCompatCheckedTextView optionOne, @NonNull FrameLayout optionOneContainer,
      @NonNull AppCompatTextView label1, @NonNull TextView valueOne,
      @NonNull AppCompatTextView label2, @NonNull CheckedTextView optionTwo,
      @NonNull FrameLayout optionTwoContainer, @NonNull TextView valueTwo,
      @NonNull FrameLayout optionThreeContainer, @NonNull CheckedTextView optionThree,
      @NonNull FrameLayout optionFourContainer, @NonNull View divider,
      @NonNull CheckedTextView optionFour, @NonNull FrameLayout optionFiveContainer,
      @NonNull CheckedTextView optionFive, @NonNull TextView valueThree,
      @NonNull TextView valueFour, @NonNull FrameLayout detailContainer,
      @NonNull LinearLayout actionBar, @NonNull TextView footerLeft,
      @NonNull TextView footerRight) {
    this.root = root;
    this.titleText = titleText;
    this.scrollView = scrollView;
    this.subtitle = subtitle;
    this.optionOne = optionOne;
    this.optionOneContainer = optionOneContainer;
    this.label1 = label1;
    this.valueOne = valueOne;
    this.label2 = label2;
    this.optionTwo = optionTwo;
    this.optionTwoContainer = optionTwoContainer;
    this.valueTwo = valueTwo;
    this.optionThreeContainer = optionThreeContainer;
    this.optionThree = optionThree;
    this.optionFourContainer = optionFourContainer;
    this.divider = divider;
    this.optionFour = optionFour;
    this.optionFiveContainer = optionFiveContainer;
    this.optionFive = optionFive;
    this.valueThree = valueThree;
    this.valueFour = valueFour;
    this.detailContainer = detailContainer;
    this.actionBar = actionBar;
    this.footerLeft = footerLeft;
    this.footerRight = footerRight;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  @NonNull
  public static DetailScrollBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params for it. Attaching happens
    // through addView, so the returned View is always the detail_scroll root, never the parent;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.detail_scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a binding only when every required id is found under rootView. Otherwise it throws
   * NullPointerException naming the first missing id, and a view of the wrong type raises
   * ClassCastException.
   */
  @NonNull
  public static DetailScrollBinding bind(@NonNull View rootView) {
    // On leaving the block, id holds the first required view that is missing.
    int id;
    // Each failed lookup breaks out with id still set to that lookup's id, so the code after the
    // block can name it; later ids are never searched.
    missingId: {
      id = R.id.detail_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Cast after detail_title_text is found, so a root lacking that child reports the missing id
      // before its type is checked. A root that is not a NestedScrollView throws
      // ClassCastException here.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = R.id.detail_subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.option_one;
      AppCompatCheckedTextView optionOne = ViewBindings.findChildViewById(rootView, id);
      if (optionOne == null) {
        break missingId;
      }

      id = R.id.option_one_container;
      FrameLayout optionOneContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionOneContainer == null) {
        break missingId;
      }

      id = R.id.detail_label1;
      AppCompatTextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      // Example: if value_one is absent, the five lookups before it succeed, id is left at
      // R.id.value_one, and the thrown message ends with the name value_one.
      id = R.id.value_one;
      TextView valueOne = ViewBindings.findChildViewById(rootView, id);
      if (valueOne == null) {
        break missingId;
      }

      id = R.id.detail_label2;
      AppCompatTextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.option_two;
      CheckedTextView optionTwo = ViewBindings.findChildViewById(rootView, id);
      if (optionTwo == null) {
        break missingId;
      }

      id = R.id.option_two_container;
      FrameLayout optionTwoContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionTwoContainer == null) {
        break missingId;
      }

      id = R.id.value_two;
      TextView valueTwo = ViewBindings.findChildViewById(rootView, id);
      if (valueTwo == null) {
        break missingId;
      }

      id = R.id.option_three_container;
      FrameLayout optionThreeContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionThreeContainer == null) {
        break missingId;
      }

      id = R.id.option_three;
      CheckedTextView optionThree = ViewBindings.findChildViewById(rootView, id);
      if (optionThree == null) {
        break missingId;
      }

      id = R.id.option_four_container;
      FrameLayout optionFourContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionFourContainer == null) {
        break missingId;
      }

      id = R.id.detail_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.option_four;
      CheckedTextView optionFour = ViewBindings.findChildViewById(rootView, id);
      if (optionFour == null) {
        break missingId;
      }

      id = R.id.option_five_container;
      FrameLayout optionFiveContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionFiveContainer == null) {
        break missingId;
      }

      id = R.id.option_five;
      CheckedTextView optionFive = ViewBindings.findChildViewById(rootView, id);
      if (optionFive == null) {
        break missingId;
      }

      id = R.id.value_three;
      TextView valueThree = ViewBindings.findChildViewById(rootView, id);
      if (valueThree == null) {
        break missingId;
      }

      id = R.id.value_four;
      TextView valueFour = ViewBindings.findChildViewById(rootView, id);
      if (valueFour == null) {
        break missingId;
      }

      id = R.id.detail_container;
      FrameLayout detailContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailContainer == null) {
        break missingId;
      }

      // actionBar must be a LinearLayout; the declared type of each local decides the cast applied
      // to what findChildViewById returns.
      id = R.id.detail_action_bar;
      LinearLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.footer_left;
      TextView footerLeft = ViewBindings.findChildViewById(rootView, id);
      if (footerLeft == null) {
        break missingId;
      }

      id = R.id.footer_right;
      TextView footerRight = ViewBindings.findChildViewById(rootView, id);
      if (footerRight == null) {
        break missingId;
      }

      // scrollView fills both the root and scrollView parameters, which is why the two fields are
      // one object.
      return new DetailScrollBinding(scrollView, titleText, scrollView, subtitle, optionOne,
          optionOneContainer, label1, valueOne, label2, optionTwo, optionTwoContainer, valueTwo,
          optionThreeContainer, optionThree, optionFourContainer, divider, optionFour,
          optionFiveContainer, optionFive, valueThree, valueFour, detailContainer, actionBar,
          footerLeft, footerRight);
    }
    // getResourceName turns the int id into its full package:id/name form, so the message names
    // the view instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
