/*
 * Wraps an inflated list-item layout whose root is a ConstraintLayout and exposes its expand
 * button, two image views and checkbox as final fields. Both inflate methods end in bind, which
 * can also be called directly on an existing view. bind looks up each required child by id and
 * builds the instance only when all four are found. A missing child stops binding with a
 * NullPointerException that names that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ItemExpandBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout root;

  /**
   * This is the same object as root: bind casts the root view itself to fill this field, so it is
   * not a separate child and never fails a lookup.
   */
  @NonNull
  public final ConstraintLayout contentLinearContainer;

  @NonNull
  public final ImageButton itemExpandAction;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final ImageView itemIconFavorite;

  @NonNull
  public final CheckBox itemSelect;

  private ItemExpandBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLinearContainer, @NonNull ImageButton itemExpandAction,
      @NonNull ImageView itemIcon, @NonNull ImageView itemIconFavorite,
      @NonNull CheckBox itemSelect) {
    this.root = rootView;
    this.contentLinearContainer = contentLinearContainer;
    this.itemExpandAction = itemExpandAction;
    this.itemIcon = itemIcon;
    this.itemIconFavorite = itemIconFavorite;
    this.itemSelect = itemSelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemExpandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExpandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view, while a non-null parent still
    // supplies layout parameters; attaching happens just below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(AppResources.Layout2.itemExpand, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExpandBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so breaking out of this block leaves id holding
    // the first missing child. The order of the checks therefore decides which id is reported when
    // several are absent.
    missingId: {
      ConstraintLayout contentLinearContainer = (ConstraintLayout) rootView;
      id = AppResources.Id.itemExpandAction;
      ImageButton itemExpandAction = ViewBindings.findChildViewById(rootView, id);
      if (itemExpandAction == null) {
        break missingId;
      }

      id = AppResources.Id.itemIcon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = AppResources.Id.itemIconFavorite;
      ImageView itemIconFavorite = ViewBindings.findChildViewById(rootView, id);
      if (itemIconFavorite == null) {
        break missingId;
      }

      id = AppResources.Id.itemSelect;
      CheckBox itemSelect = ViewBindings.findChildViewById(rootView, id);
      if (itemSelect == null) {
        break missingId;
      }

      return new ItemExpandBinding((ConstraintLayout) rootView, contentLinearContainer,
          itemExpandAction, itemIcon, itemIconFavorite, itemSelect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
