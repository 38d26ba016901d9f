/*
 * Gives typed access to the views of one file row: icon, texts, indicator, checkbox and an inner
 * container. bind looks up seven required children by id in order and throws on the first absent
 * one. It then casts the root to ConstraintLayout, which is exposed twice, through getRoot and
 * through sslContentLayout. The fields, ids and lookup order are the same as in
 * ItemFileGridBinding; only the inflated layout differs.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

/**
 * ViewBinding for item_file.xml
 */
public final class ItemFileBinding implements ViewBinding {
  /**
   * Same instance as sslContentLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from the item_container id, so the field name and id differ.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView ifDisIcon;

  @NonNull
  public final TextView ifDisText;

  @NonNull
  public final ImageView ifIndicator;

  @NonNull
  public final TextView ifLabelText;

  @NonNull
  public final TextView ifTimeText;

  /**
   * Bound from the if_check_box id despite the ssl prefix in the field name.
   */
  @NonNull
  public final CheckBox sslCheckBox;

  @NonNull
  public final ConstraintLayout sslContentLayout;

  /**
   * Only bind calls this, after every lookup succeeded, so no field is left null.
   */
  private ItemFileBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout container,
      @NonNull ImageView ifDisIcon, @NonNull TextView ifDisText, @NonNull ImageView ifIndicator,
      @NonNull TextView ifLabelText, @NonNull TextView ifTimeText, @NonNull CheckBox sslCheckBox,
      @NonNull ConstraintLayout sslContentLayout) {
    this.rootView = rootView;
    this.container = container;
    this.ifDisIcon = ifDisIcon;
    this.ifDisText = ifDisText;
    this.ifIndicator = ifIndicator;
    this.ifLabelText = ifLabelText;
    this.ifTimeText = ifTimeText;
    this.sslCheckBox = sslCheckBox;
    this.sslContentLayout = sslContentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the row root, not parent, reaches bind. Attaching is manual and fails
    // with a null parent when the flag is true.
    View root = inflater.inflate(R.layout.item_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id left on that view, so the message names the first missing
    // one. With if_dis_text and if_time_text both absent, if_dis_text is reported.
    missingId: {
      id = R.id.item_container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.if_dis_icon;
      ImageView ifDisIcon = ViewBindings.findChildViewById(rootView, id);
      if (ifDisIcon == null) {
        break missingId;
      }

      id = R.id.if_dis_text;
      TextView ifDisText = ViewBindings.findChildViewById(rootView, id);
      if (ifDisText == null) {
        break missingId;
      }

      id = R.id.if_indicator;
      ImageView ifIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ifIndicator == null) {
        break missingId;
      }

      id = R.id.if_label_text;
      TextView ifLabelText = ViewBindings.findChildViewById(rootView, id);
      if (ifLabelText == null) {
        break missingId;
      }

      id = R.id.if_time_text;
      TextView ifTimeText = ViewBindings.findChildViewById(rootView, id);
      if (ifTimeText == null) {
        break missingId;
      }

      id = R.id.if_check_box;
      CheckBox sslCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (sslCheckBox == null) {
        break missingId;
      }

      // Runs only after all seven lookups succeed; a root of another type throws
      // ClassCastException here.
      ConstraintLayout sslContentLayout = (ConstraintLayout) rootView;

      return new ItemFileBinding(sslContentLayout, container, ifDisIcon, ifDisText,
          ifIndicator, ifLabelText, ifTimeText, sslCheckBox, sslContentLayout);
    }
    // The id's full package:type/entry name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
