/*
 * Gives typed access to the views of one grid cell for a file: icon, texts, indicator, checkbox
 * and an inner container. It mirrors ItemFileBinding in fields, ids and lookup order and differs
 * only in inflating item_file_grid. bind throws on the first of seven required ids that is absent,
 * then casts the root to ConstraintLayout, which is exposed through both getRoot and
 * sslContentLayout.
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
 * ViewBinding for item_file_grid.xml
 */
public final class ItemFileGridBinding implements ViewBinding {
  /**
   * The one root object, also returned by the sslContentLayout field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the item_container id rather than one named container.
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
   * Filled from the if_check_box id; the field name does not match it.
   */
  @NonNull
  public final CheckBox sslCheckBox;

  @NonNull
  public final ConstraintLayout sslContentLayout;

  /**
   * Only bind calls this, after every lookup succeeded, so no field is left null.
   */
  private ItemFileGridBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout container,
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
  public static ItemFileGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that it returns the cell root. A requested attach is
    // done by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_file_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileGridBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the lookup in progress, and break jumps to the throw with it unchanged. For
    // a cell missing if_indicator, the message names if_indicator even if later ids are also
    // absent.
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

      // Reached only when all seven children exist; a non-ConstraintLayout root throws
      // ClassCastException instead of the missing-view error.
      ConstraintLayout sslContentLayout = (ConstraintLayout) rootView;

      return new ItemFileGridBinding(sslContentLayout, container, ifDisIcon, ifDisText,
          ifIndicator, ifLabelText, ifTimeText, sslCheckBox, sslContentLayout);
    }
    // Turns the failed id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
