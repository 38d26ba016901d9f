/*
 * Binds the LinearLayout root of layout icon_row to a label, two ImageViews and an inner
 * LinearLayout, all found by id. inflate creates the tree and hands the root to bind, which
 * searches the four ids in order and throws on the first missing one.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

/**
 * View binding for {@code layout/icon_row}.
 */
public final class IconRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView label;

  @NonNull
  public final ImageView startIcon;

  @NonNull
  public final ImageView endIcon;

  /**
   * Found by the row_container lookup, unlike the root-derived panels in other bindings here, so
   * it is a descendant separate from root.
   */
  @NonNull
  public final LinearLayout rowContainer;

  private IconRowBinding(@NonNull LinearLayout root, @NonNull TextView label,
      @NonNull ImageView startIcon, @NonNull ImageView endIcon,
      @NonNull LinearLayout rowContainer) {
    this.root = root;
    this.label = label;
    this.startIcon = startIcon;
    this.endIcon = endIcon;
    this.rowContainer = rowContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static IconRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout params. addView attaches afterwards so bind still receives the
    // icon_row root, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.icon_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconRowBinding bind(@NonNull View rootView) {
    // On leaving the block, id holds the first required view that is missing.
    int id;
    // Example: if only row_end_icon is missing, label and startIcon are found and id stays
    // R.id.row_end_icon. The message names it, and row_container is never searched.
    missingId: {
      id = R.id.row_label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.row_start_icon;
      ImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = R.id.row_end_icon;
      ImageView endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      id = R.id.row_container;
      LinearLayout rowContainer = ViewBindings.findChildViewById(rootView, id);
      if (rowContainer == null) {
        break missingId;
      }

      // The root is cast only once all four children are found.
      return new IconRowBinding((LinearLayout) rootView, label, startIcon, endIcon, rowContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
